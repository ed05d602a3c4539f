package com.renlara.sdk.data.bean;

/**
 * One log line ready to send: the event name and the log as JSON. id is its row in the cache.
 */
public class RDataEvent {
    private long id;
    private final String eventName;
    private final String content;

    public RDataEvent(long id, String eventName, String content) {
        this.id = id;
        this.eventName = eventName;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getEventName() {
        return eventName;
    }

    public String getContent() {
        return content;
    }
}
