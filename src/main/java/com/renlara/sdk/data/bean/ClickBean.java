/*
 * An EventBean whose name is the click name.
 */
package com.renlara.sdk.data.bean;

public class ClickBean extends EventBean {
    public ClickBean(String clickName, String description) {
        super(clickName, description);
    }
}
