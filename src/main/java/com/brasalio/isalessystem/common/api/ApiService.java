package com.brasalio.isalessystem.common.api;

/**
 * The backend's calls (Retrofit, RxJava 1). Each part of the app adds the calls it makes.
 */
public interface ApiService {
}
