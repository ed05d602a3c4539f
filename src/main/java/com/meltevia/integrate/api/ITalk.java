/*
 * Contract for real-time voice channel plugins. It covers setup and teardown, joining and leaving
 * channels in single or multi mode, per-user listening and muting, speaker, microphone and volume
 * control, mobile-network and pause settings, and level callbacks. Most methods return an int from
 * the plugin rather than void.
 */
package com.meltevia.integrate.api;

import android.content.Context;

/**
 * 实时语音（频道通话）插件接口
 */
public interface ITalk {
    void initSDK(Context context);
    int unInit();
    int joinChannelSingleMode(String userID, String channelID, int userRole, boolean isAutoRecvChannelID);
    int joinChannelMultiMode(String userID, String channelID, int userRole, boolean isAutoRecvChannelID);
    int speakToChannel(String channelID);
    int leaveChannelMultiMode(String channelID);
    /**
     * Takes no channel, unlike leaveChannelMultiMode, which names the one channel to leave.
     */
    int leaveChannelAll();
    int setWhiteUserList(String channelID, String whiteUserList);
    int getChannelUserList(String channelID, int maxNum, boolean autoNotify);
    int setListenOtherVoice(String userID, boolean openOrClose);
    int kickOtherFromChannel(String userID, String channelID, int kickTime);
    int setOutputToSpeaker(boolean useSpeaker);
    void setSpeakerMute(boolean mute);
    boolean getSpeakerMute();
    void setMicrophoneMute(boolean mute);
    boolean getMicrophoneMute();
    void setAutoSendStatus(boolean enabled);
    void setVolume(int vol);
    int getVolume();
    int setOtherMicMute(String userID, boolean mute);
    int setOtherSpeakerMute(String userID, boolean mute);
    int setReleaseMicWhenMute(boolean releaseWhenMute);
    int setExitCommModeWhenHeadsetPlugin(boolean enabled);
    boolean releaseMicSync();
    boolean resumeMicSync();
    void setUseMobileNetworkEnabled(boolean enabled);
    boolean getUseMobileNetworkEnabled();
    int pauseChannel();
    int resumeChannel();
    void setVadCallbackEnabled(boolean enabled);
    int setMicLevelCallback(int maxLevel);
    int setFarendVoiceLevelCallback(int maxLevel);
    void setRecordingTimeMs(int iTimeMs);
    void setPlayingTimeMs(int iTimeMs);
}
