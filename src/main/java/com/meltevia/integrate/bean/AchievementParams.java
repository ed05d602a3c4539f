/*
 * Holds only the achievement type string passed to the user plugin.
 */
package com.meltevia.integrate.bean;

/**
 * 打开成就系统的参数
 */
public class AchievementParams {
    private String type;

    public String getType() { return type; }
}
