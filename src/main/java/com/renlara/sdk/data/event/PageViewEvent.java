/*
 * A tracked page view. It adds the page bean's name and description under the page keys, besides
 * the generic event fields that TrackEvent fills from the same bean.
 */
package com.renlara.sdk.data.event;

import com.renlara.sdk.data.bean.PageBean;
import com.renlara.sdk.data.config.RDataKey;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;

import java.util.Map;

public class PageViewEvent extends TrackEvent {
    private final PageBean pageBean;

    public PageViewEvent(EventSource source, PageBean pageBean, Map<String, Object> properties) {
        super(source, pageBean, properties);
        this.pageBean = pageBean;
    }

    @Override
    protected void putEventFields(Map<String, Object> log) {
        log.put(RDataKey.PAGE_NAME, pageBean.getEventName());
        log.put(RDataKey.PAGE_DESCRIPTION, pageBean.getDescription());
    }
}
