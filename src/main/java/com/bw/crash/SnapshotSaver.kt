package com.bw.crash

internal object SnapshotSaver : (String?) -> Unit {

    public override operator fun invoke(snapshot: String?) {
        val crashStorage = BWCrash.storage
        // A null snapshot is passed through; missing storage skips the save.
        if (crashStorage != null) {
            crashStorage.saveCurrentLogSnapshot(snapshot)
        }
    }
}
