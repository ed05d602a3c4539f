/*
 * Styles a consent sentence in a TextView, coloring it and turning two embedded link phrases into
 * clickable spans. Each phrase comes from a string resource and is located by indexOf in the given
 * text. It gets the link color with no underline, and a click passes its title resource and a URL
 * from AgreementUtil to the listener.
 */
package com.renlara.sdk.utils;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.widgets.AgreementViewListener;

import java.lang.ref.WeakReference;

public class TextViewShowHtmlUtil {
    private final TextView mTvHtmlView;
    /**
     * Held weakly so this helper does not keep the Activity alive, and showProtocolTip quits if
     * the Activity is gone.
     */
    private final WeakReference<Activity> mReference;
    private final int baseColor;
    private final int linkColor;

    public TextViewShowHtmlUtil(Activity context, TextView textView) {
        this.mReference = new WeakReference<>(context);
        this.mTvHtmlView = textView;
        // Both colors are resolved once here from color resources and reused by every call.
        baseColor = Util.getColor(context, ResourceUtils.getColorId("cg_color_agreement"));
        linkColor = Util.getColor(context, ResourceUtils.getColorId("cg_color_agreement_privacy"));
    }

    public void showProtocolTip(String str, final AgreementViewListener listener) {
        final Activity context = mReference.get();
        if (null == context) {
            LogUtils.e("Activity is shutdown !!!");
            return;
        }
        SpannableString span = new SpannableString(str);
        // The base color covers the whole text first, and the link ranges get a second span on
        // top.
        span.setSpan(new ForegroundColorSpan(baseColor), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 第一部分
        String link1 = ResourceUtils.getString(context, "txt_policy_link1");
        // str must contain link1, otherwise index1 is -1 and setSpan rejects the range.
        final int index1 = str.indexOf(link1);

        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onUserAgreementClick(ResourceUtils.getString(context, "txt_policy_link1_title"), AgreementUtil.INSTANCE.getUserClauseUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        // The click span marks the hit range, and the extra color span repeats linkColor for the
        // same characters.
        span.setSpan(span1, index1, index1 + link1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(linkColor), index1, index1 + link1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 第二部分
        String link2 = ResourceUtils.getString(context, "txt_policy_link2");
        // The same rule applies as for link1: if link2 is missing, setSpan rejects the -1 start.
        final int index2 = str.indexOf(link2);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onUserAgreementClick(ResourceUtils.getString(context, "txt_policy_link2_title"), AgreementUtil.INSTANCE.getPrivacyProtocolUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        };
        span.setSpan(span2, index2, index2 + link2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(linkColor), index2, index2 + link2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvHtmlView.setText(span);
    }
}
