package com.renlara.sdk.data.interfaces;

/**
 * The logged-in user, as the analytics logs describe it.
 */
public interface IUserInfo {
    int getAccountType();

    String getGameUserId();

    String getPlatformAccount();

    String getEmail();

    String getPhoneNumber();

    String getRegisterTime();

    long getLastLoginTime();
}
