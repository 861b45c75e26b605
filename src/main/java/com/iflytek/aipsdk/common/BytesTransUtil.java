package com.iflytek.aipsdk.common;

/**
 * Byte/sample conversion for 16-bit little-endian PCM.
 */
public class BytesTransUtil {
    private static final BytesTransUtil INSTANCE = new BytesTransUtil();

    public static BytesTransUtil getInstance() {
        return INSTANCE;
    }

    /** Two bytes per sample, low byte first; an odd last byte is dropped. */
    public short[] Bytes2Shorts(byte[] buf) {
        short[] shorts = new short[buf.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        }
        return shorts;
    }
}
