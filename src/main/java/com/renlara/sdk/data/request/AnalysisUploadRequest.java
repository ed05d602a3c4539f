package com.renlara.sdk.data.request;

import com.renlara.sdk.common.network.BaseEasyRequest;
import com.renlara.sdk.data.RDataLogInstance;
import com.renlara.sdk.data.bean.RDataEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs log lines to the log center (the config's logUrl) as a form: the project and "data", a
 * JSON array of the logs.
 */
public class AnalysisUploadRequest extends BaseEasyRequest<Object> {
    private final List<RDataEvent> events;

    public AnalysisUploadRequest(RDataEvent event) {
        this(Collections.singletonList(event));
    }

    public AnalysisUploadRequest(List<RDataEvent> events) {
        super(null);
        this.events = new ArrayList<>(events);
    }

    @Override
    public String getHost() {
        return RDataLogInstance.getInstance().getLogUrl();
    }

    @Override
    public Map<String, Object> getParams() {
        StringBuilder data = new StringBuilder("[");
        for (RDataEvent event : events) {
            if (data.length() > 1) {
                data.append(',');
            }
            data.append(event.getContent());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("project", RDataLogInstance.getInstance().getProject());
        params.put("data", data.append(']').toString());
        return params;
    }
}
