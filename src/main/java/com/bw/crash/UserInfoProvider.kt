/*
 * Supplies the current BWCrash user on every call, and that user may be null.
 */
package com.bw.crash

import com.bw.crash.model.UserInfo

internal object UserInfoProvider : () -> UserInfo? {

    public override operator fun invoke(): UserInfo? {
        return BWCrash.user
    }
}
