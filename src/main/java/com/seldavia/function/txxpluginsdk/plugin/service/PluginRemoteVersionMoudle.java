/*
 * Builds a Retrofit instance with Gson conversion and the RxJava call adapter, so PluginApi
 * methods can return Observables, and runs such Observables with network work on the I/O scheduler
 * and results on the main thread. PluginDownloadMoudle reuses both static helpers with its own
 * progress-reporting client.
 */
package com.seldavia.function.txxpluginsdk.plugin.service;

import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginBean;
import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginInfo;

import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Asks the plugin server (base URL ending with "/") for its plugin list. */
public class PluginRemoteVersionMoudle {

    private final Retrofit retrofit;

    public PluginRemoteVersionMoudle(String baseUrl) {
        retrofit = retrofit(baseUrl, new OkHttpClient.Builder());
    }

    /**
     * Retrofit rejects a base URL whose path does not end in "/", throwing
     * IllegalArgumentException here.
     */
    static Retrofit retrofit(String baseUrl, OkHttpClient.Builder client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /** Runs the call on the I/O scheduler and delivers its result on the main thread. */
    static <T> void subscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // The call runs on an I/O thread once subscribed; onNext, onError and onCompleted reach
        // the subscriber on the main thread, so it may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Nothing is sent until this subscribes, because an Observable from Retrofit starts its call
     * on subscription.
     */
    public void getRemoteVersionInfo(Observable<RemotePluginInfo<List<RemotePluginBean>>> observable,
                                     Subscriber<RemotePluginInfo<List<RemotePluginBean>>> subscriber) {
        subscribe(observable, subscriber);
    }
}
