/*
 * Abstract voice chat listener, and a subclass implements all seven hooks. Most parameters are
 * boxed types such as Integer, Long and Boolean, so a null value is possible by type, and unboxing
 * a null into int, long or boolean throws a NullPointerException.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.VoiceMessage;

/**
 * Voice chat events.
 */
public abstract class VoiceCallback {
    public abstract void loginCallback(String msg, Integer errorCode);
    public abstract void logoutCallback();
    public abstract void receiveVoiceMsg(VoiceMessage voiceMessage);
    public abstract void onSendAudioMessageCallBack(Long requestId, Integer errorCode, String extraText, String savePath, Integer duration, Integer msgId, Boolean isBanInChat, Integer banType, Long endTime);
    public abstract void onDownloadCallBack(Integer errorCode, VoiceMessage voiceMessage, String savePath);
    public abstract void OnStopAudioSpeechStatusCallBack(Integer errorCode, Long msgId, String url, Integer duration, Integer fileSize, String filePath, String text);
    public abstract void onDownloadByUrlCallBack(Integer errorCode, String url, String savePath);
}
