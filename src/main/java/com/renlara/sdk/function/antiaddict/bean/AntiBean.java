/*
 * Serializable result of an anti-addiction check, holding playtime totals, the next allowed login
 * time, a heartbeat interval, the minutes until the next check and a message. AntiAddictHelper
 * reads msg to decide whether to show a tip dialog before allowing login, and nextCheckTime to
 * decide whether to schedule the next recheck.
 */
package com.renlara.sdk.function.antiaddict.bean;

import java.io.Serializable;

public class AntiBean implements Serializable {
    /**
     * 游戏累计在线总时长
     */
    private int totalTime = 0;
    /**
     * 游戏累计在线玩的总时长
     */
    private int playTotalTime = 0;
    /**
     * 可以登录的时间
     */
    private String canLoginTime;

    /**
     * 心跳时间
     */
    private int heartDataCheckTime = 0;

    /**
     * 下次检查时间间隔（分钟）
     */
    private int nextCheckTime = 0;
    /**
     * 响应msg
     */
    private String msg;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getPlayTotalTime() {
        return playTotalTime;
    }

    public void setPlayTotalTime(int playTotalTime) {
        this.playTotalTime = playTotalTime;
    }

    public String getCanLoginTime() {
        return canLoginTime;
    }

    public void setCanLoginTime(String canLoginTime) {
        this.canLoginTime = canLoginTime;
    }

    public int getHeartDataCheckTime() {
        return heartDataCheckTime;
    }

    public void setHeartDataCheckTime(int heartDataCheckTime) {
        this.heartDataCheckTime = heartDataCheckTime;
    }

    /**
     * Minutes; the helper uses a positive value as the initial delay of the recheck job, and a
     * value of 0 or less schedules no job.
     */
    public int getNextCheckTime() {
        return nextCheckTime;
    }

    public void setNextCheckTime(int nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
