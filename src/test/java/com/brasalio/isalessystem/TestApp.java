package com.brasalio.isalessystem;

import com.yx.common.SdkBuild;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as Robolectric makes it for each test (it takes Test + the manifest's class): the
 * calling SDK's environment is static and outlives a test, so it is set back to where a new
 * process starts before the app registers the SDK again; left at App's own setting, it sent
 * registration to the SDK's built-in test server, a fixed address off this machine.
 */
public class TestApp extends App implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        SdkBuild.setBuildType(SdkBuild.BUILD_RELEASE);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
