/*
 * Holds the settings for one outgoing call: whether to record, the dial mode, the called number, a
 * talk-time limit, the callee nickname, whether the built-in calling UI is used, and an extra
 * message. Every field has a default, so a new instance can be used after setting only the number.
 * Values are reachable both as public fields and through getters and setters, and nothing here
 * validates them.
 */
package com.yx.ytx.call.dial;

import com.yx.api.USDKCommonManager;

public class USDKDialParamI {
    private boolean defaultCallingUIEnable = true; // true代表使用默认通话界面ui
    public boolean isNeedRecord = false;
    public int dialType = USDKCommonManager.DIALTYPE_OTT;
    public String calledPhone = "";
    /**
     * Short.MAX_VALUE is 32767, i.e. 0x7FFF, the top of the 1–0x7FFF range named in
     * CODE_ONFAIL_LIMITTALKTIME_ERROR_MSG; the setter below does not check that range.
     */
    public long limitTalkTime = Short.MAX_VALUE;
    public String calledNickName = "";

    public String getCalledNickName() {
        return calledNickName;
    }

    public void setCalledNickName(String calledNickName) {
        this.calledNickName = calledNickName;
    }

    public boolean isNeedRecord() {
        return isNeedRecord;
    }

    public int getDialType() {
        return dialType;
    }

    public String getCalledPhone() {
        return calledPhone;
    }

    /**
     * 设置是否录音
     *
     * @param isNeedRecord
     */
    public void setNeedRecord(boolean isNeedRecord) {
        this.isNeedRecord = isNeedRecord;
    }

    /**
     * 设置呼出模式
     *
     * @param dialType : {@link USDKCommonManager#DIALTYPE_OTT} 默认值
     */
    public void setDialType(int dialType) {
        this.dialType = dialType;
    }

    /**
     * 设置被叫号码
     *
     * @param calledPhone
     */
    public void setCalledPhone(String calledPhone) {
        this.calledPhone = calledPhone;
    }

    /**
     * 最大通话时长
     *
     * @return
     */
    public long getLimitTalkTime() {
        return limitTalkTime;
    }

    /**
     * 设置最大通话时长
     *
     * @param limitTalkTime
     */
    public void setLimitTalkTime(long limitTalkTime) {
        this.limitTalkTime = limitTalkTime;
    }

    public boolean isDefaultCallingUIEnable() {
        return defaultCallingUIEnable;
    }

    public void setDefaultCallingUIEnable(boolean defaultCallingUIEnable) {
        this.defaultCallingUIEnable = defaultCallingUIEnable;
    }

    /**
     * Defaults to an empty string; the setter stores whatever it is given, null included.
     */
    private String externMsg = "";

    /**
     * 设置拨号时的扩展数据
     *
     * @param externMsg 呼叫自定义扩展消息，不用则不要设置
     */
    public void setExternMsg(String externMsg) {
        this.externMsg = externMsg;
    }

    public String getExternMsg() {
        return externMsg;
    }
}
