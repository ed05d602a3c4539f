/*
 * Voice message details; only savePath has a setter, and the other fields have no accessors here.
 */
package com.meltevia.integrate.bean;

/**
 * 语音消息
 */
public class VoiceMessage {
    private long msgId;
    private String sender;
    private String text;
    private int duration;
    private String savePath;

    public void setSavePath(String savePath) { this.savePath = savePath; }
}
