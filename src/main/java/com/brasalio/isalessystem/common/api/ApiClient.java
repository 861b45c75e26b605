/*
 * Gives the app a Retrofit ApiService per base URL, built on first request and cached; every
 * service shares one OkHttp client and decodes JSON with Gson into RxJava Observables. The default
 * URL is read again on each call, so changing the property affects later lookups, while subscribe
 * moves a call's work to the I/O scheduler and its results to the main thread.
 */
package com.brasalio.isalessystem.common.api;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The backend client: one Retrofit service per base URL. The default base URL is the setting
 * api_base_url (a string resource), which the system property isales.api.url overrides.
 */
public class ApiClient {

    private static final Map<String, ApiService> SERVICES = new HashMap<>();

    /**
     * Shared by every service, so timeouts and connection pooling are common to all of them.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String baseUrl() {
        return System.getProperty("isales.api.url", App.getAppContext().getString(R.string.api_base_url));
    }

    /**
     * synchronized so two threads asking at once do not each build a service; Retrofit's builder
     * throws if baseUrl does not end in "/".
     */
    public static synchronized ApiService getService(String baseUrl) {
        ApiService service = SERVICES.get(baseUrl);
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HTTP)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            SERVICES.put(baseUrl, service);
        }
        return service;
    }

    public static ApiService getService() {
        // The five methods below all return this same default service.
        return getService(baseUrl());
    }

    public static ApiService getApiService() {
        return getService();
    }

    public static ApiService getApi() {
        return getService();
    }

    public static ApiService getInstance() {
        return getService();
    }

    public static ApiService getDefaultService() {
        return getService();
    }

    public static ApiService getApiWithBaseUrl(String baseUrl) {
        return getService(baseUrl);
    }

    /** Runs the call on the I/O scheduler and delivers its result on the main thread. */
    public static <T> Subscription subscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        // The caller keeps the returned Subscription; unsubscribing from it stops results from
        // reaching the subscriber.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
