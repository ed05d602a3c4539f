/*
 * Single abstract hook receiving a status and a message, with no type.
 */
package com.meltevia.integrate.callback;

/**
 * Evaluation system outcome.
 */
public abstract class OpenEvaluationSystemCallback {
    public abstract void openEvaluationSystemBack(int status, String msg);
}
