package com.meltevia.integrate.component;

import android.app.Activity;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.util.LogUtils;

/**
 * Screenshot component (plugin type 6). Without a plugin, listening is a no-op and saving a photo
 * fails.
 */
public class PocketScreenShotComponent {
    private Object screenShotComponent;
    private boolean isScreenShotComponentInit = false;
    private static PocketScreenShotComponent instance;

    private PocketScreenShotComponent() {
    }

    public static PocketScreenShotComponent getInstance() {
        if (PocketScreenShotComponent.instance == null) {
            PocketScreenShotComponent.instance = new PocketScreenShotComponent();
        }
        return PocketScreenShotComponent.instance;
    }

    public void init() {
        if (!this.isScreenShotComponentInit) {
            this.isScreenShotComponentInit = true;
            screenShotComponent = ComponentFactory.getInstance().initComponent(6);
        }
    }

    public void startScreenShotListen(Activity activity) {
        if (screenShotComponent == null) {
            LogUtils.e("screenshot is not supported by this channel");
        }
    }

    public void stopScreenShotListen(Activity activity) {
        if (screenShotComponent == null) {
            LogUtils.e("screenshot is not supported by this channel");
        }
    }

    public void saveGamePhotoToAlbum(Activity activity, String photoPath) {
        if (screenShotComponent == null) {
            SDKHelper.getSavePhotoCallBack(false, "save photo is not supported by this channel");
        }
    }
}
