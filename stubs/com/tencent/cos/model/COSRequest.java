/*
 * Stand-in for the Tencent COS v4 SDK's request base (not served).
 */
package com.tencent.cos.model;

public class COSRequest {
}
