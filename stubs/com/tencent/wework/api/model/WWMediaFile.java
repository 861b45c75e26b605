/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: a file.
 */
package com.tencent.wework.api.model;

public class WWMediaFile extends WWBaseMessage {
    public String fileName;
    public String filePath;
}
