package com.meltevia.integrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.AchievementParams;
import com.meltevia.integrate.bean.AdConfig;
import com.meltevia.integrate.bean.ConfigResult;
import com.meltevia.integrate.bean.CustomerServiceParam;
import com.meltevia.integrate.bean.InitParams;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.TransParams;
import com.meltevia.integrate.callback.BannerAdCallback;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameBindCallBack;
import com.meltevia.integrate.callback.GameCheckBindCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCheckCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.GameProductsCallBack;
import com.meltevia.integrate.callback.GameQueryRegionCallback;
import com.meltevia.integrate.callback.GameSubmitDataCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.GameTransCallback;
import com.meltevia.integrate.callback.OpenAchievementSystemCallback;
import com.meltevia.integrate.callback.OpenCustomerServiceCallback;
import com.meltevia.integrate.callback.OpenEvaluationSystemCallback;
import com.meltevia.integrate.callback.OpenPersonalCenterCallback;
import com.meltevia.integrate.callback.RegisterPushCallBack;
import com.meltevia.integrate.callback.SavePhotoCallBack;
import com.meltevia.integrate.callback.ScreenShotCallBack;
import com.meltevia.integrate.callback.UnBindAccCallback;
import com.meltevia.integrate.callback.VideoAdsCallBack;
import com.meltevia.integrate.callback.VoiceCallback;
import com.meltevia.integrate.helper.PayHelper;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.renlara.sdk.common.util.ObjectUtils;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.data.bean.ClickBean;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.PageBean;
import com.renlara.sdk.data.bean.ProcessBean;

import java.util.Map;

/**
 * Static facade for the game. Each entry point forwards to the SDKMeltevia singleton. Callbacks are
 * stored in SDKListenerManager before the forwarded call, so the result of that call reaches the
 * callback just passed.
 */
public class MelteviaSDK {

    public static final String TAG = "MelteviaSDK";

    /**
     * Has only static members and is never instantiated.
     */
    private MelteviaSDK() {
    }

    /**
     * Get the configuration information.
     */
    public static ConfigResult getConfigData() {
        // Builds a new ConfigResult around the current config data on every call.
        return new ConfigResult(getData());
    }

    /**
     * @param context not used
     */
    @Deprecated
    public static SDKConfigData getData(Context context) {
        // The context is ignored, so the result is the same as getData().
        return getData();
    }

    public static SDKConfigData getData() {
        return SDKConfigManager.getInstance().getData();
    }

    public static boolean isAgreedPrivacy() {
        return PrivacyUtils.isShowPrivacy();
    }

    /**
     * A null callback is ignored rather than stored, so a callback registered earlier stays in
     * effect. The other set*Callback wrappers below follow the same rule.
     */
    public static void setInitCallback(GameInitCallBack initCallback) {
        if (initCallback != null) {
            SDKListenerManager.getInstance().setGameInitCallBack(initCallback);
        }
    }

    /**
     * @param loginCallback Callback for login success, failure, and cancellation
     */
    public static void setLoginCallback(GameLoginCallBack loginCallback) {
        if (loginCallback != null) {
            SDKListenerManager.getInstance().setGameLoginCallBack(loginCallback);
        }
    }

    public static void setSwitchCallback(GameSwitchCallBack switchCallBack) {
        if (switchCallBack != null) {
            SDKListenerManager.getInstance().setGameSwitchCallBack(switchCallBack);
        }
    }

    public static void setLogoutCallback(GameLogoutCallBack logoutCallback) {
        if (logoutCallback != null) {
            SDKListenerManager.getInstance().setGameLogoutCallBack(logoutCallback);
        }
    }

    /**
     * Sets the callback for the delete-account check result
     *
     * @param checkCallBack
     */
    public static void setDeleteAccountCheckCallBack(GameDeleteAccountCheckCallBack checkCallBack) {
        if (checkCallBack != null) {
            SDKListenerManager.getInstance().setGameDeleteAccountCheckCallBack(checkCallBack);
        }
    }

    /**
     * Delete account operation result monitoring
     *
     * @param deleteCallback
     */
    public static void setDeleteAccountCallback(GameDeleteAccountCallBack deleteCallback) {
        if (deleteCallback != null) {
            SDKListenerManager.getInstance().setGameDeleteAccountCallback(deleteCallback);
        }
    }

    /**
     * @param context
     * @param callback Callbacks for initialization success or failure
     */
    public static void initSDK(Activity context, GameInitCallBack callback) {
        // The callback is registered before initialization starts so it is in place when
        // initialization reports. A null callback leaves any earlier one active.
        setInitCallback(callback);
        initSDK(context);
    }

    /**
     * @param context
     * @param baseUrl
     * @param appId
     * @param packageId
     * @param callback  Callbacks for initialization success or failure
     */
    public static void initSDK(Activity context, String baseUrl, String appId, String packageId,
                               GameInitCallBack callback) {
        setInitCallback(callback);
        initSDK(context, baseUrl, appId, packageId);
    }

    /**
     * @param context
     * @param callback Callback for login success, failure, and cancellation
     */
    public static void showLogin(Activity context, GameLoginCallBack callback) {
        // Type 0 is the same default that showLogin(Activity) uses.
        setLoginCallback(callback);
        showLogin(context, 0);
    }

    /**
     * @param context
     * @param type     login type passed on to the login
     * @param callback Callback for login success, failure, and cancellation
     */
    public static void showLogin(Activity context, int type, GameLoginCallBack callback) {
        setLoginCallback(callback);
        showLogin(context, type);
    }

    public static void autoLogin(Activity context, GameLoginCallBack callback) {
        setLoginCallback(callback);
        autoLogin(context);
    }

    public static void silentLogin(Activity context, int type, GameLoginCallBack callBack) {
        setLoginCallback(callBack);
        silentLogin(context, type);
    }

    public static void switchAccount(Activity context, int type,
                                     GameSwitchCallBack gameSwitchCallBack) {
        setSwitchCallback(gameSwitchCallBack);
        switchAccount(context, type);
    }

    /**
     * logout callback
     *
     * @param context
     * @param callBack
     */
    public static void logout(Activity context, GameLogoutCallBack callBack) {
        setLogoutCallback(callBack);
        logout(context);
    }

    /**
     * @param activity
     * @param checkCallBack delete-account check result callback
     */
    public static void deleteAccountEnabled(Activity activity,
                                            GameDeleteAccountCheckCallBack checkCallBack) {
        setDeleteAccountCheckCallBack(checkCallBack);
        deleteAccountEnabled(activity);
    }

    /**
     * delete account callback
     *
     * @param activity
     * @param callBack
     */
    public static void deleteAccount(Activity activity, GameDeleteAccountCallBack callBack) {
        setDeleteAccountCallback(callBack);
        deleteAccount(activity);
    }

    /**
     * Initializes the SDK without explicit initialization parameters.
     *
     * @param activity Activity objects must not be null
     */
    public static void initSDK(Activity activity) {
        Log.i(TAG, "====initSDK1====");
        // Rejects a null activity before anything reaches SDKMeltevia.
        ObjectUtils.assertNotNull(activity);
        // Passes no InitParams. Only the overload taking baseUrl, appId and packageId supplies
        // them.
        SDKMeltevia.getInstance().initSDK(activity, null);
    }

    /**
     * @param activity  Activity objects must not be null
     * @param baseUrl
     * @param appId
     * @param packageId
     */
    public static void initSDK(Activity activity, String baseUrl, String appId, String packageId) {
        Log.i(TAG, "====initSDK2====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().initSDK(activity, new InitParams(baseUrl, appId, packageId));
    }

    public static void showLogin(Activity activity) {
        Log.i(TAG, "====showLogin====");
        ObjectUtils.assertNotNull(activity);
        // showLogin, autoLogin and silentLogin differ only in the arguments to login. This call
        // passes (0, false, false), autoLogin passes (0, true, false) and silentLogin passes
        // (type, true, true).
        SDKMeltevia.getInstance().login(activity, 0, false, false);
    }

    /**
     * @param activity Activity objects must not be null
     * @param type     login type passed on to the login
     */
    public static void showLogin(Activity activity, int type) {
        Log.i(TAG, "====showLogin====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().login(activity, type, false, false);
    }

    public static void autoLogin(Activity activity) {
        Log.i(TAG, "====autoLogin====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().login(activity, 0, true, false);
    }

    /**
     * @param activity Activity objects must not be null
     * @param type     login type passed on to the login
     */
    public static void silentLogin(Activity activity, int type) {
        Log.i(TAG, "====silentLogin====");
        ObjectUtils.assertNotNull(activity);
        // Both flags are true here, while autoLogin sets only the first and always uses type 0.
        SDKMeltevia.getInstance().login(activity, type, true, true);
    }

    public static void switchAccount(Activity activity) {
        SDKMeltevia.getInstance().switchAccount(activity, 0);
    }

    public static void switchAccount(Activity activity, int type) {
        Log.i(TAG, "====switchAccount====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().switchAccount(activity, type);
    }

    public static void logout(Activity activity) {
        Log.i(TAG, "====logout====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().logout(activity);
    }

    public static void deleteAccountEnabled(Activity activity) {
        Log.i(TAG, "====deleteAccountEnabled====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().deleteAccountEnabled(activity);
    }

    public static void deleteAccount(Activity activity) {
        Log.i(TAG, "====deleteAccount====");
        ObjectUtils.assertNotNull(activity);
        SDKMeltevia.getInstance().deleteAccount(activity);
    }

    /**
     * Get Product List
     *
     * @param activity
     * @param callBack
     */
    public static void queryProductList(Activity activity, GameProductsCallBack callBack) {
        Log.i(TAG, "====queryProductList====");
        // The callback is asserted too, so it is set directly instead of through a null-skipping
        // wrapper.
        ObjectUtils.assertNotNull(activity, callBack);
        SDKListenerManager.getInstance().setGameProductsCallback(callBack);
        SDKMeltevia.getInstance().queryProductList(activity);
    }

    public static void pay(Activity activity, PayParams params, GamePayCallBack callback) {
        Log.i(TAG, "====pay====");
        ObjectUtils.assertNotNull(activity, params, callback);
        // A pay while another order is running is refused here, so that order keeps its lock and
        // its callback.
        if (PayHelper.getInstance().isPaying()) {
            callback.payFail(params.getPayWay(), 111102, "正在支付中", params.getOrderId());
            return;
        }
        // Set before pay() so the outcome of this purchase reaches this callback. The params and
        // callback are mandatory along with the activity.
        SDKListenerManager.getInstance().setGamePayCallback(callback);
        SDKMeltevia.getInstance().pay(activity, params);
    }

    public static void backPressed(Activity activity, GameBackPressedCallBack callback) {
        Log.i(TAG, "====backPressed====");
        // Only the activity is checked. The callback goes to the listener manager as given, even
        // when null, without the null skip of the set*Callback wrappers.
        ObjectUtils.assertNotNull(activity);
        SDKListenerManager.getInstance().setBackPressedCallback(callback);
        SDKMeltevia.getInstance().backPressed(activity);
    }

    public static void submitExtraData(Activity activity, SubmitExtraDataParams params,
            GameSubmitDataCallBack callback) {
        // The params and callback are required as well as the activity.
        ObjectUtils.assertNotNull(activity, params, callback);
        SDKListenerManager.getInstance().setSubmitDataCallBack(callback);
        SDKMeltevia.getInstance().submitExtraData(activity, params);
    }

    public static void setFloatVisible(boolean isVisible) {
        // Uses the activity that SDKMeltevia has kept. While it has none, the call has no effect.
        Activity context=SDKMeltevia.getInstance().getContext();
        if (null!=context){
            SDKMeltevia.getInstance().setFloatVisible(context, isVisible);
        }
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // A null activity is ignored silently here, unlike the assertion used by the action
        // methods.
        if (activity != null) {
            SDKMeltevia.getInstance().onCreate(activity, savedInstanceState);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lifecycle forwards below pass their arguments through unchanged, with no null
        // checks.
        SDKMeltevia.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        SDKMeltevia.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onSaveInstanceState(Bundle outState) {
        SDKMeltevia.getInstance().onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle outState) {
        SDKMeltevia.getInstance().onRestoreInstanceState(outState);
    }

    public static void onPause() {
        SDKMeltevia.getInstance().onPause();
    }

    public static void onResume() {
        SDKMeltevia.getInstance().onResume();
    }

    public static void onStart() {
        SDKMeltevia.getInstance().onStart();
    }

    public static void onRestart() {
        SDKMeltevia.getInstance().onRestart();
    }

    public static void onNewIntent(Intent newIntent) {
        SDKMeltevia.getInstance().onNewIntent(newIntent);
    }

    public static void onStop() {
        SDKMeltevia.getInstance().onStop();
    }

    public static void onDestroy() {
        SDKMeltevia.getInstance().onDestroy();
    }

    public static void openPersonalCenter(Activity activity, String json_msg,
                                          OpenPersonalCenterCallback callback) {
        // Only the activity is asserted. json_msg and the callback may be null and are passed on
        // as given.
        ObjectUtils.assertNotNull(activity);
        SDKListenerManager.getInstance().setOpenPersonalCenterCallback(callback);
        SDKMeltevia.getInstance().openPersonalCenter(activity, json_msg);
    }

    /**
     * Check account binding status
     *
     * @param activity
     * @param callBack
     */
    public static void checkBindState(Activity activity, GameCheckBindCallBack callBack) {
        // Both the activity and the callback are required here.
        ObjectUtils.assertNotNull(activity, callBack);
        SDKListenerManager.getInstance().setCheckBindCallBack(callBack);
        SDKMeltevia.getInstance().checkBindState(activity);
    }

    /**
     * Bind account
     *
     * @param activity
     * @param type     binding type
     * @param callback
     */
    public static void bindAccount(Activity activity, int type, GameBindCallBack callback) {
        ObjectUtils.assertNotNull(activity, callback);
        SDKListenerManager.getInstance().setGameBindCallBack(callback);
        // The binding type is forwarded unchanged, with no range check here.
        SDKMeltevia.getInstance().bindAccount(activity, type);
    }

    /**
     * Notify that the account update succeeded
     */
    public static void updateAccSuccess() {
        SDKMeltevia.getInstance().updateAccSuccess();
    }

    public static void gameEvent(Activity activity, SubmitExtraDataParams params, String exInfo) {
        // No null checks are made. All three arguments go to SDKMeltevia as given.
        SDKMeltevia.getInstance().gameEvent(activity, params, exInfo);
    }

    // Event types: 0 = process, 1 = page, 2 = click
    public static void trackEvent(ProcessBean processBean, Map<String,Object> businessMap) {
        trackEvent(0, processBean, businessMap);
    }

    public static void trackEvent(PageBean pageBean, Map<String,Object> businessMap) {
        trackEvent(1, pageBean, businessMap);
    }

    public static void trackEvent(ClickBean clickBean, Map<String,Object> businessMap) {
        trackEvent(2, clickBean, businessMap);
    }

    /**
     * The type is not validated here. Callers of this overload keep it consistent with the bean,
     * for example 1 with a PageBean, as the three typed overloads above do.
     */
    public static void trackEvent(int type, EventBean eventBean, Map<String,Object> businessMap) {
        SDKMeltevia.getInstance().trackEvent(type, eventBean, businessMap);
    }

    /**
     * Registration of push information
     *
     * @param activity
     * @param openId
     * @param callBack
     */
    public static void registerPush(Activity activity, String openId,
                                    RegisterPushCallBack callBack) {
        // frontPushSwitch defaults to false.
        registerPush(activity, false, openId, callBack);
    }

    /**
     * @param activity
     * @param frontPushSwitch
     * @param openId
     * @param callback
     */
    public static void registerPush(Activity activity, boolean frontPushSwitch, String openId,
                                    RegisterPushCallBack callback) {
        // openId is required along with the activity and callback.
        ObjectUtils.assertNotNull(activity, openId, callback);
        SDKListenerManager.getInstance().setRegisterPushCallBack(callback);
        SDKMeltevia.getInstance().registerPush(activity, frontPushSwitch, openId);
    }

    public static void unBindAccount(Activity activity, int code, UnBindAccCallback callback) {
        ObjectUtils.assertNotNull(activity, callback);
        SDKListenerManager.getInstance().setUnBindAccCallback(callback);
        // The code is forwarded unchanged.
        SDKMeltevia.getInstance().unBindAccount(activity, code);
    }

    public static void openAchievementSystem(Activity activity, AchievementParams param,
            OpenAchievementSystemCallback callback) {
        // Only the activity is asserted. The param and callback may be null and are passed on as
        // given.
        ObjectUtils.assertNotNull(activity);
        SDKListenerManager.getInstance().setOpenAchievementSystemCallback(callback);
        SDKMeltevia.getInstance().openAchievementSystem(activity, param);
    }

    public static void openEvaluationSystem(Activity activity, String json_msg,
                                            OpenEvaluationSystemCallback callback) {
        // Only the activity is asserted. json_msg and the callback may be null.
        ObjectUtils.assertNotNull(activity);
        SDKListenerManager.getInstance().setOpenEvaluationSystemCallback(callback);
        SDKMeltevia.getInstance().openEvaluationSystem(activity, json_msg);
    }

    public static void openCustomerService(Activity activity, CustomerServiceParam param,
                                           OpenCustomerServiceCallback callback) {
        // Only the activity is asserted. The param and callback may be null.
        ObjectUtils.assertNotNull(activity);
        SDKListenerManager.getInstance().setOpenCustomerServiceCallback(callback);
        SDKMeltevia.getInstance().openCustomerService(activity, param);
    }

    public static void initVoice(Activity activity, VoiceCallback voiceCallback) {
        // If either argument is null, the call does nothing silently and no error reaches the
        // game.
        if (activity != null && voiceCallback != null) {
            VoiceSDK.getInstance().initVoice(activity, voiceCallback);
        }
    }

    /**
     * @param msgId    The voice message ID to download
     * @param savePath Storage path for the file
     */
    public static void downloadVoice(long msgId, String savePath) {
        // A null or empty path drops the request silently. msgId itself is not checked.
        if (!TextUtils.isEmpty(savePath)) {
            VoiceSDK.getInstance().downloadVoice(msgId, savePath);
        }
    }

    /**
     * Start recording
     *
     * @param recvId                  Receiver ID
     * @param chatType                Chat type
     * @param extraText               Extra text
     * @param recognizeText           Whether to enable speech to text conversion
     * @param isOpenOnlyRecognizeText Whether to only recognize the text
     */
    public static void startRecordAudioMessage(String recvId, int chatType, String extraText,
                                               boolean recognizeText, boolean isOpenOnlyRecognizeText) {
        // A null or empty receiver id means recording never starts. extraText may be null or
        // empty.
        if (!TextUtils.isEmpty(recvId)) {
            VoiceSDK.getInstance().startRecordAudioMessage(recvId, chatType, extraText,
                    recognizeText, isOpenOnlyRecognizeText);
        }
    }

    /**
     * See also
     * {@link MelteviaSDK#startRecordAudioMessage(String, int, String, boolean, boolean)}
     *
     * @param chatRoomId Receiver ID
     * @param type       Chat type
     */
    @Deprecated
    public static void startRecordAudio(String chatRoomId, int type) {
        if (!TextUtils.isEmpty(chatRoomId)) {
            // Skips the call when chatRoomId is null or empty, like the newer
            // startRecordAudioMessage.
            VoiceSDK.getInstance().startRecordAudio(chatRoomId, type);
        }
    }

    /**
     * Send voice messages,
     * {@link #startRecordAudio(String, int)} matching use
     * <p>
     * See also {@link #stopAndSendAudioMessage()}
     *
     * @param extraText Extra text
     */
    @Deprecated
    public static void stopAndSendAudio(String extraText) {
        // Pairs with startRecordAudio. extraText goes through without any check.
        VoiceSDK.getInstance().stopAndSendAudio(extraText);
    }

    /**
     * Stop recording and send the voice message
     */
    public static void stopAndSendAudioMessage() {
        VoiceSDK.getInstance().stopAndSendAudioMessage();
    }

    /**
     * Join the chat room
     *
     * @param chatRoomId
     */
    public static void joinChatRoom(String chatRoomId) {
        // A null or empty room id is ignored.
        if (!TextUtils.isEmpty(chatRoomId)) {
            VoiceSDK.getInstance().joinChatRoom(chatRoomId);
        }
    }

    /**
     * Leave the chat room
     *
     * @param chatRoomId
     */
    public static void leaveChatRoom(String chatRoomId) {
        // A null or empty room id is ignored.
        if (!TextUtils.isEmpty(chatRoomId)) {
            VoiceSDK.getInstance().leaveChatRoom(chatRoomId);
        }
    }

    /**
     * Revoke recording
     */
    public static void cancelRecordAudio() {
        VoiceSDK.getInstance().cancelRecordAudio();
    }

    /**
     * Play-sound file
     *
     * @param audioPath {@link #downloadVoice(long, String)}
     */
    public static void startPlayAudio(String audioPath) {
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(audioPath)) {
            VoiceSDK.getInstance().startPlayAudio(audioPath);
        }
    }

    public static void stopPlayAudio() {
        VoiceSDK.getInstance().stopPlayAudio();
    }

    /**
     * login voice sdk server
     *
     * @param userId
     * @param password
     * @param token
     */
    public static void voiceLogin(String userId, String password, String token) {
        // The credentials are passed through without checks.
        VoiceSDK.getInstance().login(userId, password, token);
    }

    /**
     * logout voice sdk server
     */
    public static void voiceLogout() {
        VoiceSDK.getInstance().logout();
    }

    /**
     * start audiospeech
     *
     * @param translateText:Whether to enable speech to text conversion
     */
    public static void startAudioSpeech(boolean translateText) {
        VoiceSDK.getInstance().startAudioSpeech(translateText);
    }

    /**
     * stop audiospeech
     */
    public static void stopAudioSpeech() {
        VoiceSDK.getInstance().stopAudioSpeech();
    }

    /**
     * downloadFileByUrl
     *
     * @param downloadUrl             :The download path of the file
     * @param downloadFileNamePath:The storage path of the file
     */
    public static void downloadFileByUrl(String downloadUrl, String downloadFileNamePath) {
        // Neither path is checked here, unlike downloadVoice.
        VoiceSDK.getInstance().downloadFileByUrl(downloadUrl, downloadFileNamePath);
    }

    public static void launchActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        // Only the activity is required. On a first launch savedInstanceState is null and is
        // passed on as given.
        if (activity != null) {
            SDKMeltevia.getInstance().launchActivityOnCreate(activity, savedInstanceState);
        }
    }

    public static void activityOnConfigurationChanged(Configuration configuration) {
        // A null configuration is ignored.
        if (configuration != null) {
            SDKMeltevia.getInstance().activityOnConfigurationChanged(configuration);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        SDKMeltevia.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @param newBase The base context passed to the game's activity
     */
    public static void activityAttachBaseContext(Context newBase) {
        // A null context is ignored.
        if (newBase != null) {
            SDKMeltevia.getInstance().activityAttachBaseContext(newBase);
        }
    }

    /**
     * Start listening for screenshots
     *
     * @param callBack
     */
    public static void startScreenShotListen(ScreenShotCallBack callBack) {
        // The callback is not checked, and listening starts whether or not one was given.
        SDKListenerManager.getInstance().setScreenShotCallBack(callBack);
        SDKMeltevia.getInstance().startScreenShotListen();
    }

    /**
     * Stop taking screenshots to listen callback
     */
    public static void stopScreenShotListen() {
        SDKMeltevia.getInstance().stopScreenShotListen();
    }

    /**
     * Initialize the advertising SDK
     *
     * @param activity
     */
    public static void initAdsSDK(Activity activity) {
        SDKMeltevia.getInstance().initAdsSDK(activity);
    }

    /**
     * load the advertisement
     *
     * @param activity
     * @param adConfig,please config the params for load
     * @param callBack
     */
    public static void loadRewardAd(Activity activity, AdConfig adConfig,
                                    VideoAdsCallBack callBack) {
        // The activity and ad config are asserted, but the callback is not, so a null callback is
        // handed on as given.
        ObjectUtils.assertNotNull(activity, adConfig);
        SDKListenerManager.getInstance().setAdsVideoCallBack(callBack);
        SDKMeltevia.getInstance().loadRewardAd(activity, adConfig);
    }

    /**
     * show the ad
     */
    public static void showRewardAd() {
        SDKMeltevia.getInstance().showRewardAd();
    }

    /**
     * Load the banner advertisement
     *
     * @param activity
     * @param adConfig
     * @param callBack
     */
    public static void loadBannerAd(Activity activity, AdConfig adConfig,
                                    BannerAdCallback callBack) {
        // As with loadRewardAd, the callback is not asserted.
        ObjectUtils.assertNotNull(activity, adConfig);
        SDKListenerManager.getInstance().setBannerAdCallback(callBack);
        SDKMeltevia.getInstance().loadBannerAd(activity, adConfig);
    }

    /**
     * show the advertisement, after loadBannerAd
     */
    public static void showBannerAd() {
        SDKMeltevia.getInstance().showBannerAd();
    }

    /**
     * hidden the advertisement
     */
    public static void hideBannerAd() {
        SDKMeltevia.getInstance().hideBannerAd();
    }

    /**
     * Save a game photo to the album
     * @param activity
     * @param photoPath         path of the photo
     * @param savePhotoCallBack
     */
    public static void saveGamePhotoToAlbum(Activity activity, String photoPath,
                                            SavePhotoCallBack savePhotoCallBack) {
        ObjectUtils.assertNotNull(activity);
        // Only the activity is asserted. photoPath and the callback go through as given.
        SDKListenerManager.getInstance().setSavePhotoCallBack(savePhotoCallBack);
        SDKMeltevia.getInstance().saveGamePhotoToAlbum(activity, photoPath);
    }

    public static LoginResult getLoginResult() {
        // Reads MelteviaState rather than SDKMeltevia. Returns null until a login result has been
        // stored, and again after it is cleared with null.
        return MelteviaState.getInstance().getResult();
    }

    public static String getCurrChannel() {
        return SDKMeltevia.getInstance().getCurrChannel();
    }

    public static boolean isFunctionSupported(String funcName) {
        return SDKMeltevia.getInstance().isFunctionSupported(funcName);
    }

    public static void translate(TransParams transParams, GameTransCallback transCallback) {
        // The callback is set before the request. Neither argument is checked.
        SDKListenerManager.getInstance().setGameTransCallback(transCallback);
        SDKMeltevia.getInstance().translate(transParams);
    }

    /**
     * Access to the client user area and language
     *
     * @param queryCallback
     */
    public static void queryClientRegion(GameQueryRegionCallback queryCallback) {
        // The callback is stored as given before the query runs.
        SDKListenerManager.getInstance().setQueryRegionCallback(queryCallback);
        SDKMeltevia.getInstance().queryClientRegion();
    }

}
