/*
 * A listener for the user's answer to a privacy prompt: agreed or refused.
 */
package com.renlara.sdk.function.privacy.callback;

public interface PrivacyCallback {
    void onPrivacyAgreed();
    void onPrivacyRefused();
}
