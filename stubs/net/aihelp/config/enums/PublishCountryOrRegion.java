// Stand-in for the AIHelp customer-service SDK (net.aihelp, not served by any registry).
package net.aihelp.config.enums;

public enum PublishCountryOrRegion {
    CN
}
