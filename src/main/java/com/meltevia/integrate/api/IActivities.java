/*
 * Contract for the activities plugin. It is set up with the activity and SDK config, opens the
 * share-and-like and invitation-code screens using the login result and role, and receives
 * activity results passed on by the host.
 */
package com.meltevia.integrate.api;

import android.app.Activity;
import android.content.Intent;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SDKConfigData;

/**
 * 运营活动（分享点赞、邀请码）插件接口
 */
public interface IActivities {
    void initActivitiesSDK(Activity activity, SDKConfigData configData);

    void showShareAndLikeActivities(Activity activity, LoginResult loginResult, RoleParams roleParams);

    void showInvitationCodeActivities(Activity activity, LoginResult loginResult, RoleParams roleParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
