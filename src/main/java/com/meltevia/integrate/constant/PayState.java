/*
 * Three pay states declared as NONE, WAITING, FINISHED, with ordinals 0 to 2.
 */
package com.meltevia.integrate.constant;

/**
 * 支付状态
 */
public enum PayState {
    NONE, WAITING, FINISHED
}
