/*
 * Application subclass whose startup is left entirely to MelteViaApplication.
 */
package com.cocos.game;

import com.meltevia.integrate.MelteViaApplication;

public class DDTApplication extends MelteViaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
