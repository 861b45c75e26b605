/*
 * Holds a received packet's bytes as-is, marked ready at construction, and serves them through the
 * DataPack accessors instead of building them from params.
 */
package com.yx.call.datapack;

/**
 * 原始数据包
 */
public class RawDataPack extends DataPack {

    private byte[] encodedBytes = null;
    private byte[] rawBytes = null;
    private String text = "";

    public RawDataPack() {
        this.ready = true;

    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
        // Decodes with the platform default charset; passing null throws a NullPointerException
        // here.
        this.text = new String(this.rawBytes);
    }

    public void setEncodedBytes(byte[] encodedBytes) {
        this.encodedBytes = encodedBytes;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public byte[] getBytes() {
        return encodedBytes;
    }

    @Override
    public byte[] getEncryptedBytes() {
        // Returns exactly the array given to setRawBytes, not one produced by encryption.
        return rawBytes;
    }

    @Override
    public int getBytesLength() {
        return getBytes() == null ? 0 : getBytes().length;
    }

    @Override
    public int getEncryptedLength() {
        return getEncryptedBytes() == null ? 0 : getEncryptedBytes().length;
    }
}
