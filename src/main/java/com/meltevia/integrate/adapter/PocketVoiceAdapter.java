/*
 * Abstract contract for voice-message plugins. A subclass sets up its engine in initVoice with the
 * callback it reports through, then handles login and logout, chat rooms, recording and sending,
 * speech capture, playback and file downloads. Every method is abstract, so each subclass must
 * implement all of them.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.callback.VoiceCallback;

/**
 * 语音消息插件的基类（plugin_youme_im.xml 中 type 7 的插件继承它）
 */
public abstract class PocketVoiceAdapter {
    public abstract void initVoice(Activity activity, VoiceCallback callback);

    public abstract void downloadAudioMessage(long requestID, String savePath);

    public abstract void startRecordAudioMessage(String recvId, int act, String extraText, boolean transText, boolean forceTransAllText);

    public abstract void startRecordAudio(String roomId, int act);

    public abstract void stopAndSendAudio(String extraText);

    public abstract void stopAndSendAudioMessage();

    public abstract void cancelRecordAudio();

    public abstract void startPlayAudio(String audioPath);

    public abstract void stopPlayAudio();

    public abstract void login(String userId, String password, String token);

    public abstract void logout();

    public abstract void joinChatRoom(String chatRoomID);

    public abstract void leaveChatRoom(String chatRoomID);

    public abstract void startAudioSpeech(boolean translateText);

    public abstract void stopAudioSpeech();

    public abstract void downloadFileByUrl(String downloadUrl, String savePath);
}
