package com.seldavia.function.txxpluginsdk.plugin.bean;

/** The plugin server's answer: rspCode "0" on success, its description and the payload. */
public class PublicResponseEntity<T> {
    private String rspCode;
    private String rspDesc;
    private T info;

    public String getRspCode() {
        return rspCode;
    }

    public T getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "PublicResponseEntity{rspCode=" + rspCode + ", rspDesc=" + rspDesc + ", info=" + info + "}";
    }
}
