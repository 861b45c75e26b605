package com.iflytek.aipsdk.httpsmt;

/**
 * Gives the engine for a session: the HTTP engine, one for the process, so that a session begun
 * through it is found again by the later calls.
 */
public class MtscyllaFactray {

    public static IMtscylla createMtscylla(String params) {
        return HttpsMtscylla.getInstance();
    }
}
