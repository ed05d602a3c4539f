/*
 * Name and description of an event, fixed at construction. The click, page and process beans
 * extend it.
 */
package com.renlara.sdk.data.bean;

public class EventBean {
    private String eventName;
    private String description;

    public EventBean(String eventName, String description) {
        this.eventName = eventName;
        this.description = description;
    }

    public String getEventName() {
        return eventName;
    }

    public String getDescription() {
        return description;
    }
}
