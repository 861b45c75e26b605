package com.seldavia.function.txxpluginsdk.plugin.service;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

/** Downloads plugin files from the plugin server through the given client (which reports progress). */
public class PluginDownloadMoudle {

    private final Retrofit retrofit;

    public PluginDownloadMoudle(String baseUrl, OkHttpClient.Builder client) {
        retrofit = PluginRemoteVersionMoudle.retrofit(baseUrl, client);
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /** Runs the download work on the I/O scheduler and reports on the main thread. */
    public void downloadPlugins(Observable<Integer> observable, Subscriber<Integer> subscriber) {
        PluginRemoteVersionMoudle.subscribe(observable, subscriber);
    }
}
