/*
 * Immutable pair of a debug flag and the AntiConfig that the helper passes to every check request.
 */
package com.renlara.sdk.function.antiaddict.bean;

/**
 * 初始化防沉迷SDK的参数
 */
public class InitAntiParam {

    private final boolean debug;
    private final AntiConfig antiConfig;

    public InitAntiParam(boolean debug, AntiConfig config) {
        this.debug = debug;
        this.antiConfig = config;
    }

    public boolean isDebug() {
        return debug;
    }

    public AntiConfig getAntiConfig() {
        return antiConfig;
    }
}
