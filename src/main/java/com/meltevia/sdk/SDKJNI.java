/*
 * Bridges a native library and one registered NativeInterface object through static methods only.
 * startJNI keeps the object through a weak reference, loads the qianqisdk library, runs the native
 * start routine and then passes the object, cast to Activity, to MelteviaSDK.onCreate. Each public
 * forwarding method gets the object through checkInstance and passes its arguments to a matching
 * NativeInterface method; when no object is held it only logs. The native declarations run the
 * other way, with bodies in native code, for login, payment, share, voice and similar results.
 * stopJNI clears the reference.
 */
package com.meltevia.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.meltevia.integrate.MelteviaSDK;
import com.renlara.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;

public class SDKJNI {
	/**
	 * The field is volatile so that a reference written by startJNI or stopJNI on one thread is
	 * seen by callers on other threads. It is weak so this class does not keep the object alive:
	 * once the object is collected, get() yields null and every forwarding call becomes a logged
	 * no-op.
	 */
	private static volatile WeakReference<NativeInterface> instanceRef = null;

	/**
	 * This is native, so it can only run after System.loadLibrary in startJNI has linked it;
	 * calling it earlier throws UnsatisfiedLinkError.
	 */
	public static native void start();

	public static void startJNI(NativeInterface instance, Bundle savedInstanceState) {
		// A null instance returns before anything is stored or loaded, so any earlier reference
		// stays in place.
		if (instance == null) {
			LogUtils.e("SDKJNI startJNI instance is null");
			return;
		}

		// The reference is stored before the library loads, so forwarding still reaches the object
		// even if the steps below fail.
		instanceRef = new WeakReference<NativeInterface>(instance);
		try {
			// This must come before start(), because start() is native.
			System.loadLibrary("qianqisdk");
			start();
			// This runs after start(). If instance is not an Activity, the cast throws
			// ClassCastException, which the catch below logs after start() has already run.
			MelteviaSDK.onCreate((Activity)instance, savedInstanceState);
		} catch (Throwable e) {
			LogUtils.e("SDKJNI load qianqisdk failed: " + e.getMessage());
		}
	}

	public static void stopJNI() {
		// This drops only this class's handle; later calls log and do nothing until startJNI runs
		// again.
		instanceRef = null;
	}

	private static NativeInterface getInstance() {
		// The volatile field is read once into a local, so a stopJNI on another thread between the
		// null test and get() cannot cause a NullPointerException.
		WeakReference<NativeInterface> ref = instanceRef;
		return ref == null ? null : ref.get();
	}
	
	/**
	 * Returns the held object, or null after logging the caller's name, for example "SDKJNI pay
	 * instance is null". Callers must still test the result.
	 */
	private static NativeInterface checkInstance(String method) {
		NativeInterface instance = getInstance();
		if (instance == null) {
			LogUtils.e("SDKJNI " + method +" instance is null");
		}
		
		return instance;
	}

	public static String getConfigData() {
		NativeInterface instance = checkInstance("getConfigData");
		if (instance != null) {
			return instance.doGetConfigData();
		}
		// With no object held this returns an empty string, not null.
		return "";
	}

	public static void initSDK() {
		NativeInterface instance = checkInstance("initSDK");
		if (instance != null) {
			instance.doInitSDK();
		}
	}

	/**
	 * Both initSDK overloads log under the same name, "initSDK", so a log line does not show which
	 * one ran.
	 */
	public static void initSDK(String loginUrl, String gameId, String gameCode) {
		NativeInterface instance = checkInstance("initSDK");
		if (instance != null) {
			instance.doInitSDK(loginUrl, gameId, gameCode);
		}
	}

	public static void autoLogin() {
		NativeInterface instance = checkInstance("autoLogin");
		if (instance != null) {
			instance.doAutoLogin();
		}
	}
	
	public static void showLogin(int loginType) {
		NativeInterface instance = checkInstance("showLogin");
		if (instance != null) {
			instance.doShowLogin(loginType);
		}
	}
	
	public static void switchAccount(int switchAccountType) {
		NativeInterface instance = checkInstance("switchAccount");
		if (instance != null) {
			instance.doSwitchAccount(switchAccountType);
		}
	}
	public static void logout() {
		NativeInterface instance = checkInstance("logout");
		if (instance != null) {
			instance.logout();
		}
	}
	public static void deleteAccountEnabled() {
		NativeInterface instance = checkInstance("deleteAccountEnabled");
		if (instance != null) {
			instance.doDeleteAccountEnabled();
		}
	}
	public static void deleteAccount() {
		NativeInterface instance = checkInstance("deleteAccount");
		if (instance != null) {
			instance.doDeleteAccount();
		}
	}

	public static void pay(String orderId, String money) {
		NativeInterface instance = checkInstance("pay");
		if (instance != null) {
			instance.doPay(orderId, money);
		}
	}
	
	public static void gameEvent(int type, String roleId, String param) {
		NativeInterface instance = checkInstance("gameEvent");
		if (instance != null) {
			instance.gameEvent(type, roleId, param);
		}
	}

	public static void trackEvent(int type, String name, String desc, String step, String event) {
		NativeInterface instance = checkInstance("trackEvent");
		if (instance != null) {
			instance.trackEvent(type, name, desc, step, event);
		}
	}
	
	/**
	 * This forwards to openSound(). The native isOpenSound(String) further down is a separate
	 * overload that carries a result string.
	 */
	public static void isOpenSound() {
		NativeInterface instance = checkInstance("isOpenSound");
		if (instance != null) {
			instance.openSound();
		}
	}

	public static void setFloatVisible(boolean visible) {
		NativeInterface instance = checkInstance("setFloatVisible");
		if (instance != null) {
			instance.doSetFloatVisible(visible);
		}
	}

	public static void submitExtraData(int type, String millis) {
		NativeInterface instance = checkInstance("submitExtraData");
		if (instance != null) {
			instance.submitExtraData(type, millis);
		}
	}
	
	public static void openPersonalCenter(String json_msg){
		NativeInterface instance = checkInstance("openPersonalCenter");
		if (instance != null) {
			instance.openPersonalCenter(json_msg);
		}
	}
	
	public static void openCustomerService(String json_msg){
		NativeInterface instance = checkInstance("openCustomerService");
		if (instance != null) {
			instance.openCustomerService(json_msg);
		}
	}
	
	public static void openEvaluationSystem(String json_msg){
		NativeInterface instance = checkInstance("openEvaluationSystem");
		if (instance != null) {
			instance.openEvaluationSystem(json_msg);
		}
	}
	
	public static void openAchievementSystem(String json_msg){
		NativeInterface instance = checkInstance("openAchievementSystem");
		if (instance != null) {
			instance.openAchievementSystem(json_msg);
		}
	}
	
	public static void checkBindState(){
		NativeInterface instance = checkInstance("checkBindState");
		if (instance != null) {
			instance.checkBindState();
		}
	}
	
	public static void bindAccount(int channelId){
		NativeInterface instance = checkInstance("bindAccount");
		if (instance != null) {
			instance.bindAccount(channelId);
		}
	}

	public static void unBindAccount(int channel){
		NativeInterface instance = checkInstance("unBindAccount");
		if (instance != null) {
			instance.unBindAccount(channel);
		}
	}
	
	public static void updateAccSuccess(){
		NativeInterface instance = checkInstance("updateAccSuccess");
		if (instance != null) {
			instance.updateAccSuccess();
		}
	}

	/**
	 * This forwards to share(json); NativeInterface has no method called socialPlugin.
	 */
	public static void socialPlugin(String json){
		NativeInterface instance = checkInstance("socialPlugin");
		if (instance != null) {
			instance.share(json);
		}
	}

	/**
	 * Delegates with front set to false.
	 */
	public static void registerPush(String account){
		registerPush(false, account);
	}

	public static void registerPush(boolean front, String account) {
		NativeInterface instance = checkInstance("registerPush");
		if(instance != null) {
			instance.registerPush(front, account);
		}
	}

	public static void backPressed(){
		NativeInterface instance = checkInstance("backPressed");
		if (instance != null) {
			instance.backPressed();
		}
	}

	/**
	 * From here on, each native method needs a body bound from native code; calling one before its
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void bindFail(String json_msg);
	public static native void bindSuccess(String json_msg);
	public static native void unBindAccSuccess(String json_msg);
	public static native void unBindAccFail(String json_msg);
	public static native void loginSuccess(String userId);
	public static native void loginFail(String msg);
	public static native void payFinish(String msg);
	public static native void payFail(String msg);
	public static native void logoutCallback();
	/**
	 * Takes a boolean, unlike most callbacks here, which take a string.
	 */
	public static native void switchListener(boolean isSwitchNotSupport);
	public static native void dataCallBack(String data);
	public static native void initFinish(String result);
	public static native void payCancel(String msg);
	public static native void isOpenSound(String result);
	public static native void deleteAccountResult(String json_msg);
	public static native void openPersonalCenterCallback(String json_msg);
	public static native void openCustomerServiceCallback(String json_msg);
	public static native void openEvaluationSystemCallback(String json_msg);
	public static native void openAchievementSystemCallback(String json_msg);
	public static native void initFail(String msg);
	public static native void checkBindSuccess(String json_msg);
	public static native void checkBindFail(String json_msg);
	public static native void checkDeleteAccountResult(String json_msg);
	/**
	 * Carries an int, unlike the string results around it.
	 */
	public static native void backPressedCallback(int msg);
	public static native void exInfoCallback(String msg);

	public static native void registerPushFailCallback(String json_msg);

	public static native void receiveVoiceMsg(String msg);

	public static native void onSendAudioMessageCallBack(String msg);

	public static native void voiceLoginCallback(String msg);

	public static native void voiceLogoutCallback(String msg);

	public static native void queryProductListComplete(String msg);

	public static native void onShareStart(String msg);

	public static native void onShareCancel(String msg);

	public static native void onShareSuccess(String msg);

	public static native void onShareFail(String msg);

	public static native void onDownloadCallBack(String msg);

	public static native void savePhotoCallback(String msg);

	public static native void OnStopAudioSpeechStatusCallBack(String msg);


	public static native void onDownloadByUrlCallBack(String msg);

	public static native void CheckPermissionCallBack(String msg);

	public static native void AskPermissionCallBack(String msg);

	public static native void localGoodsCallback(String msg);

	/**
	 * These video ad callbacks take no arguments, except onVideoAdDontReward, which carries a
	 * message string.
	 */
	public static native void onRewardVideoLoaded();
	public static native void VideoAdClicked();

	public static native void getScreenShotPathCallBack(String path);

	public static native void onVideoAdDisplayed();

	public static native void onVideoAdClosed();

	public static native void onVideoAdReward();

	public static native void onVideoAdDontReward(String msg);


	//音频相关
	public  static void initVoice(){
		// The voice, file and permission methods below use the same lookup-then-forward pattern as
		// the account methods above.
		NativeInterface instance = checkInstance("initVoice");
		if(instance!=null){
			instance.initVoice();
		}
	}
	public  static void downloadVoice(long delayTime,String downloadVoiceName){
		NativeInterface instance = checkInstance("downloadVoice");
		if(instance!=null){
			// delayTime and the name are passed on unchanged; this method makes no range or null
			// check.
			instance.downloadVoice(delayTime,downloadVoiceName);

		}
	}
	public  static void startRecordAudio(String roomId,int maxRecordTime){
		NativeInterface instance = checkInstance("startRecordAudio");
		if(instance!=null){
			// maxRecordTime is passed through as given, with no bounds check here.
			instance.startRecordAudio(roomId,maxRecordTime);
		}
	}

	public  static void stopAndSendAudio(String roomId){
		NativeInterface instance = checkInstance("stopAndSendAudio");
		if(instance!=null){
			instance.stopAndSendAudio(roomId);
		}
	}

	public  static void joinChatRoom(String roomId){
		NativeInterface instance = checkInstance("joinChatRoom");
		if(instance!=null){
			instance.joinChatRoom(roomId);
		}
	}

	public  static void leaveChatRoom(String roomId){
		NativeInterface instance = checkInstance("leaveChatRoom");
		if(instance!=null){
			instance.leaveChatRoom(roomId);
		}
	}
	public  static void cancelRecordAudio(){
		NativeInterface instance = checkInstance("cancelRecordAudio");
		if(instance!=null){
			instance.cancelRecordAudio();
		}
	}
	public  static void startPlayAudio(String path){
		NativeInterface instance = checkInstance("startPlayAudio");
		if(instance!=null){
			instance.startPlayAudio(path);
		}
	}
	public  static void stopPlayAudio(){
		NativeInterface instance = checkInstance("stopPlayAudio");
		if(instance!=null){
			instance.stopPlayAudio();
		}
	}

	public static void getData(String sdkKey) {
		NativeInterface instance = checkInstance("getData");
		if(instance!=null){
			// Returns void, so this method only forwards sdkKey and gives no value back to its
			// caller.
			instance.getData(sdkKey);
		}
	}

	public  static void voiceLogin(String roomId,String hostName,String roomPassword ){
		NativeInterface instance = checkInstance("voiceLogin");
		if(instance!=null){
			instance.voiceLogin(roomId,hostName,roomPassword);
		}
	}

	public  static void voiceLogout(){
		NativeInterface instance = checkInstance("voiceLogout");
		if(instance!=null){
			instance.voiceLogout();
		}
	}
	public  static void startAudioSpeech(boolean isStartRecord){
		NativeInterface instance = checkInstance("startAudioSpeech");
		if(instance!=null){
			instance.startAudioSpeech(isStartRecord);
		}
	}

	public  static void stopAudioSpeech(){
		NativeInterface instance = checkInstance("stopAudioSpeech");
		if(instance!=null){
			instance.stopAudioSpeech();
		}
	}

	public  static void downloadFileByUrl(String url,String path){
		NativeInterface instance = checkInstance("downloadFileByUrl");
		if(instance!=null){
			instance.downloadFileByUrl(url,path);
		}
	}
	public  static void checkPermission(String permission){
		NativeInterface instance = checkInstance("checkPermission");
		if(instance!=null){
			instance.checkPermission(permission);
		}
	}
	public  static void requestPermission(String permission){
		NativeInterface instance = checkInstance("requestPermission");
		if(instance!=null){
			instance.requestPermission(permission);
		}
	}

	public  static void openPermissionsSetting(String msg){
		NativeInterface instance = checkInstance("openPermissionsSetting");
		if(instance!=null){
			// Like every forwarder here, this skips the call, apart from a log line, when no
			// object is registered.
			instance.openPermissionsSetting(msg);
		}
	}
}
