/*
 * Keeps SDK-wide init and login state in one lazily created singleton, which
 * MelteviaSDK.getLoginResult reads. The login flag follows the stored result, so isLogin is true
 * exactly while a non-null LoginResult is held.
 */
package com.meltevia.integrate;

import com.meltevia.integrate.bean.LoginResult;

public class MelteviaState {

    private boolean isInit;
    private boolean isLogin;
    private LoginResult result;

    private static class Holder {

        private static final MelteviaState INSTANCE = new MelteviaState();
    }

    public static MelteviaState getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    public LoginResult getResult() {
        return result;
    }

    public void setResult(LoginResult result) {
        this.result = result;
        isLogin = result != null;
    }

    public String getThirdUserId() {
        if (result != null) {
            return result.getUserId();
        }
        // Without a stored result this returns an empty string rather than null.
        return "";
    }

}
