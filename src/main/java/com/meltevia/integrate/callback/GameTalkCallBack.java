/*
 * Abstract listener for talk-channel events; a subclass must implement all four hooks: general
 * events, REST request replies carrying a requestID, member changes with an isUpdate flag, and
 * broadcasts.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.TalkMemberChange;

/**
 * Voice talk channel events.
 */
public abstract class GameTalkCallBack {
    public abstract void onEvent(int eventType, int errorCode, String channelID, Object param);
    public abstract void onRequestRestAPI(int requestID, int errorCode, String query, String result);
    public abstract void onMemberChange(String channelID, TalkMemberChange[] members, boolean isUpdate);
    public abstract void onBroadcast(int broadcastType, String channelID, String subject, String body, String attachParam);
}
