/*
 * Single abstract hook receiving a type, a status and a message.
 */
package com.meltevia.integrate.callback;

/**
 * Achievement system outcome.
 */
public abstract class OpenAchievementSystemCallback {
    public abstract void openAchievementSystemBack(int type, int status, String msg);
}
