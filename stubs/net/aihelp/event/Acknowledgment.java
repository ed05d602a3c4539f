// Stand-in for the AIHelp customer-service SDK (net.aihelp, not served by any registry).
// The app's reply handle passed with each event; the app never answers through it.
package net.aihelp.event;

public interface Acknowledgment {
}
