package com.meltevia.integrate.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * Spinner shown while a request to the aggregation server runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }
}
