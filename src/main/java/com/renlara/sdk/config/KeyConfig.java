/*
 * Lookup key strings for auto-login, last user, user agreement and privacy policy state. Each
 * value is its field name in lower snake case.
 */
package com.renlara.sdk.config;

public class KeyConfig {

    public static final String ALLOW_AUTO_LOGIN = "allow_auto_login";
    public static final String LAST_USER_ID = "last_user_id";

    public static final String IS_SELECTED_USER_AGREEMENT = "is_selected_user_agreement";
    public static final String IS_PRIVACY_POLICY_STATE = "is_privacy_policy_state";

}
