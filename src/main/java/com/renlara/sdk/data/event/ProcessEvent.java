/*
 * Adds the funnel step fields to the log: the step name, the node number as the process code, the
 * description, the group, and the funnel version from RDataLogInstance.
 */
package com.renlara.sdk.data.event;

import com.renlara.sdk.data.RDataLogInstance;
import com.renlara.sdk.data.bean.ProcessBean;
import com.renlara.sdk.data.config.RDataKey;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;

import java.util.Map;

/**
 * A funnel step; processGroup names the funnel it belongs to.
 */
public class ProcessEvent extends TrackEvent {
    private final ProcessBean processBean;
    /**
     * Not part of the constructor. It is read in putEventFields during transform(), so it must be
     * set before the event is tracked, or the group is put as null.
     */
    private String processGroup;

    public ProcessEvent(EventSource source, ProcessBean processBean, Map<String, Object> properties) {
        super(source, processBean, properties);
        this.processBean = processBean;
    }

    public ProcessBean getProcessBean() {
        return processBean;
    }

    public String getProcessGroup() {
        return processGroup;
    }

    public void setProcessGroup(String processGroup) {
        this.processGroup = processGroup;
    }

    @Override
    protected void putEventFields(Map<String, Object> log) {
        log.put(RDataKey.PROCESS_NAME, processBean.getName());
        log.put(RDataKey.PROCESS_CODE, processBean.getNode());
        log.put(RDataKey.PROCESS_DESCRIPTION, processBean.getDescription());
        log.put(RDataKey.PROCESS_GROUP, processGroup);
        log.put(RDataKey.FUNNEL_VERSION, RDataLogInstance.FUNNEL_VERSION);
    }
}
