package com.bw.crash.storage

/** The local-storage cipher: one class, kept in native_ where the native metadata store uses it too. */
internal typealias PreferenceCipher = com.bw.crash.native_.NativePreferenceCipher
