/*
 * Shows a full-screen agreement prompt that cannot be cancelled and whose message text carries two
 * clickable ranges, one for the user agreement and one for the privacy protocol. onCreate inflates
 * the layout, wires the cancel and confirm buttons, then turns the message into links. Every user
 * action is reported through DialogListener. A button tap first dismisses the dialog and then
 * calls the listener. A link tap passes a resource title plus a URL from AgreementUtil and leaves
 * the dialog open.
 */
package com.renlara.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.utils.AgreementUtil;
import com.renlara.sdk.utils.OnMultiTouchListener;
import com.renlara.sdk.utils.Util;

/**
 * sdk协议弹窗
 */
public class AgreementDialog extends Dialog {

    /**
     * Receives every button and link event and is called on each tap, so it must be non-null
     * before the user can touch the dialog.
     */
    private final DialogListener dialogListener;

    public AgreementDialog(@NonNull Context context, DialogListener dialogListener) {
        super(context, ResourceUtils.getStyleId("DialogTheme"));
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close it, so the user can only leave through the
        // two buttons.
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId(getContext(), "cg_dialog_silence_login_agreement"));
        initView();
        setUserAgreementClick();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (null == window) {
            return;
        }

        //窗口全屏，隐藏导航栏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The window is shown non-focusable so it doesn't take focus while the system bars are
        // being hidden. The flag is cleared afterwards so the dialog can take focus again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        // Hidden bars can be brought back briefly by a swipe and then hide again on their own.
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void initView() {
        Button btn_cancel = findViewById(ResourceUtils.getId(getContext(), "btn_cancel"));
        btn_cancel.setOnTouchListener(new OnMultiTouchListener() {
            @Override
            public void onTouchClick(View view) {
                // The dialog closes before the listener runs, in the same order as for the confirm
                // button.
                AgreementDialog.this.dismiss();
                dialogListener.btnCancel();
            }
        });
        Button btn_confirm = findViewById(ResourceUtils.getId(getContext(), "btn_confirm"));
        btn_confirm.setOnTouchListener(new OnMultiTouchListener() {
            @Override
            public void onTouchClick(View view) {
                AgreementDialog.this.dismiss();
                dialogListener.btnConfirm();
            }
        });
    }

    private void setUserAgreementClick() {
        TextView tvAlreadyRead = findViewById(ResourceUtils.getId(getContext(), "tv_message"));
        CharSequence charSequence = tvAlreadyRead.getText();
        SpannableString spannableString = new SpannableString(charSequence);

        // colorId feeds the ForegroundColorSpan, while both clickable spans draw with colorPrivacy
        // through updateDrawState.
        int colorId = Util.getColor(getContext(), ResourceUtils.getColorId("cg_color_agreement"));
        int colorPrivacy = Util.getColor(getContext(), ResourceUtils.getColorId("cg_color_agreement_privacy"));
        ForegroundColorSpan span = new ForegroundColorSpan(colorId);


        //设置用户协议点击事件
        ClickableSpan clickUser = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getContext().getResources().getString(ResourceUtils.getStringId("txt_game_user_agreement"));
                dialogListener.onUserAgreementClick(title, AgreementUtil.INSTANCE.getUserClauseUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with the colorPrivacy color and no underline.
                ds.setColor(colorPrivacy);
                ds.setUnderlineText(false);
            }
        };
        // Offsets are half-open character indices into the layout's message text, so this range
        // covers characters 17 to 22. The text must be at least 30 characters long for both ranges
        // or setSpan throws IndexOutOfBoundsException, and the offsets must follow any change in
        // that string's wording.
        spannableString.setSpan(clickUser, 17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span, 17, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        //设置《隐私协议》点击事件
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getContext().getResources().getString(ResourceUtils.getStringId("txt_game_privacy_agreement"));
                // Both links go through the same listener method, and only the title and URL tell
                // them apart.
                dialogListener.onUserAgreementClick(title, AgreementUtil.INSTANCE.getPrivacyProtocolUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(colorPrivacy);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickPrivacy, 24, 30, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span, 24, 30, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvAlreadyRead.setText(spannableString);
        // Without LinkMovementMethod the TextView doesn't route taps to ClickableSpan.onClick, and
        // the links would not respond.
        tvAlreadyRead.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * btnCancel and btnConfirm run after the dialog has dismissed itself, while
     * onUserAgreementClick runs with the dialog still showing.
     */
    public interface DialogListener {
        void btnCancel();

        void btnConfirm();

        void onUserAgreementClick(String title, String url);
    }
}
