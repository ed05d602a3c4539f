/*
 * Translation request: the source text and the target language.
 */
package com.meltevia.integrate.bean;

/**
 * 翻译参数
 */
public class TransParams {
    private String text;
    private String targetLanguage;
}
