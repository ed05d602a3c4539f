/*
 * Abstract listener with six hooks, one per ad event; only the no-reward hook carries data, a
 * message.
 */
package com.meltevia.integrate.callback;

/**
 * Reward video ad events.
 */
public abstract class VideoAdsCallBack {
    public abstract void onRewardVideoLoaded();
    public abstract void VideoAdClicked();
    public abstract void onVideoAdClosed();
    public abstract void onVideoAdDisplayed();
    public abstract void onVideoAdReward();
    public abstract void onVideoAdDontReward(String msg);
}
