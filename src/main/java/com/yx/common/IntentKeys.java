/*
 * Holds only string constants naming Intent extras, nested Bundles and one action, used to pass
 * login, outgoing-call, incoming-call and dial-request data between components. Sender and
 * receiver must use the same constant. Every value here is distinct, so keys placed in one Bundle
 * or Intent never overwrite each other.
 */
package com.yx.common;

public class IntentKeys {
    /** 第三方登录：Key */
    public static final String ACT_LOGIN_THIRD_KEY = "USDK_ACT_LOGIN_THIRD_KEY_KEY";
    /** 第三方登录：名称 */
    public static final String ACT_LOGIN_THIRD_NAME = "USDK_ACT_LOGIN_THIRD_NAME_KEY";
    /** 第三方应用ID */
    public static final String ACT_LOGIN_THIRD_APPID = "USDK_ACT_LOGIN_THIRD_NAME_APPID";
    /** 登录时的被叫手机号 */
    public static final String ACT_LOGIN_CALLED_PHONE = "USDK_ACT_LOGIN_CALLED_PHONE_KEY";

    /** 拨打电话参数：拨打信息Bundle */
    public static final String OUT_CALL_BUNDLE = "USDK_OUT_CALL_BUNDLE_KEY";
    /** 拨打电话参数：被拨打者的账号 */
    public static final String OUT_CALL_PHONE_NO = "USDK_OUT_CALL_PHONE_NO_KEY";
    /** 拨打电话参数：被拨打者的昵称 */
    public static final String OUT_CALL_CALLED_NICKNAME = "USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME";

    /** 接听电话参数：接听信息Bundle */
    public static final String IN_CALL_BUNDLE = "USDK_IN_CALL_BUNDLE_KEY";
    /** 接听电话参数：拨打者的账号 */
    public static final String IN_CALL_PHONE_NO = "USDK_IN_CALL_PHONE_NO_KEY";
    /** 接听电话参数：拨打者的UID */
    public static final String IN_CALL_UID = "USDK_IN_CALL_UID_ID_KEY";

    /**
     * Unlike the keys around it, this value has no USDK_ prefix and is written in dotted form,
     * matching its ACTION name rather than an extra key.
     */
    public static final String DIAL_TCP_CONNECTED_ACTION = "com.yx.dial.tcp.connected.to.dial";

    /** 发起呼叫请求：呼叫信息Bundle */
    public static final String DIAL_RECEIVER_BUNDLE = "USDK_DIAL_RECEIVER_BUNDLE_KEY";
    /** 呼叫类型 */
    public static final String DIAL_RECEIVER_CALL_TYPE = "USDK_DIAL_RECEIVER_BUNDLE_CALLTYPE_KEY";
    /** 主叫方的电话号码 */
    public static final String DIAL_RECEIVER_CALLER_NO = "USDK_DIAL_RECEIVER_BUNDLE_CALLERNO_KEY";
    /** 主叫方UID */
    public static final String DIAL_RECEIVER_CALLER_UID = "USDK_DIAL_RECEIVER_BUNDLE_CALLERUID_KEY";
    /** 被叫方的电话号码 */
    public static final String DIAL_RECEIVER_CALLED_NO = "USDK_DIAL_RECEIVER_BUNDLE_CALLEDNO_KEY";
    /** 被叫方UID */
    public static final String DIAL_RECEIVER_CALLED_UID = "USDK_DIAL_RECEIVER_BUNDLE_CALLEDUID_KEY";
}
