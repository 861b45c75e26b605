/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: a web page link.
 */
package com.tencent.wework.api.model;

public class WWMediaLink extends WWBaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
