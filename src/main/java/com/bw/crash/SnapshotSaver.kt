package com.bw.crash

internal object SnapshotSaver : (String?) -> Unit {

    public override operator fun invoke(deviceId: String?) {
        val crashStorage = BWCrash.storage
        // A null deviceId is passed through; missing storage skips the save.
        if (crashStorage != null) {
            crashStorage.saveCurrentLogSnapshot(deviceId)
        }
    }
}
