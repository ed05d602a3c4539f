/*
 * Wraps one SDKDialog, created lazily for an activity, and forwards show, removeView,
 * jumpToActivity and isShowing to it. After dismiss() or close() clears the field, every
 * forwarding method does nothing and isShowing returns false until createActivity builds a new
 * dialog.
 */
package com.renlara.sdk.ui.base;

import android.app.Activity;

import com.renlara.sdk.ui.dialog.SDKDialog;

/**
 * sdk显示图层管理器
 * @description sdk显示图层管理器
 */
public class SDKDialogManager {

    private SDKDialog dialog;

    public SDKDialogManager(Activity activity) {
        createActivity(activity);
    }

    /**
     * 创建activity
     * @param activity activity
     */
    public void createActivity(Activity activity) {
        // An existing dialog is kept, so a second call with another activity has no effect until
        // close() runs.
        if (dialog == null) {
            dialog = new SDKDialog(activity);
        }

    }

    /**
     * 弹出图层，指定bag
     * @param view 布局
     */
    public void show(SDKDialogContent view) {

        if (dialog == null) {
            return;
        }

        dialog.addView(view);
        dialog.show();
    }

    /**
     * 移除布局fragment
     */
    public void removeView() {

        if (dialog == null) {
            return;
        }

        dialog.removeView();
    }

    /**
     * 关闭图层显示
     */
    public void dismiss() {
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
        // Dropping the reference after dismissing lets the next createActivity call build a fresh
        // dialog.
        close();
    }

    /**
     * 判断图层是否显示
     * @return false dialog没显示， true dialog显示
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 关闭图层
     */
    public void close() {
        dialog = null;
    }

    /**
     * 跳转指定类名
     * @param view 需要跳入的view
     */
    public void jumpToActivity(SDKDialogContent view) {

        if (dialog == null) {
            return;
        }

        dialog.jumpToActivity(view);
    }
}
