/*
 * Loading dialog using the DialogTheme style; it is not cancelable, so back and outside taps leave
 * it up until code calls dismiss().
 */
package com.renlara.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renlara.sdk.common.util.ResourceUtils;

/**
 * 请求时显示的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "DialogTheme"));
        setContentView(ResourceUtils.getLayoutId(context, "cg_dialog_loading"));
        setCancelable(false);
    }
}
