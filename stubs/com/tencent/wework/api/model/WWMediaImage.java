/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: an image file.
 */
package com.tencent.wework.api.model;

public class WWMediaImage extends WWMediaFile {
}
