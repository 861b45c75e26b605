package com.seldavia.function.txxpluginsdk.plugin.service;

import com.belromex.call.utils.NetworkUtils;

/** The plugin SDK's name for the network helper: isNetworkConnected(Context). */
public class NetWorkUtil extends NetworkUtils {
}
