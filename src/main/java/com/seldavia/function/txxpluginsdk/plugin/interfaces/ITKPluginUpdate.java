package com.seldavia.function.txxpluginsdk.plugin.interfaces;

/** Told when TXXPluginManager.updatePlugin has ended, whether or not anything was installed. */
public interface ITKPluginUpdate {
    void finished();
}
