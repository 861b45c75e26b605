/*
 * Serializable holder for one outgoing call: phone numbers, staff and customer identity, timing
 * strings, an avatar resource id and follow-up fields. DXIPCallActivity sends it to
 * FloatingViewService as the "IPCallBean" Intent extra, and IPCallRequestBean wraps it. Fifteen
 * values go in through the full constructor. callTime, markText, callState, progress, rsaPubKey,
 * remark and gender are set only through setters.
 */
package com.brasalio.isalessystem.module.ipcall.bean;

import java.io.Serializable;

/**
 * @Introduction IP电话呼叫信息
 */

public class IPCallBean implements Serializable {
    private String mainPhone;
    private String cusPhone;//客户电话
    private String channel;//渠道
    private String orgCode;//机构代码
    private String staffNumber;
    private String customerId;
    private String salecom;
    private String staffNumberOnly;
    private String staffName;
    private String cusName;
    /**
     * Timing values are Strings; DXIPCallActivity starts startTime, endTime and lastTime at "0".
     */
    private String startTime;
    /**
     * Not in either constructor, so it stays null until setCallTime is called; the copy built in
     * DXIPCallActivity.onClick does not carry it over.
     */
    private String callTime;
    private String endTime;
    /**
     * An int, not a string: DXIPCallActivity stores a mipmap resource id here, picked by gender.
     */
    private int url;
    private String lastTime;
    /**
     * Defaults to false. Its accessors are isAnswer() and setAnswer(), so by JavaBeans convention
     * the property is named answer.
     */
    private boolean isAnswer = false;
    /**
     * DXIPCallActivity sets this to an empty string, not null, before each progress save.
     */
    private String markText;
    private String callState;
    private String progress;
    private String rsaPubKey;
    private String remark;
    /**
     * Kept as the raw string from the extras; DXIPCallActivity maps "1" and "0" to avatars and
     * copies the value onto each new bean.
     */
    private String gender;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }

    public void setRsaPubKey(String rsaPubKey) {
        this.rsaPubKey = rsaPubKey;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Leaves every String null, url 0 and isAnswer false, for filling the bean through setters.
     */
    public IPCallBean() {
    }

    /**
     * Parameter order differs from field order: staffNumberOnly comes before customerId and
     * salecom. Callers have to match this order, because adjacent String arguments that are
     * swapped still compile.
     */
    public IPCallBean(String mainPhone, String cusPhone, String channel, String orgCode, String staffNumber,
                      String staffNumberOnly, String customerId, String salecom, String staffName, String cusName,
                      String startTime, String endTime, int url, String lastTime, boolean isAnswer) {
        this.mainPhone = mainPhone;
        this.cusPhone = cusPhone;
        this.channel = channel;
        this.orgCode = orgCode;
        this.staffNumber = staffNumber;
        this.customerId = customerId;
        this.salecom = salecom;
        this.staffNumberOnly = staffNumberOnly;
        this.staffName = staffName;
        this.cusName = cusName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.lastTime = lastTime;
        this.isAnswer = isAnswer;
    }

    /**
     * Lists all 22 fields, with gender placed after staffNumberOnly instead of at the end.
     */
    @Override
    public String toString() {
        return "IPCallBean{" +
                "mainPhone='" + mainPhone + '\'' +
                ", cusPhone='" + cusPhone + '\'' +
                ", channel='" + channel + '\'' +
                ", orgCode='" + orgCode + '\'' +
                ", staffNumber='" + staffNumber + '\'' +
                ", customerId='" + customerId + '\'' +
                ", salecom='" + salecom + '\'' +
                ", staffNumberOnly='" + staffNumberOnly + '\'' +
                ", gender='" + gender + '\'' +
                ", cusName='" + cusName + '\'' +
                ", staffName='" + staffName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", callTime='" + callTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", url=" + url +
                ", lastTime='" + lastTime + '\'' +
                ", isAnswer=" + isAnswer +
                ", markText='" + markText + '\'' +
                ", callState='" + callState + '\'' +
                ", progress='" + progress + '\'' +
                ", rsaPubKey='" + rsaPubKey + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getMarkText() {
        return markText;
    }

    public void setMarkText(String markText) {
        this.markText = markText;
    }

    public String getCallState() {
        return callState;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public String getMainPhone() {
        return mainPhone;
    }

    public void setMainPhone(String mainPhone) {
        this.mainPhone = mainPhone;
    }

    public String getCusPhone() {
        return cusPhone;
    }

    public void setCusPhone(String cusPhone) {
        this.cusPhone = cusPhone;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getStaffNumber() {
        return staffNumber;
    }

    public void setStaffNumber(String staffNumber) {
        this.staffNumber = staffNumber;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSalecom() {
        return salecom;
    }

    public void setSalecom(String salecom) {
        this.salecom = salecom;
    }

    public String getStaffNumberOnly() {
        return staffNumberOnly;
    }

    public void setStaffNumberOnly(String staffNumberOnly) {
        this.staffNumberOnly = staffNumberOnly;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
    }
}
