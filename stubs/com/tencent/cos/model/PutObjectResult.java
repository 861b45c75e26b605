/*
 * Stand-in for the Tencent COS v4 SDK's upload result (not served): where the stored file is.
 */
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String access_url;
    public String resource_path;
    public String url;
    public String source_url;
}
