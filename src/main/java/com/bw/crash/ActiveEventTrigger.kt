/*
 * Function object that asks BWCrash to report an active event when invoked.
 */
package com.bw.crash

internal object ActiveEventTrigger : () -> Unit {

    public override operator fun invoke() {
        BWCrash.reportActiveEvent()
    }
}
