package com.iflytek.aipsdk.httpsmt;

/**
 * Common type of the engine call listeners.
 */
public interface IListener {
}
