/*
 * Forwards application, activity and permission lifecycle events to an ActivityListenerAdapter
 * obtained once from ComponentFactory. The single instance's init must run before any event can
 * reach the adapter. Until then, or if the factory returned null, every forwarding method returns
 * without doing anything. Beyond the adapter reference and an init flag the class keeps no state,
 * so event order and meaning are left to the adapter.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.adapter.ActivityListenerAdapter;
import com.meltevia.integrate.bean.PermissionInfo;

public class PocketLifecycleComponent {
    /**
     * Set only by init; every forwarding method checks it for null first.
     */
    private ActivityListenerAdapter activityListenerAdapter;
    /**
     * Guards init so the factory is asked only once, even when it returned null.
     */
    private boolean isLifecycleComponentInit = false;
    private static PocketLifecycleComponent instance;
    private PocketLifecycleComponent (){
    }
    public static PocketLifecycleComponent getInstance (){
        if(PocketLifecycleComponent.instance == null){
            PocketLifecycleComponent.instance = new PocketLifecycleComponent();
        }
        return PocketLifecycleComponent.instance;
    }
    public void init(){
        // The flag is set before the factory call, so a null result is never retried: later init
        // calls leave the adapter null and all events are dropped. Unlike the other components in
        // this package, no loadComponentInfo call comes first.
        if (!this.isLifecycleComponentInit) {
            this.isLifecycleComponentInit = true;
            activityListenerAdapter = (ActivityListenerAdapter) ComponentFactory.getInstance()
                    .initComponent(3);
        }
    }

    public void onCreate(Activity context, Bundle savedInstanceState) {
        if (activityListenerAdapter == null) {
            return;
        }
        activityListenerAdapter.onCreate(context, savedInstanceState);
    }

    public void onPause() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onPause();
    }

    public void onResume() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onResume();
    }

    public void onRestart() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onRestart();
    }

    public void onStart() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onStart();
    }

    /**
     * Only forwards; whether the activity then finishes is decided by the adapter, not by this
     * method.
     */
    public void backPressed(Activity context) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.backPressed(context);
    }

    public void onNewIntent(Intent newIntent) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onNewIntent(newIntent);
    }

    public void onStop() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onStop();
    }

    /**
     * The adapter reference is kept after onDestroy, so a later activity instance still forwards
     * to the same adapter.
     */
    public void onDestroy() {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onDestroy();
    }

    public void activityAttachBaseContext(Context newBase) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.activityAttachBaseContext(newBase);
    }

    /**
     * All activities that call this share the singleton adapter, so their results go to one place.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no adapter, the permission result is not passed on anywhere.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Application-level hooks forward only if init ran earlier in the process; called before init
     * they do nothing.
     */
    public void applicationOnCreate(Application application) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.applicationOnCreate(application);
    }

    /**
     * Also does nothing before init, which matters because attach-base-context hooks run very
     * early in an application's start.
     */
    public void beforeAttachBaseContext(Context base) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.beforeAttachBaseContext(base);
    }

    public void applicationAttachBaseContext(Context base) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.applicationAttachBaseContext(base);
    }

    public void applicationInit(Application application) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.applicationInit(application);
    }

    public void applicationOnConfigurationChanged(Configuration configuration) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.applicationOnConfigurationChanged(configuration);
    }

    public void applicationOnTerminate(Application application) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.applicationOnTerminate(application);
    }

    /**
     * Separate from onCreate; the adapter receives this call only when the caller routes the
     * launch activity's creation here.
     */
    public void launchActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.launchActivityOnCreate(activity, savedInstanceState);
    }

    public void activityOnConfigurationChanged(Configuration configuration) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.activityOnConfigurationChanged(configuration);
    }

    /**
     * When the adapter is missing, nothing is requested and no result will come back through
     * onRequestPermissionsResult.
     */
    public void requestPermission(Activity context, int requestCode, String[] reqPermissions) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.requestPermission(context, requestCode, reqPermissions);
    }

    /**
     * The PermissionInfo reference is passed through as given; any explanatory UI comes from the
     * adapter.
     */
    public void requestPermissionWithUIDescription(Activity context, int requestCode, PermissionInfo permissionInfo) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.requestPermissionWithUIDescription(context, requestCode, permissionInfo);
    }

    public void checkPermission(Activity context, int requestCode, String[] reqPermissions) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.checkPermission(context, requestCode, reqPermissions);
    }

    /**
     * Same null guard as the other permission calls: no adapter means the settings screen is not
     * opened.
     */
    public void openPermissionsSetting(Activity context, int requestCode, String[] reqPermissions) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.openPermissionsSetting(context, requestCode, reqPermissions);
    }

    /**
     * Forwards outState only while an adapter exists; with none, nothing is written to it from
     * here.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onSaveInstanceState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onWindowFocusChanged(hasFocus);
    }

    /**
     * Pairs with onSaveInstanceState; both are skipped together when no adapter is loaded.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.activityListenerAdapter == null) {
            return;
        }
        this.activityListenerAdapter.onRestoreInstanceState(savedInstanceState);
    }
}
