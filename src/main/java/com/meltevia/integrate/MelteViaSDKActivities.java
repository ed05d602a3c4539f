/*
 * Static entry points the game calls to open the share-and-like and invitation-code activity
 * screens. Each call passes the activity and role straight to the PocketActivitiesComponent
 * singleton, which does the work.
 */
package com.meltevia.integrate;

import android.app.Activity;

import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.component.PocketActivitiesComponent;

/**
 * Front for the operation activities (share-and-like, invitation code).
 */
public class MelteViaSDKActivities {

    public static void showShareAndLikeActivities(Activity activity, RoleParams roleParams) {
        PocketActivitiesComponent.getInstance().showShareAndLikeActivities(activity, roleParams);
    }

    public static void showInvitationCodeActivities(Activity activity, RoleParams roleParams) {
        PocketActivitiesComponent.getInstance().showInvitationCodeActivities(activity, roleParams);
    }
}
