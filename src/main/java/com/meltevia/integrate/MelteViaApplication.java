/*
 * Hooks the SDK into the process lifecycle by subclassing AceApplication. Each framework callback
 * calls super and then the matching SDKMeltevia hook. attachBaseContext is the exception: it runs
 * one hook before super and two after it.
 */
package com.meltevia.integrate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.ace.gshell.AceApplication;
import com.meltevia.integrate.api.SDKMeltevia;

/**
 * Forwards each Application callback to SDKMeltevia. The static helpers let a host Application with
 * another superclass make the same calls in the same order.
 */
public class MelteViaApplication extends AceApplication {

    @Override
    public void onCreate() {
        // Super runs first, so AceApplication finishes its own onCreate before the SDK hook sees
        // the application.
        super.onCreate();
        applicationOnCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This hook runs before super, so it sees the raw base context before AceApplication
        // attaches it. applicationInit then runs after super, once this Application has a base
        // context, followed by the attach hook.
        beforeAttachBaseContext(base);
        super.attachBaseContext(base);
        applicationInit(this);
        applicationAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationOnConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationOnTerminate(this);
    }

    public static void applicationOnCreate(Application application) {
        SDKMeltevia.getInstance().applicationOnCreate(application);
    }
    public static void beforeAttachBaseContext(Context base){
        SDKMeltevia.getInstance().beforeAttachBaseContext(base);
    }
    public static void applicationAttachBaseContext(Context context) {
        SDKMeltevia.getInstance().applicationAttachBaseContext(context);
    }

    public static void applicationInit(Application application) {
        SDKMeltevia.getInstance().applicationInit(application);
    }
    public static void applicationOnConfigurationChanged(Configuration configuration) {
        SDKMeltevia.getInstance().applicationOnConfigurationChanged(configuration);
    }
    public static void applicationOnTerminate(Application application) {
        SDKMeltevia.getInstance().applicationOnTerminate(application);
    }
}
