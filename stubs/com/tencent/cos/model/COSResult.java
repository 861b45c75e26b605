/*
 * Stand-in for the Tencent COS v4 SDK's result (not served): the store's code (0 = done) and message.
 */
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
