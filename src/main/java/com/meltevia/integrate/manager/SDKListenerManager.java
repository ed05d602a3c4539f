/*
 * Keeps one process-wide registry where the game side of an SDK integration leaves one callback
 * per kind of event, such as init, login, payment, sharing, ads, binding and account deletion, so
 * other code can fetch it later and report results. Each slot is a plain field: a setter
 * overwrites it, the matching getter returns whatever is there or null, and clearAllListeners sets
 * every slot back to null. Callbacks must be registered before the code that reads them runs, and
 * any reader has to cope with null. No method synchronizes, so ordering across threads is left to
 * the callers.
 */
package com.meltevia.integrate.manager;

import com.meltevia.integrate.callback.AskPermissionCallBack;
import com.meltevia.integrate.callback.BannerAdCallback;
import com.meltevia.integrate.callback.BindAccCallBack;
import com.meltevia.integrate.callback.CheckPermissionCallBack;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameBindCallBack;
import com.meltevia.integrate.callback.GameCheckBindCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCheckCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameInviteCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GamePariseCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.GameProductsCallBack;
import com.meltevia.integrate.callback.GameQueryRegionCallback;
import com.meltevia.integrate.callback.GameShareCallBack;
import com.meltevia.integrate.callback.GameSubmitDataCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.GameTalkCallBack;
import com.meltevia.integrate.callback.GameTransCallback;
import com.meltevia.integrate.callback.MakeOrderCallBack;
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

/**
 * A single shared instance is reached through getInstance, and the private constructor stops any
 * other instance from being made, so every caller reads and writes the same slots. The annotation
 * silences every compiler warning for the whole class.
 */
@SuppressWarnings("all")
public class SDKListenerManager {
    /**
     * Each field holds at most one callback of its type. It starts as null and goes back to null
     * in clearAllListeners. Registering a second callback of the same type replaces the first
     * rather than adding to it.
     */
    private GameInitCallBack initCallBack;
    private GameLoginCallBack loginCallBack;
    private GameSwitchCallBack gameSwitchCallBack;
    private GameLogoutCallBack gameLogoutCallBack;
    private CheckPermissionCallBack checkPermissionCallBack;
    private AskPermissionCallBack askPermissionCallBack;
    private GameShareCallBack shareCallBack;
    private GameInviteCallBack inviteCallBack;
    private GamePariseCallBack pariseCallBack;
    private GameSubmitDataCallBack submitDataCallBack;
    private BindAccCallBack bindAccCallBack;
    private UnBindAccCallback unBindAccCallback;
    private GameBackPressedCallBack backPressedCallback;
    private OpenPersonalCenterCallback openPersonalCenterCallback;
    private OpenAchievementSystemCallback openAchievementSystemCallback;
    private OpenCustomerServiceCallback openCustomerServiceCallback;
    private OpenEvaluationSystemCallback openEvaluationSystemCallback;
    private RegisterPushCallBack registerPushCallBack;
    private VideoAdsCallBack videoAdsCallBack;
    private BannerAdCallback bannerAdCallback;
    private MakeOrderCallBack makeOrderCallBack;
    private ScreenShotCallBack screenShotCallBack;
    private VoiceCallback voiceCallback;
    private GameTransCallback gameTransCallback;
    private SavePhotoCallBack savePhotoCallBack;
    private GameTalkCallBack gameTalkCallBack;
    private GameProductsCallBack productsCallBack;
    private GamePayCallBack payCallBack;
    private GameCheckBindCallBack gameCheckBindCallBack;
    private GameBindCallBack gameBindCallBack;
    private GameQueryRegionCallback queryRegionCallback;
    private GameDeleteAccountCallBack deleteAccountCallBack;
    private GameDeleteAccountCheckCallBack gameDeleteAccountCheckCallBack;

    /**
     * Private and empty, so instances come only from Holder, and all fields start as null.
     */
    private SDKListenerManager() {
    }

    /**
     * The JVM loads Holder only when getInstance first touches it, so the instance is built
     * lazily. Class initialization guarantees it is built exactly once, even if several threads
     * call getInstance at the same time.
     */
    private static class Holder {
        private static final SDKListenerManager INSTANCE = new SDKListenerManager();
    }

    /**
     * Returns the same object on every call, and nothing here replaces it. Listeners are reset
     * through clearAllListeners, not by getting a new instance.
     */
    public static SDKListenerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null until setGameInitCallBack has been called with a non-null value, and again
     * after clearAllListeners, so callers must check before invoking it.
     */
    public GameInitCallBack getGameInitCallBack() {
        return initCallBack;
    }

    /**
     * Overwrites any earlier init callback without notice, and passing null unregisters it. The
     * other setters below follow the same overwrite rule.
     */
    public void setGameInitCallBack(GameInitCallBack initCallBack) {
        this.initCallBack = initCallBack;
    }

    public GameLoginCallBack getGameLoginCallBack() {
        return loginCallBack;
    }

    public void setGameLoginCallBack(GameLoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public GameSwitchCallBack getGameSwitchCallBack() {
        return gameSwitchCallBack;
    }

    public void setGameSwitchCallBack(GameSwitchCallBack gameSwitchCallBack) {
        this.gameSwitchCallBack = gameSwitchCallBack;
    }

    public GameLogoutCallBack getGameLogoutCallBack() {
        return gameLogoutCallBack;
    }

    public void setGameLogoutCallBack(GameLogoutCallBack gameLogoutCallBack) {
        this.gameLogoutCallBack = gameLogoutCallBack;
    }

    /**
     * The permission pair keeps two separate slots. A callback set through
     * setCheckPermissionCallBack is never returned by getAskPermissionCallBack, and the reverse
     * holds too.
     */
    public CheckPermissionCallBack getCheckPermissionCallBack() {
        return checkPermissionCallBack;
    }

    public void setCheckPermissionCallBack(CheckPermissionCallBack checkPermissionCallBack) {
        this.checkPermissionCallBack = checkPermissionCallBack;
    }

    public AskPermissionCallBack getAskPermissionCallBack() {
        return askPermissionCallBack;
    }

    public void setAskPermissionCallBack(AskPermissionCallBack askPermissionCallBack) {
        this.askPermissionCallBack = askPermissionCallBack;
    }

    /**
     * Writes the same field as setAdsVideoCallBack further down. The two setters are
     * interchangeable, and whichever runs last decides what getVideoAdsCallBack returns.
     */
    public void setVideoAdsCallBack(VideoAdsCallBack videoAdsCallBack) {
        this.videoAdsCallBack = videoAdsCallBack;
    }

    public SavePhotoCallBack getSavePhotoCallBack() {
        return savePhotoCallBack;
    }

    public void setSavePhotoCallBack(SavePhotoCallBack savePhotoCallBack) {
        this.savePhotoCallBack = savePhotoCallBack;
    }

    public ScreenShotCallBack getScreenShotCallBack() {
        return screenShotCallBack;
    }

    public void setScreenShotCallBack(ScreenShotCallBack screenShotCallBack) {
        this.screenShotCallBack = screenShotCallBack;
    }

    public MakeOrderCallBack getMakeOrderCallBack() {
        return makeOrderCallBack;
    }

    public void setMakeOrderCallBack(MakeOrderCallBack makeOrderCallBack) {
        this.makeOrderCallBack = makeOrderCallBack;
    }

    public RegisterPushCallBack getRegisterPushCallBack() {
        return registerPushCallBack;
    }

    public void setRegisterPushCallBack(RegisterPushCallBack registerPushCallBack) {
        this.registerPushCallBack = registerPushCallBack;
    }

    public GameBackPressedCallBack getBackPressedCallback() {
        return backPressedCallback;
    }

    public void setBackPressedCallback(GameBackPressedCallBack backPressedCallback) {
        this.backPressedCallback = backPressedCallback;
    }

    /**
     * The setter and getter names differ, setGameProductsCallback and getProductsCallBack, but
     * both work on productsCallBack.
     */
    public void setGameProductsCallback(GameProductsCallBack callBack) {
        this.productsCallBack = callBack;
    }

    public GameProductsCallBack getProductsCallBack() {
        return productsCallBack;
    }

    public GamePayCallBack getGamePayCallback() {
        return payCallBack;
    }

    public void setGamePayCallback(GamePayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public GameShareCallBack getGameShareCallBack() {
        return shareCallBack;
    }

    public void setGameShareCallBack(GameShareCallBack shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    public GameInviteCallBack getGameInviteCallBack() {
        return inviteCallBack;
    }

    public void setGameInviteCallBack(GameInviteCallBack inviteCallBack) {
        this.inviteCallBack = inviteCallBack;
    }

    public GamePariseCallBack getGamePariseCallBack() {
        return pariseCallBack;
    }

    public void setGamePariseCallBack(GamePariseCallBack pariseCallBack) {
        this.pariseCallBack = pariseCallBack;
    }

    public GameSubmitDataCallBack getSubmitDataCallBack() {
        return submitDataCallBack;
    }

    public void setSubmitDataCallBack(GameSubmitDataCallBack submitDataCallBack) {
        this.submitDataCallBack = submitDataCallBack;
    }

    /**
     * Bind account and unbind account use separate slots, and both are apart from gameBindCallBack
     * and gameCheckBindCallBack. A callback registered in one of these is never returned by
     * another.
     */
    public BindAccCallBack getBindAccCallBack() {
        return bindAccCallBack;
    }

    public void setBindAccCallBack(BindAccCallBack bindAccCallBack) {
        this.bindAccCallBack = bindAccCallBack;
    }

    public UnBindAccCallback getUnBindAccCallback() {
        return unBindAccCallback;
    }

    public void setUnBindAccCallback(UnBindAccCallback unBindAccCallback) {
        this.unBindAccCallback = unBindAccCallback;
    }

    public OpenPersonalCenterCallback getOpenPersonalCenterCallback() {
        return openPersonalCenterCallback;
    }

    public void setOpenPersonalCenterCallback(OpenPersonalCenterCallback openPersonalCenterCallback) {
        this.openPersonalCenterCallback = openPersonalCenterCallback;
    }

    public OpenAchievementSystemCallback getOpenAchievementSystemCallback() {
        return openAchievementSystemCallback;
    }

    public void setOpenAchievementSystemCallback(OpenAchievementSystemCallback openAchievementSystemCallback) {
        this.openAchievementSystemCallback = openAchievementSystemCallback;
    }

    public OpenCustomerServiceCallback getOpenCustomerServiceCallback() {
        return openCustomerServiceCallback;
    }

    public void setOpenCustomerServiceCallback(OpenCustomerServiceCallback openCustomerServiceCallback) {
        this.openCustomerServiceCallback = openCustomerServiceCallback;
    }

    public OpenEvaluationSystemCallback getOpenEvaluationSystemCallback() {
        return openEvaluationSystemCallback;
    }

    public void setOpenEvaluationSystemCallback(OpenEvaluationSystemCallback openEvaluationSystemCallback) {
        this.openEvaluationSystemCallback = openEvaluationSystemCallback;
    }

    public VoiceCallback getVoiceCallback() {
        return voiceCallback;
    }

    public void setVoiceCallback(VoiceCallback voiceCallback) {
        this.voiceCallback = voiceCallback;
    }

    /**
     * For example, after setVideoAdsCallBack(a) and then setAdsVideoCallBack(b),
     * getVideoAdsCallBack returns b.
     */
    public void setAdsVideoCallBack(VideoAdsCallBack videoCallBack) {
        this.videoAdsCallBack = videoCallBack;
    }

    public VideoAdsCallBack getVideoAdsCallBack() {
        return videoAdsCallBack;
    }

    public BannerAdCallback getBannerAdCallback() {
        return bannerAdCallback;
    }

    public void setBannerAdCallback(BannerAdCallback bannerAdCallback) {
        this.bannerAdCallback = bannerAdCallback;
    }

    public GameTalkCallBack getGameTalkCallBack() {
        return gameTalkCallBack;
    }

    public void setGameTalkCallBack(GameTalkCallBack gameTalkCallBack) {
        this.gameTalkCallBack = gameTalkCallBack;
    }

    public GameTransCallback getGameTransCallback() {
        return gameTransCallback;
    }

    public void setGameTransCallback(GameTransCallback gameTransCallback) {
        this.gameTransCallback = gameTransCallback;

    }

    /**
     * Stores into gameCheckBindCallBack, which getGameCheckBindCallBack reads back. It is
     * independent of the bind slot set by setGameBindCallBack.
     */
    public void setCheckBindCallBack(GameCheckBindCallBack callBack) {
        gameCheckBindCallBack = callBack;
    }

    public GameCheckBindCallBack getGameCheckBindCallBack() {
        return gameCheckBindCallBack;
    }

    public void setGameBindCallBack(GameBindCallBack gameBindCallBack) {
        this.gameBindCallBack = gameBindCallBack;
    }

    public GameBindCallBack getGameBindCallBack() {
        return gameBindCallBack;
    }

    public void setQueryRegionCallback(GameQueryRegionCallback queryRegionCallback) {
        this.queryRegionCallback = queryRegionCallback;
    }

    public GameQueryRegionCallback getQueryRegionCallback() {
        return queryRegionCallback;
    }

    /**
     * Fills the slot read by getGameDeleteAccountCallBack. The delete-account check callback has
     * its own slot, so setting one leaves the other unchanged.
     */
    public void setGameDeleteAccountCallback(GameDeleteAccountCallBack deleteCallback) {
        this.deleteAccountCallBack = deleteCallback;
    }

    public GameDeleteAccountCallBack getGameDeleteAccountCallBack() {
        return deleteAccountCallBack;
    }

    public void setGameDeleteAccountCheckCallBack(GameDeleteAccountCheckCallBack gameDeleteAccountCheckCallBack) {
        this.gameDeleteAccountCheckCallBack = gameDeleteAccountCheckCallBack;
    }

    public GameDeleteAccountCheckCallBack getGameDeleteAccountCheckCallBack() {
        return gameDeleteAccountCheckCallBack;
    }

    /**
     * Resets all thirty-three callback slots to null, so every getter returns null afterwards
     * until its setter is called again. The instance itself stays, so code holding the result of
     * getInstance keeps working. A callback a caller fetched before this runs is not affected,
     * since only the stored references are dropped.
     */
    public void clearAllListeners(){
        initCallBack = null;
        loginCallBack = null;
        gameSwitchCallBack = null;
        gameLogoutCallBack = null;
        shareCallBack = null;
        pariseCallBack = null;
        inviteCallBack = null;
        productsCallBack = null;
        payCallBack = null;
        submitDataCallBack = null;
        bindAccCallBack = null;
        unBindAccCallback = null;
        backPressedCallback = null;
        openPersonalCenterCallback = null;
        openAchievementSystemCallback = null;
        openCustomerServiceCallback = null;
        openEvaluationSystemCallback = null;
        registerPushCallBack = null;
        makeOrderCallBack = null;
        screenShotCallBack = null;
        voiceCallback = null;
        videoAdsCallBack = null;
        bannerAdCallback = null;
        savePhotoCallBack = null;
        // The assignments are independent of each other, so their order does not matter. A field
        // added to the class needs a matching line here, or it will survive a clear.
        askPermissionCallBack = null;
        checkPermissionCallBack = null;
        gameTalkCallBack = null;
        gameCheckBindCallBack = null;
        gameBindCallBack = null;
        gameTransCallback = null;
        queryRegionCallback = null;
        deleteAccountCallBack = null;
        gameDeleteAccountCheckCallBack = null;
    }
}
