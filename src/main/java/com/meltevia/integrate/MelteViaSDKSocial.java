package com.meltevia.integrate;

import android.app.Activity;

import com.meltevia.integrate.bean.ShareParams;
import com.meltevia.integrate.callback.GameShareCallBack;
import com.meltevia.integrate.component.PocketShareComponent;
import com.meltevia.integrate.manager.SDKListenerManager;

/**
 * Share front for the game; the outcome comes back through the given callback.
 */
public class MelteViaSDKSocial {

    public static void share(Activity activity, ShareParams shareParams, GameShareCallBack callBack) {
        SDKListenerManager.getInstance().setGameShareCallBack(callBack);
        PocketShareComponent.getInstance().share(activity, shareParams);
    }
}
