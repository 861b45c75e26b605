/*
 * Declares one string constant shared across the utility package.
 */
package com.brasalio.isalessystem.common.utils;

public class XFConstant {
    //标识语音交互请求
    public final static String XF_ROBOT_FUNC_TAG = "xf_robot_func_tag";
}
