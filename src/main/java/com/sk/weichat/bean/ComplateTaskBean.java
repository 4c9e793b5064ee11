/*
 * Holds a done flag and a remaining countdown independently; setting one never updates the other,
 * so callers must keep them consistent.
 */
package com.sk.weichat.bean;

/**
 * 今日观看任务的状态，time 为剩余的倒计时
 */
public class ComplateTaskBean {
    private boolean complateTask;
    private int time;

    public boolean isComplateTask() {
        return complateTask;
    }

    public void setComplateTask(boolean complateTask) {
        this.complateTask = complateTask;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
