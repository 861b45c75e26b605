/*
 * Serializable request wrapper that pairs an IPCallBean with a mark text, call state, type and
 * answer flag, each as a String. It serializes as a whole because IPCallBean is Serializable and
 * its other fields are Strings.
 */
package com.brasalio.isalessystem.module.ipcall.bean;

import java.io.Serializable;

public class IPCallRequestBean implements Serializable {
    private IPCallBean ipCallBean;
    /**
     * Kept apart from the wrapped bean's own markText and callState; neither is copied from the
     * other.
     */
    private String markText;
    private String callState;
    private String type;
    /**
     * A String here, separate from the boolean isAnswer inside IPCallBean.
     */
    private String isAnswer;

    /**
     * The only constructor, so every field is supplied up front; the setters allow later changes.
     */
    public IPCallRequestBean(IPCallBean ipCallBean, String markText, String callState,
                             String type, String isAnswer) {
        this.ipCallBean = ipCallBean;
        this.markText = markText;
        this.callState = callState;
        this.type = type;
        this.isAnswer = isAnswer;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    public IPCallBean getIpCallBean() {
        return ipCallBean;
    }

    public void setIpCallBean(IPCallBean ipCallBean) {
        this.ipCallBean = ipCallBean;
    }

    public String getMarkText() {
        return markText;
    }

    public void setMarkText(String markText) {
        this.markText = markText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCallState() {
        return callState;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    @Override
    public String toString() {
        return "IPCallRequestBean{" +
                "ipCallBean=" + ipCallBean +
                ", markText='" + markText + '\'' +
                ", callState='" + callState + '\'' +
                ", type='" + type + '\'' +
                ", isAnswer='" + isAnswer + '\'' +
                '}';
    }
}
