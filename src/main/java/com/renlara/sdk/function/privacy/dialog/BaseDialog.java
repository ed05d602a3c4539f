/*
 * A base for SDK dialogs tied to a host Activity. onCreate inflates the layout named by
 * getLayoutName and makes the dialog non-cancelable. It then applies the window attributes,
 * animation and full-screen settings, and finally calls init so subclasses can wire up their
 * views. Views and styles are found by resource name through ResourceUtils. show and dismiss log
 * any Throwable instead of passing it to the caller.
 */
package com.renlara.sdk.function.privacy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.common.util.ScreenUtils;
import com.renlara.sdk.utils.OrientationUtil;

public class BaseDialog<T> extends Dialog {

    protected final Activity activity;

    public BaseDialog(Activity context) {
        // The "DialogTheme" style is looked up by name at run time.
        this(context, ResourceUtils.getStyleId("DialogTheme"));
    }

    public BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must override getLayoutName; the default returns null, which is passed
        // straight to ResourceUtils.getLayoutId.
        setContentView(ResourceUtils.getLayoutId(getLayoutName()));
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // By default this re-applies the window's own params; subclasses can override
            // getAttributes to change them before they take effect.
            WindowManager.LayoutParams layoutParams = getAttributes();
            if (layoutParams != null) {
                window.setAttributes(layoutParams);
            }
            window.setWindowAnimations(getWindowAnimations());
            ScreenUtils.fullScreen(window);
            ScreenUtils.focusNotAle(window);
        }
        // init runs after setContentView, so view lookups inside it find the inflated layout.
        init();
    }

    protected int getWindowAnimations() {
        return ResourceUtils.getStyleId("R7DialogAnimation");
    }

    protected WindowManager.LayoutParams getAttributes() {
        Window window = getWindow();
        if (window != null) {
            return window.getAttributes();
        }
        return null;
    }

    protected String getLayoutName() {
        return null;
    }

    public int fragmentLayout() {
        return 0;
    }

    protected void init() {

    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getView(String id) {
        // This is an unchecked cast: asking for the wrong view type throws ClassCastException
        // where the result is assigned.
        return (V) findViewById(ResourceUtils.getId(id));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(String idName) {
        return (V) findViewById(ResourceUtils.getId(idName));
    }

    protected void setOnClickListener(String id,
                                      View.OnClickListener onClickListener) {
        // If the id is not in the layout, findViewById returns null and this line throws
        // NullPointerException.
        getView(id).setOnClickListener(onClickListener);
    }

    @Override
    public void show() {
        // super.show comes first so the window exists before clearFocusNotAle is applied to it.
        super.show();
        try {
            Window window = getWindow();
            if (window != null) {
                OrientationUtil.INSTANCE.clearFocusNotAle(window);
            }
        } catch (Throwable tr) {
            LogUtils.e(tr.toString());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Any Throwable from super.dismiss is logged instead of reaching the caller.
            super.dismiss();
        } catch (Throwable tr) {
            LogUtils.e(tr.toString());
        }
    }
}
