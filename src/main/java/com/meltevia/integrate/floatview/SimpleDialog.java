/*
 * Shows a full-screen dialog with a title, a tip text and one confirm button, built from layout
 * and view ids that ResourceUtils looks up by name at runtime. Callers set the texts and an
 * optional ConfirmOnClick before showing it; onCreate then inflates the layout, wires the button
 * and copies the stored texts into the views.
 */
package com.meltevia.integrate.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlara.sdk.common.util.ResourceUtils;

/**
 *自定义弹窗
 */
public class SimpleDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvTips;
    private String title = "";
    private String tips = "";
    SimpleDialog.ConfirmOnClick confirmClick;

    public SimpleDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "Dialog_Fullscreen"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(getContext(), "cq_dialog_simple"));
        tvTitle = findViewById(ResourceUtils.getId(getContext(), "cq_tv_title"));
        tvTips = findViewById(ResourceUtils.getId(getContext(), "cq_tv_tips"));
        Button btnConfirm = findViewById(ResourceUtils.getId(getContext(), "cq_btn_confirm"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal; with no callback set, the button only closes
                // the dialog.
                if(null != confirmClick){
                    confirmClick.confirmClick();
                }
                SimpleDialog.this.dismiss();
            }
        });
        // The stored texts are copied only here, while the dialog is first created, so setTitle
        // and setTips called after that leave the views unchanged.
        addDialogContent();
    }

    public SimpleDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SimpleDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }
    public void setConfirmClick(ConfirmOnClick confirmClickInner) {
        this.confirmClick = confirmClickInner;
    }
    private void addDialogContent() {
        if (null != tvTitle) {
            tvTitle.setText(title);
        }
        if (null != tvTips) {
            tvTips.setText(tips);
        }
    }

    public interface ConfirmOnClick {
        void confirmClick();
    }
}
