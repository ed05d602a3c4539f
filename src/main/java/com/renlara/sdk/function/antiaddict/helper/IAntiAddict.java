/*
 * Package-private contract that AntiAddictHelper implements: initialise with config and an offline
 * callback, check login, check a payment by user id and amount, and cancel pending rechecks.
 * payCheck only passes after loginCheck has recorded the same user.
 */
package com.renlara.sdk.function.antiaddict.helper;

import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo;
import com.renlara.sdk.function.antiaddict.bean.InitAntiParam;
import com.renlara.sdk.function.antiaddict.callback.AntiAddictCallback;
import com.renlara.sdk.function.antiaddict.callback.LoginCheckCallback;
import com.renlara.sdk.function.antiaddict.callback.PayCheckCallback;

interface IAntiAddict {

    void initAntiSDK(InitAntiParam initAntiParam, AntiAddictCallback callback);


    void loginCheck(AntiUserInfo antiUserInfo, LoginCheckCallback loginCheckCallback);


    void payCheck(String gameUserId, String money, PayCheckCallback payCheckCallback);


    void unRegisterWorkManager();



}
