package com.brasalio.isalessystem.common.bean;

/** The backend's common answer: a result code, its description and the payload. */
public class BaseBean<T> {
    private String rspCode;
    private String rspDesc;
    private T info;

    public String getRspCode() {
        return rspCode;
    }

    public String getRspDesc() {
        return rspDesc;
    }

    public T getInfo() {
        return info;
    }
}
