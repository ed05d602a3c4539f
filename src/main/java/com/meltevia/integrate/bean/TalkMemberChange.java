/*
 * Voice channel membership change: which user, and whether they joined.
 */
package com.meltevia.integrate.bean;

/**
 * 语音频道成员变化
 */
public class TalkMemberChange {
    private String userID;
    private boolean isJoin;
}
