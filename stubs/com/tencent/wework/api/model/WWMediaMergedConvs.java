/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: merged chat records.
 */
package com.tencent.wework.api.model;

public class WWMediaMergedConvs extends WWBaseMessage {
}
