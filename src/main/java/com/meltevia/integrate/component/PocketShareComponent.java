/*
 * Lazily created singleton holding the share plugin object. init(Context) fetches it from the
 * factory for type 2 on every call and replaces the previous object, with no once-only flag.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.bean.ShareParams;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.util.LogUtils;

/**
 * Share component (plugin type 2). Without a share plugin a share fails with 111101.
 */
public class PocketShareComponent {
    private Object shareComponent;
    private static PocketShareComponent instance;

    private PocketShareComponent() {
    }

    public static PocketShareComponent getInstance() {
        if (PocketShareComponent.instance == null) {
            PocketShareComponent.instance = new PocketShareComponent();
        }
        return PocketShareComponent.instance;
    }

    public void init(Context context) {
        shareComponent = ComponentFactory.getInstance().initComponent(2);
    }

    public void share(Activity activity, ShareParams shareParams) {
        if (shareComponent == null) {
            SDKHelper.onShareFail(111101, "share is not supported by this channel");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged, and only when a plugin exists; without one, the request and
        // result codes are dropped.
        if (shareComponent == null) {
            return;
        }
        LogUtils.d("share onActivityResult " + requestCode + "," + resultCode);
    }
}
