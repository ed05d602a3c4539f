/*
 * Holds analytics settings built by RDataBuilder. Unset booleans are false, and unset strings and
 * channel info are null.
 */
package com.renlara.sdk.data.config;

import com.renlara.sdk.data.bean.ChannelInfo;

/**
 * Analytics settings: the project, the log-center URL, whether the user agreed to the privacy
 * policy, whether reporting is closed, and the channel the app runs in.
 */
public class RDataConfig {
    /**
     * These fields can only be set through RDataBuilder, because the class has no setters.
     */
    private boolean debug;
    private boolean privacy;
    private String project;
    private String logUrl;
    private boolean closed;
    private ChannelInfo channelInfo;

    public boolean isDebug() {
        return debug;
    }

    public boolean isPrivacy() {
        return privacy;
    }

    public String getProject() {
        return project;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public boolean isClosed() {
        return closed;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public static class RDataBuilder {
        /**
         * The builder fills this one object and build() returns it. Setters called after build()
         * therefore change the config already handed out, and two build() calls give the same
         * instance.
         */
        private final RDataConfig config = new RDataConfig();

        public RDataBuilder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public RDataBuilder setPrivacy(boolean privacy) {
            config.privacy = privacy;
            return this;
        }

        public RDataBuilder setProject(String project) {
            config.project = project;
            return this;
        }

        public RDataBuilder setLogUrl(String logUrl) {
            config.logUrl = logUrl;
            return this;
        }

        public RDataBuilder setClosed(boolean closed) {
            config.closed = closed;
            return this;
        }

        public RDataBuilder setChanelInfo(ChannelInfo channelInfo) {
            config.channelInfo = channelInfo;
            return this;
        }

        public RDataConfig build() {
            // Nothing is validated here: a missing project or log URL is not rejected.
            return config;
        }
    }
}
