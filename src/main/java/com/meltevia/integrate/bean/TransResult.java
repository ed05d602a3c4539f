/*
 * Translation outcome pairing the original text with its result.
 */
package com.meltevia.integrate.bean;

/**
 * 翻译结果
 */
public class TransResult {
    private String text;
    private String result;
}
