// Stand-in for the AIHelp customer-service SDK (net.aihelp, not served by any registry).
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonEventData, Acknowledgment acknowledgment);
}
