// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
// The SDK settings built by the host and passed to DouYinOpenApiFactory.initConfig.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl;
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;

public class DouYinOpenSDKConfig {

    public final Context context;
    public final boolean debug;
    public final String clientKey;
    public final OpenLogService logService;
    public final OpenNetworkOkHttpServiceImpl networkService;
    public final PicassoOpenImageServiceImpl imageService;
    public final OpenHostInfoService hostInfoService;

    private DouYinOpenSDKConfig(Builder b) {
        context = b.context;
        debug = b.debug;
        clientKey = b.clientKey;
        logService = b.logService;
        networkService = b.networkService;
        imageService = b.imageService;
        hostInfoService = b.hostInfoService;
    }

    public static class Builder {
        private Context context;
        private boolean debug;
        private String clientKey;
        private OpenLogService logService;
        private OpenNetworkOkHttpServiceImpl networkService;
        private PicassoOpenImageServiceImpl imageService;
        private OpenHostInfoService hostInfoService;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder logService(OpenLogService logService) {
            this.logService = logService;
            return this;
        }

        public Builder networkService(OpenNetworkOkHttpServiceImpl networkService) {
            this.networkService = networkService;
            return this;
        }

        public Builder imageService(PicassoOpenImageServiceImpl imageService) {
            this.imageService = imageService;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService hostInfoService) {
            this.hostInfoService = hostInfoService;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
