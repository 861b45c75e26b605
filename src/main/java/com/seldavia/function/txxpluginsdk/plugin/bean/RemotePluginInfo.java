package com.seldavia.function.txxpluginsdk.plugin.bean;

/** The plugin list the server holds for the app. */
public class RemotePluginInfo<T> {
    private T array;

    public T getArray() {
        return array;
    }

    public void setArray(T array) {
        this.array = array;
    }

    @Override
    public String toString() {
        return "RemotePluginInfo{array=" + array + "}";
    }
}
