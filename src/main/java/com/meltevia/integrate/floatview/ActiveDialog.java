/*
 * Dialog built in code that collects an activation code and a captcha answer. It sends them, with
 * the login result's user ID, to ActivationCodeHelper and reports the outcome through an optional
 * IShowActiveDialogCallback. A captcha is fetched when the dialog is built and again after each
 * failed activation. The dialog never dismisses itself, so closing it is up to the callback
 * holder.
 */
package com.meltevia.integrate.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.helper.ActivationCodeHelper;
import com.renlara.sdk.common.callback.InnerCallback;

/**
 * Asks for an activation code (and the captcha fetched for the account) when the server requires
 * activation before login; type 0 and 1 are the server's two activation answers.
 */
public class ActiveDialog extends Dialog {
    private final LoginResult loginResult;
    private final TextView captchaView;
    private final TextView tipsView;
    private IShowActiveDialogCallback showActiveDialogCallback;

    public ActiveDialog(Activity activity, int type, LoginResult loginResult) {
        super(activity);
        this.loginResult = loginResult;
        // Not cancelable, so back or an outside tap cannot close it; the close button only
        // notifies the callback, and dismissal is left to whoever handles close().
        setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText codeEdit = new EditText(activity);
        codeEdit.setHint("激活码");
        EditText captchaEdit = new EditText(activity);
        captchaEdit.setHint("验证码");
        captchaView = new TextView(activity);
        tipsView = new TextView(activity);
        Button confirm = new Button(activity);
        confirm.setText("激活");
        Button close = new Button(activity);
        close.setText("关闭");
        root.addView(codeEdit);
        root.addView(captchaView);
        root.addView(captchaEdit);
        root.addView(tipsView);
        root.addView(confirm);
        root.addView(close);
        setContentView(root);

        // The fields are read at click time, so each tap sends what is typed at that moment.
        confirm.setOnClickListener(v -> ActivationCodeHelper.getInstance().active(loginResult.getUserId(),
                codeEdit.getText().toString(), captchaEdit.getText().toString(), new InnerCallback<Void>() {
                    @Override
                    public void onSucceed(Void data) {
                        // The callback is set after construction, so a result that arrives before
                        // setShowActiveDialogCallback is simply not reported.
                        if (showActiveDialogCallback != null) {
                            showActiveDialogCallback.success();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        tipsView.setText(msg);
                        // The failure text is shown and a new captcha is fetched before fail()
                        // runs, so the user retries against a fresh captcha.
                        loadCaptcha();
                        if (showActiveDialogCallback != null) {
                            showActiveDialogCallback.fail();
                        }
                    }
                }));
        close.setOnClickListener(v -> {
            if (showActiveDialogCallback != null) {
                showActiveDialogCallback.close();
            }
        });
        // This runs last, so captchaView and tipsView already exist when the captcha callback
        // writes to them.
        loadCaptcha();
    }

    private void loadCaptcha() {
        ActivationCodeHelper.getInstance().getCaptcha(loginResult.getUserId(), new InnerCallback<String>() {
            @Override
            public void onSucceed(String captcha) {
                captchaView.setText(captcha);
            }

            @Override
            public void onFailed(int code, String msg) {
                // Captcha errors only appear in the tips line and never reach the dialog callback.
                tipsView.setText(msg);
            }
        });
    }

    public void setShowActiveDialogCallback(IShowActiveDialogCallback callback) {
        this.showActiveDialogCallback = callback;
    }

    public interface IShowActiveDialogCallback {
        void success();

        void fail();

        void close();
    }
}
