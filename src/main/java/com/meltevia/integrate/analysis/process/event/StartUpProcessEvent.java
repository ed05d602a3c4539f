/*
 * Analytics process event for the aggregation layer's nodes. The constructor hands source, node
 * and extras to ProcessEvent, then puts every instance in the "StartUp2Login" process group.
 */
package com.meltevia.integrate.analysis.process.event;

import com.renlara.sdk.data.bean.ProcessBean;
import com.renlara.sdk.data.event.ProcessEvent;
import com.renlara.sdk.data.event.base.EventSource;

import java.util.Map;

/**
 * A process node of the aggregation layer's start-up-to-pay funnel.
 */
public class StartUpProcessEvent extends ProcessEvent {
    public StartUpProcessEvent(EventSource source, ProcessBean processBean, Map<String, Object> map) {
        super(source, processBean, map);
        setProcessGroup("StartUp2Login");
    }
}
