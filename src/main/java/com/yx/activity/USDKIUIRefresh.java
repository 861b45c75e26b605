package com.yx.activity;

/**
 * A call screen the engine bridge refreshes.
 */
public interface USDKIUIRefresh {
}
