package com.renlara.sdk.data.bean;

/**
 * One step of a funnel: its name, description and node number.
 */
public class ProcessBean extends EventBean {
    private int node;

    public ProcessBean(String processName, String description, int node) {
        super(processName, description);
        this.node = node;
    }

    public String getName() {
        return getEventName();
    }

    public int getNode() {
        return node;
    }
}
