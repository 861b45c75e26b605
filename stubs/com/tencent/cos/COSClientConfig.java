/*
 * Stand-in for the Tencent COS v4 SDK's client settings (not served): the bucket's region.
 */
package com.tencent.cos;

public class COSClientConfig {

    private String endPoint;

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }
}
