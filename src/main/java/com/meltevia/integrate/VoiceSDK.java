/*
 * Gives apps one entry point for voice features: setup, login and logout, chat-room membership,
 * recording and sending voice messages, playback, live speech and file downloads. Each public
 * method passes its arguments unchanged to the shared PocketVoiceComponent instance and adds no
 * logic of its own. Any validation, ordering rules or threading is therefore handled by that
 * component. Apart from its singleton reference, the class holds no state.
 */
package com.meltevia.integrate;

import android.app.Activity;

import com.meltevia.integrate.callback.VoiceCallback;
import com.meltevia.integrate.component.PocketVoiceComponent;

public class VoiceSDK {
    /**
     * Created by getInstance on its first call and kept for the life of the process, since nothing
     * resets it.
     */
    private static VoiceSDK instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private VoiceSDK() {
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static VoiceSDK getInstance() {
        if (instance == null) {
            instance = new VoiceSDK();
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param voiceCallback 回调
     */
    public void initVoice(Activity activity, VoiceCallback voiceCallback) {
        PocketVoiceComponent.getInstance().initVoice(activity, voiceCallback);
    }

    /**
     * 下载语音文件
     * @param msgId 消息ID
     * @param savePath 文件保存路径
     */
    public void downloadVoice(long msgId,String savePath){
        PocketVoiceComponent.getInstance().downloadVoice(msgId,savePath);
    }

    /**
     * 开始录音,要录制一段语音，先调用本接口
     * @param chatRoomId  房间号
     * @param type        类型
     */
    @Deprecated
    public void startRecordAudio( String chatRoomId, int type) {
        // Marked deprecated; startRecordAudioMessage and stopAndSendAudioMessage are the recording
        // pair without the mark.
        PocketVoiceComponent.getInstance().startRecordAudio(chatRoomId, type);
    }

    /**
     * 结束录音并发送录音文件
     */
    @Deprecated
    public void stopAndSendAudio(String extraText) {
        PocketVoiceComponent.getInstance().stopAndSendAudio(extraText);
    }

    /**
     * 开始录制语音消息
     * @param recvId 接收方ID
     * @param chatType  聊天类型
     */
    public void startRecordAudioMessage( String recvId, int chatType,  String extraText, boolean recognizeText, boolean isOpenOnlyRecognizeText){
        // There are no defaults or checks here, so null strings or any flag combination reach the
        // component exactly as given.
        PocketVoiceComponent.getInstance().startRecordAudioMessage(recvId,chatType,extraText,recognizeText,isOpenOnlyRecognizeText);

    }

    /**
     * 结束录制并发送语音消息
     */
    public void stopAndSendAudioMessage(){
        // Ends the recording begun by startRecordAudioMessage. cancelRecordAudio is the
        // alternative way to end it.
        PocketVoiceComponent.getInstance().stopAndSendAudioMessage();
    }

    /**
     * 取消当前正在录制的语音
     */
    public  void cancelRecordAudio(){
        // Goes to the component's cancel path instead of its send path.
        PocketVoiceComponent.getInstance().cancelRecordAudio();
    }


    /**
     * 播放音频
     *
     * @param audioPath 音频文件路径
     */
    public  void startPlayAudio(String audioPath){
        PocketVoiceComponent.getInstance().startPlayAudio(audioPath);
    }


    /**
     *取消语音的播放
     */

    public  void stopPlayAudio(){
        PocketVoiceComponent.getInstance().stopPlayAudio();
    }

    /**
     * 语音登录
     */
    public  void login(String userId, String password,String token){
        PocketVoiceComponent.getInstance().login(userId,password,token);
    }



    /**
     *注销
     */
    public void logout(){
        PocketVoiceComponent.getInstance().logout();
    }

    /**
     *加入指定房间
     */

    public void joinChatRoom(String chatRoomId){

        PocketVoiceComponent.getInstance().joinChatRoom(chatRoomId);

    }

    /**
     *离开指定房间
     */
    public  void leaveChatRoom(String chatRoomId){

        PocketVoiceComponent.getInstance().leaveChatRoom(chatRoomId);
    }

    /**
     *开始语音
     */
    public void startAudioSpeech(boolean translateText){
        // The translateText flag is forwarded as is. The speech started here is ended by
        // stopAudioSpeech.
        PocketVoiceComponent.getInstance().startAudioSpeech(translateText);
    }

    /**
     *结束语音
     */
    public void stopAudioSpeech(){
        PocketVoiceComponent.getInstance().stopAudioSpeech();
    }

    /**
     *通过下载地址下载文件
     *
     * @param downloadUrl 文件下载地址
     * @param downloadFileNamePath  保存到本地的文件路径
     */
    public  void downloadFileByUrl(String downloadUrl, String downloadFileNamePath){

        // Both the URL and the target path are forwarded unchanged, with no check that either is
        // non-null or well formed.
        PocketVoiceComponent.getInstance().downloadFileByUrl(downloadUrl,downloadFileNamePath);

    }

}
