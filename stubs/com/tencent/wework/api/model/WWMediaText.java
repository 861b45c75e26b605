/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: a text message.
 */
package com.tencent.wework.api.model;

public class WWMediaText extends WWBaseMessage {
    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }
}
