package com.renlara.sdk.data.tools;

public enum LogLevel {
    /** debug, info and error lines */
    DEBUG,
    /** error lines only */
    SUPRESS
}
