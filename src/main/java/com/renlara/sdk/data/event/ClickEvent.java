/*
 * A tracked click. It adds the click bean's name and description under the click keys, next to the
 * event name and description that TrackEvent writes from the same bean.
 */
package com.renlara.sdk.data.event;

import com.renlara.sdk.data.bean.ClickBean;
import com.renlara.sdk.data.config.RDataKey;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;

import java.util.Map;

public class ClickEvent extends TrackEvent {
    private final ClickBean clickBean;

    public ClickEvent(EventSource source, ClickBean clickBean, Map<String, Object> properties) {
        super(source, clickBean, properties);
        this.clickBean = clickBean;
    }

    @Override
    protected void putEventFields(Map<String, Object> log) {
        log.put(RDataKey.CLICK_NAME, clickBean.getEventName());
        log.put(RDataKey.CLICK_DESCRIPTION, clickBean.getDescription());
    }
}
