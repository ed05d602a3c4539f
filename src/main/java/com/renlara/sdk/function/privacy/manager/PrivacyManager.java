/*
 * A contract for showing privacy content in an Activity, reporting the Boolean result through a
 * callback, and reading or setting a privacy state flag.
 */
package com.renlara.sdk.function.privacy.manager;

import android.app.Activity;

import com.renlara.sdk.common.callback.ResultCallback;

public interface PrivacyManager {

    void checkPrivacy(Activity activity, String content, ResultCallback<Boolean> callback);

    boolean getPrivacyState();

    void setPrivacyState();
}
