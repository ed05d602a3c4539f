package com.renlara.sdk.data.tools;

import android.util.Log;

import com.renlara.sdk.data.interfaces.ILogger;

public class Logger implements ILogger {
    private static final String TAG = "RDataLog";
    private LogLevel level = LogLevel.SUPRESS;

    @Override
    public void setLogLevel(LogLevel level, boolean debug) {
        this.level = debug ? level : LogLevel.SUPRESS;
    }

    @Override
    public void debug(String msg) {
        if (level == LogLevel.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    @Override
    public void info(String msg) {
        if (level == LogLevel.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    @Override
    public void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
