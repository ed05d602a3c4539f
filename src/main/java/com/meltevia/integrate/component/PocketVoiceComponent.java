/*
 * Loads a voice messaging plugin from plugin_youme_im.xml through ComponentFactory and forwards
 * recording, playback, download, login and chat-room calls to the resulting PocketVoiceAdapter.
 * init must run first; until it has produced an adapter, every other method returns without doing
 * anything. Only initVoice, downloadVoice and startPlayAudio add checks of their own on their
 * arguments.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.adapter.PocketVoiceAdapter;
import com.meltevia.integrate.callback.VoiceCallback;

public class PocketVoiceComponent {
    private static PocketVoiceComponent instance;
    private PocketVoiceComponent(){
    }
    public static PocketVoiceComponent getInstance() {
        if (PocketVoiceComponent.instance == null) {
            PocketVoiceComponent.instance = new PocketVoiceComponent();
        }
        return PocketVoiceComponent.instance;
    }

    /**
     * Set by init; null before it or when the factory returns null.
     */
    private PocketVoiceAdapter pocketVoiceAdapter;


    public void init(Context context){
        // Each call reloads and replaces the adapter, so a repeat init can swap in a new instance
        // or null.
        ComponentFactory.getInstance().loadComponentInfo(context, "plugin_youme_im.xml");
        // The cast throws ClassCastException if the factory returns another type.
        pocketVoiceAdapter = (PocketVoiceAdapter)ComponentFactory.getInstance().initComponent(7);
    }

    public void initVoice(Activity context, VoiceCallback callback){
        if (this.pocketVoiceAdapter == null) {
            return;
        }
        // A null activity is dropped here; the callback is passed on even if null.
        if(context==null){
            return;
        }
        this.pocketVoiceAdapter.initVoice(context,callback);
    }

    public void downloadVoice(long requestID,String savePath) {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        // A requestID of 0 is skipped, so downloadVoice(0, path) does nothing even with an
        // adapter; savePath itself is not checked.
        if(requestID != 0){
            this.pocketVoiceAdapter.downloadAudioMessage(requestID,savePath);
        }
    }

    /**
     * All five arguments go to the adapter unchecked.
     */
    public void startRecordAudioMessage(String  recvId, int act, String extraText, boolean transText, boolean forceTransAllText) {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.startRecordAudioMessage(recvId, act, extraText, transText, forceTransAllText);
    }

    public void startRecordAudio(String roomId,int act) {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.startRecordAudio(roomId, act);
    }

    /**
     * callbackId is forwarded as given, including null.
     */
    public void stopAndSendAudio(String callbackId) {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.stopAndSendAudio(callbackId);
    }

    public void stopAndSendAudioMessage() {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.stopAndSendAudioMessage();
    }

    public void cancelRecordAudio() {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.cancelRecordAudio();
    }

    public void startPlayAudio(String audioPath){
        if(pocketVoiceAdapter == null){
            return;
        }
        // TextUtils.isEmpty catches both null and zero-length paths, so neither reaches the
        // adapter.
        if(TextUtils.isEmpty(audioPath)){
            return;
        }
        pocketVoiceAdapter.startPlayAudio(audioPath);
    }

    public void stopPlayAudio(){
        if(pocketVoiceAdapter == null){
            return;
        }
        pocketVoiceAdapter.stopPlayAudio();
    }

    /**
     * The credentials are passed through, with no checks and no storage in this class.
     */
    public void login(String userId,String password,String nickName){
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.login(userId,password,nickName);
    }

    public void logout(){
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.logout();
    }

    /**
     * pChatRoomID is forwarded unchecked; joinChatRoom and leaveChatRoom have no effect before
     * init.
     */
    public void joinChatRoom(String pChatRoomID){
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.joinChatRoom(pChatRoomID);
    }

    public void leaveChatRoom(String pChatRoomID){
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.leaveChatRoom(pChatRoomID);
    }

    public void startAudioSpeech(boolean isAutoStop) {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.startAudioSpeech(isAutoStop);
    }

    public void stopAudioSpeech() {
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.stopAudioSpeech();
    }

    /**
     * Both strings go to the adapter as given; nothing happens when no adapter is loaded.
     */
    public void downloadFileByUrl(String DownloadUrl,String DownloadFileNamePath){
        if(this.pocketVoiceAdapter == null){
            return;
        }
        this.pocketVoiceAdapter.downloadFileByUrl(DownloadUrl,DownloadFileNamePath);
    }
}
