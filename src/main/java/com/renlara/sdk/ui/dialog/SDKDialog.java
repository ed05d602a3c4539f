/*
 * Hosts one SDKDialogContent at a time inside a full-screen RelativeLayout. Contents are swapped
 * by playing an exit animation, then removing or replacing the current view once the animation's
 * length has passed. startAnimation decides both which animation plays and how long the Handler
 * waits, so removeView and jumpToActivity depend on its returned delay. The owning Activity
 * receives forwarded touch events and, when it implements the listener interfaces, the show and
 * dismiss callbacks. dismiss drops every pending swap.
 */
package com.renlara.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.ui.base.SDKDialogContent;

public class SDKDialog extends Dialog {
    /**
     * Bound to the looper of the thread that builds the dialog, so delayed content swaps run on
     * that thread.
     */
    protected Handler handler;
    private RelativeLayout layout;
    protected Activity activity;
    private SDKDialogContent sdkDialogContent;

    public SDKDialog(Activity act) {
        super(act, ResourceUtils.getStyleId("DialogTheme"));
        this.handler = new Handler(Looper.myLooper());
        setCancelable(false);
        this.activity = act;
        // The activity serves as a listener only when it implements the matching interface.
        // Otherwise no listener is set.
        if (this.activity instanceof DialogInterface.OnShowListener) {
            setOnShowListener((DialogInterface.OnShowListener) this.activity);
        }
        if (this.activity instanceof DialogInterface.OnDismissListener) {
            setOnDismissListener((DialogInterface.OnDismissListener) this.activity);
        }
        addBackView();
    }

    private void addBackView() {
        this.layout = new RelativeLayout(this.activity);
        this.layout.setGravity(17);
        this.layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setContentView(this.layout);
    }

    /**
     * The content's onCreate runs only after its view is attached to the layout. The new reference
     * replaces the old one, but the old view stays in the layout unless it was removed first, as
     * jumpToActivity does.
     */
    public void addView(SDKDialogContent content) {
        this.sdkDialogContent = content;
        this.layout.addView(content.getView());
        content.onCreate(content.getView());
    }

    public void removeView() {
        // Waits for the exit animation before removing the view: 500 ms when one plays, 0 when
        // none does.
        int delay = startAnimation("view_exit_anim");
        this.handler.postDelayed(new Runnable() {
            public void run() {
                SDKDialog.this.layout.removeView(SDKDialog.this.sdkDialogContent.getView());
                SDKDialog.this.handler.removeCallbacks(this);
            }
        }, delay);
    }

    /**
     * 播放动画，返回动画时长（毫秒），未播放时返回0
     */
    public int startAnimation(String name) {
        // With no content there is no animation setting to read, so nothing plays and no delay is
        // needed.
        if (this.sdkDialogContent == null) {
            return 0;
        }
        int animation = this.sdkDialogContent.getActivityAnimation();
        // The values 0 and -3 both use the named anim resource, -1 plays nothing, and any other
        // value is taken as an anim resource id. For example, -1 makes removeView remove the view
        // at once.
        if (animation == 0 || animation == -3) {
            this.layout.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceUtils.getAnimId(getContext(), name)));
            // 500 is the assumed length of every animation, and callers delay by this value rather
            // than by the animation's own duration.
            return 500;
        } else if (animation == -1) {
            return 0;
        } else {
            this.layout.startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
            return 500;
        }
    }

    public void jumpToActivity(final SDKDialogContent content) {
        int delay = startAnimation("view_exit_anim");
        this.handler.postDelayed(new Runnable() {
            public void run() {
                // The old content is removed before the new one is added, so only one content view
                // is in the layout when the enter animation starts.
                SDKDialog.this.layout.removeView(SDKDialog.this.sdkDialogContent.getView());
                SDKDialog.this.addView(content);
                SDKDialog.this.startAnimation("view_enter_anim");
                SDKDialog.this.handler.removeCallbacks(this);
            }
        }, delay);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN, so the keyboard hides once at the start of each gesture. The
        // event then goes on to the activity as well.
        if (event.getAction() == 0) {
            hideSoftKeyBoard();
        }
        this.activity.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void show() {
        if (this.activity == null) {
            return;
        }
        Window window = getWindow();
        if (null == window) {
            return;
        }
        //窗口全屏，隐藏导航栏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The enter animation runs on the layout once the window is visible, and does nothing when
        // no content has been added.
        startAnimation("view_enter_anim");
    }

    public void dismiss() {
        if (this.activity == null) {
            return;
        }
        super.dismiss();
        if (this.sdkDialogContent != null) {
            this.layout.removeView(this.sdkDialogContent.getView());
        }
        // Cancels pending delayed swaps so they cannot touch the layout after the dialog is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    private void hideSoftKeyBoard() {
        View localView = this.activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        // With no focused view in the activity there is no window token to hide the keyboard from,
        // so nothing happens.
        if (localView != null) {
            imm.hideSoftInputFromWindow(localView.getWindowToken(), 2);
        }
    }
}
