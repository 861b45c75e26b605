/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: a video file.
 */
package com.tencent.wework.api.model;

public class WWMediaVideo extends WWMediaFile {
}
