/*
 * Lazily created singleton that holds the ads plugin object fetched once by init() from component
 * type 8. Every ad call checks that object first. While it is null, SDK init and the three banner
 * calls only log an error, and the two reward calls report through SDKHelper.onVideoAdDontReward,
 * so the game's reward flow still gets an answer.
 */
package com.meltevia.integrate.component;

import android.app.Activity;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.bean.AdConfig;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.util.LogUtils;

/**
 * Ads component (plugin type 8). Without an ads plugin a reward ad is answered with no reward.
 */
public class PocketAdsComponent {
    /**
     * Null until init() runs, and it stays null when the factory returns no plugin.
     */
    private Object adsComponent;
    private boolean isAdsComponentInit = false;
    private static PocketAdsComponent instance;

    private PocketAdsComponent() {
    }

    public static PocketAdsComponent getInstance() {
        if (PocketAdsComponent.instance == null) {
            PocketAdsComponent.instance = new PocketAdsComponent();
        }
        return PocketAdsComponent.instance;
    }

    public void init() {
        if (!this.isAdsComponentInit) {
            // The flag is set before the factory call, so a later init() never retries, even when
            // the first call returned null.
            this.isAdsComponentInit = true;
            adsComponent = ComponentFactory.getInstance().initComponent(8);
        }
    }

    public void initAdsSDK(Activity activity) {
        if (adsComponent == null) {
            LogUtils.e("ads are not supported by this channel");
        }
    }

    public void loadRewardAd(Activity activity, AdConfig adConfig) {
        if (adsComponent == null) {
            // Load and show each report no reward, so a game that calls both gets two no-reward
            // callbacks.
            SDKHelper.onVideoAdDontReward("ads are not supported by this channel");
        }
    }

    public void showRewardAd() {
        if (adsComponent == null) {
            SDKHelper.onVideoAdDontReward("ads are not supported by this channel");
        }
    }

    public void loadBannerAd(Activity activity, AdConfig adConfig) {
        if (adsComponent == null) {
            LogUtils.e("ads are not supported by this channel");
        }
    }

    public void showBannerAd() {
        if (adsComponent == null) {
            LogUtils.e("ads are not supported by this channel");
        }
    }

    public void hideBannerAd() {
        if (adsComponent == null) {
            LogUtils.e("ads are not supported by this channel");
        }
    }
}
