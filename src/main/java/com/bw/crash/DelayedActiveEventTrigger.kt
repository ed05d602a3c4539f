/*
 * Function object that triggers BWCrash.reportActiveEvent each time it is invoked.
 */
package com.bw.crash

internal object DelayedActiveEventTrigger : () -> Unit {

    public override operator fun invoke() {
        BWCrash.reportActiveEvent()
    }
}
