/*
 * Turns a view's raw touch stream into press feedback plus a debounced tap callback. ACTION_DOWN
 * records the start point and dims the view, ACTION_MOVE cancels the tap once the finger strays,
 * and ACTION_UP restores the look and, if the gesture is still a tap, passes onClick's time gate
 * before calling onTouchClick.
 */
package com.renlara.sdk.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public abstract class OnMultiTouchListener implements View.OnTouchListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the one-second gate is shared by every instance: a tap on any view within a
     * second of the last accepted tap is dropped.
     */
    private static long lastClickTime;
    private float x = 0;
    private float y = 0;
    private boolean isClick;
    /**
     * Text colors saved on ACTION_DOWN so that ACTION_UP and the default branch can put them back.
     */
    private ColorStateList btn_color;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                x = event.getX();
                y = event.getY();
                // Views tagged "NOCC" get no press effect. Multiplying by white keeps the hue, and
                // alpha 130 of 255 leaves the background about half transparent.
                if (!(v.getTag() != null
                        && v.getTag().toString().contains("NOCC"))) {
                    if (v.getBackground() != null) {
                        v.getBackground().setColorFilter(Color.WHITE,
                                PorterDuff.Mode.MULTIPLY);
                        v.getBackground().setAlpha(130);
                    }
                    if (v.getTag() != null
                            && v.getTag().toString().contains("BTN")) {
                        btn_color = ((Button) v).getTextColors();
                        ((Button) v).setTextColor(btn_color.withAlpha(130));
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond 10 pixels on either axis turns the gesture into a drag, so
                // ACTION_UP will not fire a click.
                if (Math.abs(event.getX() - x) > 10 || Math.abs(event.getY() - y) > 10) {
                    isClick = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!(v.getTag() != null
                        && v.getTag().toString().contains("NOCC"))) {
                    if (v.getBackground() != null) {
                        v.getBackground().clearColorFilter();
                        v.getBackground().setAlpha(255);
                    }
                    if (v.getTag() != null
                            && v.getTag().toString().contains("BTN")) {
                        ((Button) v).setTextColor(btn_color);
                    }
                }
                if (isClick) {
                    onClick(v);
                }
                break;
            default:
                if (v.getBackground() != null) {
                    v.getBackground().clearColorFilter();
                    if (!(v.getTag() != null
                            && v.getTag().toString().contains("NOCC"))) {
                        v.getBackground().setAlpha(255);
                    }
                }
                if (v.getTag() != null
                        && v.getTag().toString().contains("BTN")) {
                    ((Button) v).setTextColor(btn_color);
                }
                break;
        }

        // Returning true consumes every event, so the view's own click listener does not receive
        // them.
        return true;
    }

    public abstract void onTouchClick(View v);

    private void onClick(View view) {
        long curClickTime = System.currentTimeMillis();
        // Example: after a tap accepted at 5000 ms, a tap at 5600 ms is ignored and one at 6000 ms
        // passes, because the check is inclusive.
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            onTouchClick(view);
        }
    }
}
