/*
 * Contract between the native bridge and the game activity. Only doGetConfigData returns a value,
 * a String, and every other method is void. Parameters are primitives and strings. Structured
 * requests such as personal center, customer service, evaluation, achievement and share arrive as
 * JSON text.
 */
package com.meltevia.sdk;

/**
 * What a native game's activity offers to SDKJNI: each native entry point forwards to one of these
 * methods, and the implementing activity calls MelteviaSDK.
 */
public interface NativeInterface {
    String doGetConfigData();

    void doInitSDK();

    /**
     * Overload of doInitSDK that takes the login URL, game ID and game code as arguments, where
     * the other overload takes none.
     */
    void doInitSDK(String loginUrl, String gameId, String gameCode);

    void doAutoLogin();

    void doShowLogin(int loginType);

    void doSwitchAccount(int switchAccountType);

    void logout();

    void doDeleteAccountEnabled();

    void doDeleteAccount();

    /**
     * The order ID and amount both arrive as text, so any numeric conversion happens in the
     * implementation.
     */
    void doPay(String orderId, String money);

    void gameEvent(int type, String roleId, String param);

    void trackEvent(int type, String name, String desc, String step, String event);

    void openSound();

    void doSetFloatVisible(boolean visible);

    /**
     * The millis value is passed as a String, not a long.
     */
    void submitExtraData(int type, String millis);

    void openPersonalCenter(String json_msg);

    void openCustomerService(String json_msg);

    void openEvaluationSystem(String json_msg);

    void openAchievementSystem(String json_msg);

    void checkBindState();

    void bindAccount(int channelId);

    void unBindAccount(int channel);

    void updateAccSuccess();

    void share(String json);

    void registerPush(boolean front, String account);

    void backPressed();

    void initVoice();

    void downloadVoice(long delayTime, String downloadVoiceName);

    void startRecordAudio(String roomId, int maxRecordTime);

    void stopAndSendAudio(String roomId);

    void joinChatRoom(String roomId);

    void leaveChatRoom(String roomId);

    void cancelRecordAudio();

    void startPlayAudio(String path);

    void stopPlayAudio();

    void getData(String sdkKey);

    void voiceLogin(String roomId, String hostName, String roomPassword);

    void voiceLogout();

    void startAudioSpeech(boolean isStartRecord);

    void stopAudioSpeech();

    void downloadFileByUrl(String url, String path);

    void checkPermission(String permission);

    void requestPermission(String permission);

    void openPermissionsSetting(String msg);
}
