/*
 * Holds anti-addiction error codes as int constants, and the private constructor throws to block
 * instantiation. AntiAddictHelper treats any failure code from 240 through 249 inclusive as a
 * blocking result.
 */
package com.renlara.sdk.function.antiaddict.bean;

/**
 * @Description (防沉迷错误码)
 */
public class AntiErrorCode {
    public static final int ANTI_CODE_239 = 239;
    public static final int ANTI_CODE_240 = 240;
    public static final int ANTI_CODE_241 = 241;
    public static final int ANTI_CODE_242 = 242;
    public static final int ANTI_CODE_243 = 243;
    public static final int ANTI_CODE_244 = 244;
    public static final int ANTI_CODE_245 = 245;
    public static final int ANTI_CODE_246 = 246;
    public static final int ANTI_CODE_247 = 247;
    public static final int ANTI_CODE_248 = 248;
    public static final int ANTI_CODE_249 = 249;
    public static final int ANTI_CODE_251 = 251;

    private AntiErrorCode() {
        throw new IllegalStateException("Utility class");
    }
}
