/*
 * Loads the activities plugin through ComponentFactory on first use and forwards the
 * share-and-like and invitation-code screens to it, passing the shared SDK config and the current
 * login result from MelteviaState. A single lazily created instance holds the loaded IActivities,
 * so a successful load happens once per process. If the factory returns null, each later show call
 * retries the load. Activity results are forwarded only after a show call has loaded the
 * component.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.content.Intent;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.api.IActivities;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.manager.SDKConfigManager;

public class PocketActivitiesComponent {
    private static PocketActivitiesComponent instance;
    /**
     * Captured once, when the singleton is constructed; a data reference set later in
     * SDKConfigManager is not seen here.
     */
    private final  SDKConfigData sdkConfigData = SDKConfigManager.getInstance().getData();
    private PocketActivitiesComponent () {
    }
    public static PocketActivitiesComponent getInstance (){
        if(PocketActivitiesComponent.instance == null){
            PocketActivitiesComponent.instance = new PocketActivitiesComponent();
        }
        return PocketActivitiesComponent.instance;
    }
    /**
     * Null until a show method loads it, and stays null if the factory yields nothing.
     */
    private IActivities activitiesComponent;

    public void showShareAndLikeActivities(Activity context, RoleParams roleParams) {
        if(this.activitiesComponent == null) {
            ComponentFactory.getInstance().loadComponentInfo(context, "plugin_activities.xml");
            this.activitiesComponent = (IActivities) ComponentFactory.getInstance().initComponent(11);
        }
        if (this.activitiesComponent == null) {
            return;
        }
        // Runs on every call here, whereas showInvitationCodeActivities initializes only right
        // after the first load.
        this.activitiesComponent.initActivitiesSDK(context,sdkConfigData);
        final LoginResult userInfo = MelteviaState.getInstance().getResult();
        this.activitiesComponent.showShareAndLikeActivities(context, userInfo, roleParams);
    }

    public void showInvitationCodeActivities(Activity context, RoleParams roleParams) {
        if(this.activitiesComponent == null) {
            ComponentFactory.getInstance().loadComponentInfo(context, "plugin_activities.xml");
            this.activitiesComponent = (IActivities)ComponentFactory.getInstance().initComponent(11);
            if (this.activitiesComponent != null) {
                this.activitiesComponent.initActivitiesSDK(context,sdkConfigData);
            }
        }
        if (this.activitiesComponent == null) {
            return;
        }

        final LoginResult userInfo = MelteviaState.getInstance().getResult();
        this.activitiesComponent.showInvitationCodeActivities(context, userInfo ,roleParams);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any show call has loaded the plugin are dropped.
        if(this.activitiesComponent == null) {
            return;
        }
        this.activitiesComponent.onActivityResult(requestCode, resultCode, data);
    }
}
