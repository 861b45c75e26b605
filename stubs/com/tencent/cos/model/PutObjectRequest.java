/*
 * Stand-in for the Tencent COS v4 SDK's upload request (not served): which file goes where, signed.
 */
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

/**
 * Carries an upload's bucket, store path, local source file, sign and progress listener as
 * settable fields.
 */
public class PutObjectRequest extends COSRequest {

    private String bucket;
    private String cosPath;
    private String srcPath;
    private String sign;
    private IUploadTaskListener listener;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
