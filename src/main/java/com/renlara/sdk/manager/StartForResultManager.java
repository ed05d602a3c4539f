/*
 * Launches an activity for a result through chained calls. from() binds a headless
 * StartCallbackFragment to the host activity, to() and bundle() set the target class and extras,
 * and startForResult() builds the Intent and hands it, with the callback, to that fragment. The
 * fragment is looked up by the TAG string in the activity's FragmentManager, so builders on the
 * same activity reuse one fragment. get() returns a new builder on each call, so settings made for
 * one request do not carry into another.
 */
package com.renlara.sdk.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * 跳转管理器
 */
public class StartForResultManager {
    private static final String TAG = StartForResultManager.class.getSimpleName();
    private StartCallbackFragment mStartCallbackFragment;
    /**
     * 目标页面
     */
    private Class<?> mTargetClass;
    /**
     * 数据
     */
    private Bundle mDataBundle;

    public static StartForResultManager get() {
        return new StartForResultManager();
    }

    private StartForResultManager() {

    }

    /**
     * 跳转activity
     *
     * @param activity activity
     * @return StartForResultManager
     */
    public StartForResultManager from(Activity activity) {
        mStartCallbackFragment = crateStartCallbackFragment(activity);
        return this;
    }

    /**
     * 跳转fragment
     *
     * @param fragment fragment
     * @return StartForResultManager
     */
    public StartForResultManager from(Fragment fragment) {
        Activity activity = fragment.getActivity();
        from(activity);
        return this;
    }

    /**
     * 设置目标页面
     *
     * @param targetClass 类
     * @return StartForResultManager
     */
    public StartForResultManager to(Class<?> targetClass) {
        mTargetClass = targetClass;
        return this;
    }

    /**
     * 设置跳转携带数据
     *
     * @param bundle 数据
     * @return StartForResultManager
     */
    public StartForResultManager bundle(Bundle bundle) {
        // Copies the bundle, so changes the caller makes to it afterwards do not reach the Intent.
        mDataBundle = new Bundle(bundle);
        return this;
    }

    /**
     * 跳转方式
     *
     * @param callback 跳转回调
     */
    public void startForResult(CallbackAdapter callback) {
        // Three preconditions are checked in order: from() was called, its fragment is still
        // attached to an activity, and to() was called. Each failure throws NullPointerException.
        if (mStartCallbackFragment == null) {
            throw new NullPointerException("From activity is null , forget from() ?");
        }
        Activity activity = mStartCallbackFragment.getActivity();
        if (activity == null) {
            throw new NullPointerException("Surprise , something is error , perhaps this is love");
        }
        if (mTargetClass == null) {
            throw new NullPointerException("mTargetClass is null , forget to() ?");
        }
        Intent intent = new Intent(activity, mTargetClass);
        if (mDataBundle != null) {
            intent.putExtras(mDataBundle);
        }

        // The callback's hashCode serves as the request code, so launches made with the same
        // callback object share one code.
        fragmentStartForResult(intent, callback.hashCode(), callback);
    }

    private StartCallbackFragment crateStartCallbackFragment(Activity activity) {
        StartCallbackFragment resultFragment = findStartCallbackFragment(activity);
        if (resultFragment == null) {
            resultFragment = new StartCallbackFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. executePendingTransactions runs it at once, so the fragment is attached
            // now and findFragmentByTag finds it on the next call.
            fragmentManager.beginTransaction().add(resultFragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return resultFragment;
    }

    private StartCallbackFragment findStartCallbackFragment(Activity activity) {
        return (StartCallbackFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    private void fragmentStartForResult(Intent intent, int requestCode, CallbackAdapter callback) {
        mStartCallbackFragment.startForResult(intent, requestCode, callback);
    }

    /**
     * 生成startForResult Callback 接口
     * 适配器模式 ,结果回调的时候 可以自由选择需要的结果
     */
    public static class CallbackAdapter implements Callback {
        /**
         * Empty default, so a caller can subclass the adapter and override this method only when
         * it needs the result.
         */
        @Override
        public void onActivityResult(int resultCode, Intent data) {

        }
    }

    /**
     * startForResult Callback
     */
    private interface Callback {
        /**
         * startForResult callback
         *
         * @param resultCode 操作结果
         * @param data       数据
         */
        void onActivityResult(int resultCode, Intent data);
    }
}
