/*
 * Event object carrying a type code, a long time and an ipcall string, with four integer type
 * codes from 0 to 3 declared as statics. Each constructor sets a subset of the fields and leaves
 * the rest at their defaults: type 0, time 0 and ipcall null.
 */
package com.brasalio.isalessystem.module.ipcall.bean;

/**
 * 类描述：IP电话监听事件
 */

public class IPCallEvent {
    public static int TYPE_NO = 0;
    public static int TYPE_DELEAT_ACTIVITY = 1;
    public static int TYPE_SHOW_FLOATVIEW = 2;
    public static int TYPE_END_CALL=3;

    public IPCallEvent() {
    }

    public IPCallEvent(int type) {
        this.type = type;
    }

    public IPCallEvent(String ipcall, int type, long time) {
        this.ipcall = ipcall;
        this.type = type;
        this.time = time;
    }

    public IPCallEvent(int type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * Declared below the constructors; with the no-arg constructor, type stays 0, which equals
     * TYPE_NO.
     */
    private int type;
    private long time;
    private String ipcall;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIpcall() {
        return ipcall;
    }

    public void setIpcall(String ipcall) {
        this.ipcall = ipcall;
    }

    @Override
    public String toString() {
        return "IPCallEvent{" +
                "ipcall='" + ipcall + '\'' +
                ", type=" + type +
                ", time=" + time +
                '}';
    }
}
