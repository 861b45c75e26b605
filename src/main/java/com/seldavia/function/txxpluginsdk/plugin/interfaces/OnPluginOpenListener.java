package com.seldavia.function.txxpluginsdk.plugin.interfaces;

/** The result of opening a plugin screen through TXXPluginManager.startActivity. */
public interface OnPluginOpenListener {
    void onSuccess();

    void onFailure();
}
