/*
 * Shows a full-screen tips dialog built from a TipsDialogBuilder, with a title, a message and up
 * to two buttons, each shown only when its text is non-empty. The type picks one of two layouts,
 * and onCreate fills the chosen layout from the builder's fields. A positive showTime turns the
 * confirm button into a countdown driven by the nested TimerTask. Its static Timer ticks every
 * second on a background thread and posts each tick to the button's UI thread, auto-confirming at
 * zero. Starting a new countdown cancels any earlier one, because this timer state is shared by
 * every dialog.
 */
package com.renlara.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.utils.OnMultiTouchListener;
import com.renlara.sdk.utils.Util;

import java.util.Timer;

/**
 * 提示字弹窗
 */
public class TipsDialog extends Dialog {
    public static int TYPE0 = 0;
    public static int TYPE1 = 1;

    private final int type;
    /**
     * Used for view and string lookups, and also passed to Dialog as its context.
     */
    private final Context context;
    private final TipsDialogBuilder builder;

    public TipsDialog(Context context, TipsDialogBuilder builder) {
        this(TYPE0, context, builder);
    }

    public TipsDialog(int type, Context context, TipsDialogBuilder builder) {
        super(context, ResourceUtils.getStyleId("DialogTheme"));
        this.type = type;
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TYPE1 selects cg_dialog_tips1, and any other type value, TYPE0 included, falls back to
        // cg_dialog_tips.
        String action = (type != TYPE1) ? "cg_dialog_tips" : "cg_dialog_tips1";
        setContentView(ResourceUtils.getLayoutId(getContext(), action));
        initView();
    }

    @Override
    public void show() {
        // Outside touches don't close the dialog. setCancelable is left untouched, so the back key
        // can still cancel it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (null == window) {
            return;
        }

        //窗口全屏，隐藏导航栏
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Same sequence as the other full-screen dialogs: show the window non-focusable, hide the
        // system bars, then restore focusability.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void initView() {
        //标题
        if (!Util.isEmpty(builder.title)) {
            TextView tvTitle = findViewById(ResourceUtils.getId(context, "tv_title"));
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(builder.title);
        }
        //内容
        if (!Util.isEmpty(builder.message)) {
            TextView tvMessage = findViewById(ResourceUtils.getId(context, "tv_describe"));
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(builder.message);
        }

        View divide_line = findViewById(ResourceUtils.getId("divide_line"));

        // The divider only separates two buttons, so it is visible only when both the cancel and
        // confirm texts are set.
        if (Util.isEmpty(builder.cancelStr) || Util.isEmpty(builder.confirmStr)) {
            divide_line.setVisibility(View.GONE);
        } else {
            divide_line.setVisibility(View.VISIBLE);
        }


        //取消按钮
        Button btn_cancel = findViewById(ResourceUtils.getId(context, "btn_cancel"));
        if (!Util.isEmpty(builder.cancelStr)) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(builder.cancelStr);
            btn_cancel.setOnTouchListener(new OnMultiTouchListener() {
                @Override
                public void onTouchClick(View view) {
                    TipsDialog.this.dismiss();
                    // A button with text but no listener still closes the dialog when tapped.
                    if (null != builder.cancelListener) {
                        builder.cancelListener.btnCancel();
                    }
                }
            });
        } else {
            btn_cancel.setVisibility(View.GONE);
        }

        //确定按钮
        Button btn_confirm = findViewById(ResourceUtils.getId(context, "btn_confirm"));
        if (!Util.isEmpty(builder.confirmStr)) {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_confirm.setOnTouchListener(new OnMultiTouchListener() {
                @Override
                public void onTouchClick(View view) {
                    TipsDialog.this.dismiss();
                    if (null != builder.confirmListener) {
                        builder.confirmListener.btnConfirm();
                    }
                }
            });

            // With a countdown running, confirmStr is never shown. The button instead reads the
            // txt_i_known string followed by the seconds left in parentheses.
            if (builder.showTime > 0) {
                TimerTask.cutDownTimer(builder.showTime, btn_confirm, new TimerTask.TimerCut() {
                    @Override
                    public void onCut(int time) {
                        LogUtils.e(String.valueOf(time));
                        btn_confirm.setText(ResourceUtils.getString(context, "txt_i_known") + "(" + time + ")");
                    }

                    @Override
                    public void onFinish() {
                        // Reaching zero behaves like a confirm tap: the dialog dismisses, then the
                        // confirm listener is notified.
                        TipsDialog.this.dismiss();
                        if (null != builder.confirmListener) {
                            builder.confirmListener.btnConfirm();
                        }
                    }
                });
            } else {
                btn_confirm.setText(builder.confirmStr);
            }
        } else {
            btn_confirm.setVisibility(View.GONE);
        }

    }

    public interface DialogCancelListener {
        void btnCancel();
    }

    public interface DialogConfirmListener {
        void btnConfirm();
    }


    /**
     * Collects the dialog's contents. TipsDialog reads these package-private fields directly in
     * initView rather than copying them when it is built.
     */
    public static class TipsDialogBuilder {
        private final Context context;
        String title;
        String message;
        String cancelStr, confirmStr;
        DialogCancelListener cancelListener;
        DialogConfirmListener confirmListener;

        /**
         * The default of -1, or any value not above 0, means the confirm button shows confirmStr
         * and has no countdown.
         */
        int showTime = -1;

        public TipsDialogBuilder(Context context) {
            this.context = context;
        }

        public TipsDialogBuilder setTitle(String message) {
            this.title = message;
            return this;
        }

        public TipsDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public TipsDialogBuilder setCancel(String text, DialogCancelListener listener) {
            this.cancelStr = text;
            this.cancelListener = listener;
            return this;
        }

        public TipsDialogBuilder setConfirm(String text, DialogConfirmListener listener) {
            this.confirmStr = text;
            this.confirmListener = listener;
            return this;
        }

        public TipsDialogBuilder setShowTime(int showTime) {
            this.showTime = showTime;
            return this;
        }

        /**
         * Uses TYPE0 and so the default cg_dialog_tips layout.
         */
        public TipsDialog builder() {
            return new TipsDialog(context, this);
        }

        public TipsDialog builder(int type) {
            return new TipsDialog(type, context, this);
        }
    }

    /**
     * 倒计时类
     */
    static class TimerTask {

        /**
         * Static, so only one countdown exists across all TipsDialog instances.
         */
        private static int allTime;
        //定时器
        private static Timer timer;


        private TimerTask() {
        }

        interface TimerCut {
            void onCut(int time);

            void onFinish();
        }

        //设置倒计时时间

        public static void cutDownTimer(int cut_downtime, View view, TimerCut cut) {
            // Worked example with 3: the first tick at 0 ms lowers the count to 2 and shows (2),
            // the tick at 1000 ms shows (1), and at 2000 ms the count hits 0, so the timer stops
            // and onFinish runs. A value of n therefore auto-confirms after n-1 seconds, and n = 1
            // confirms on the very first tick.
            allTime = cut_downtime;
            //如果存在计时器，先把计时器关闭
            if (timer != null) {
                // Stops an earlier dialog's countdown so two timers never decrement allTime at
                // once.
                timer.cancel();
                //手动资源回收
                timer = null;
            }
            //创建新的定时器
            timer = new Timer();
            //倒计时
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    // Timer threads must not touch views, so each tick is posted to the view's UI
                    // thread, where allTime is also decremented.
                    view.post(() -> {//结果操作
                        allTime--;
                        // The count starts above 0 and falls by exactly one per tick, so the
                        // equality check is reached and ends the countdown.
                        if (allTime == 0) {//时间走完把计时器关闭
                            timer.cancel();
                            cut.onFinish();
                        } else {
                            cut.onCut(allTime);
                        }
                    });

                }
            }, 0, 1000);//timer.schedule(TimerTask task, long delay, long period)--延迟0ms,每隔1000ms执行一次任务task
        }
    }
}
