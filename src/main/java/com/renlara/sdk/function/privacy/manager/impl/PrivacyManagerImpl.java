/*
 * Decides whether the privacy policy step is complete and reports the answer through a
 * ResultCallback<Boolean>. checkPrivacy answers true at once when consent is already recorded or
 * no policy URL is given. Otherwise it shows a PrivacyDialog, whose agree and refuse callbacks
 * settle the result. Each true path goes through setPrivacyState, which sets an in-memory flag,
 * persists a shared-preference key and calls PrivacyUtils.onPrivacyAgreed. getPrivacyState is true
 * when either of the two flags is set, and one shared instance is served through a lazily loaded
 * holder class.
 */
package com.renlara.sdk.function.privacy.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.callback.ResultCallback;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.common.util.SpUtils;
import com.renlara.sdk.function.privacy.callback.PrivacyCallback;
import com.renlara.sdk.function.privacy.dialog.PrivacyDialog;
import com.renlara.sdk.function.privacy.manager.PrivacyManager;
import com.renlara.sdk.utils.Util;

/**
 * SDK隐私政策管理类的实现类
 * @description: SDK隐私政策管理类的实现类，实现PrivacyManager
 */
public class PrivacyManagerImpl implements PrivacyManager {
    public static PrivacyManagerImpl getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this nested class, and JVM
     * class initialization runs that creation only once.
     */
    private static class SingletonHolder{
        private final static PrivacyManagerImpl INSTANCE = new PrivacyManagerImpl();
    }


    /**
     * 当前是否已显示过隐私政策信息
     */
    private boolean isShowPrivacy;

    @Override
    public void checkPrivacy(Activity activity, String privacyUrl, ResultCallback<Boolean> booleanResultCallback) {
        if (getPrivacyState()) {
            // 已经确认过隐私政策，则直接回调true
            setPrivacyState();
            booleanResultCallback.onComplete(new Result<>(true));
        } else {
            if (TextUtils.isEmpty(privacyUrl)) {
                // 隐私政策地址为空，直接回调true
                setPrivacyState();
                booleanResultCallback.onComplete(new Result<>(true));
            } else {
                new PrivacyDialog(activity, new PrivacyCallback() {
                    @Override
                    public void onPrivacyAgreed() {
                        setPrivacyState();
                        booleanResultCallback.onComplete(new Result<>(true));
                    }

                    @Override
                    public void onPrivacyRefused() {
                        booleanResultCallback.onComplete(new Result<>(false));
                        // The caller receives false before Util.finishApp() runs.
                        Util.finishApp();
                    }
                }).show();
            }
        }
    }

    @Override
    public boolean getPrivacyState() {
        // 当前已显示过隐私政策或用户已经同意了隐私政策，则为true，反之返回false
        return isShowPrivacy || SpUtils.getBoolean("is_privacy_policy_state");
    }

    @Override
    public void setPrivacyState() {
        isShowPrivacy = true;
        SpUtils.putBoolean("is_privacy_policy_state", true);
        PrivacyUtils.onPrivacyAgreed();
    }
}
