package com.meltevia.integrate.component;

import android.content.Context;
import android.content.Intent;

import com.meltevia.integrate.ComponentFactory;
import com.renlara.sdk.common.util.LogUtils;

/**
 * Share component (plugin type 2). This channel configures no share plugin, so it only records
 * whether one was found.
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareComponent == null) {
            return;
        }
        LogUtils.d("share onActivityResult " + requestCode + "," + resultCode);
    }
}
