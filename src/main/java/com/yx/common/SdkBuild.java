/*
 * Picks the build type (dev, test, pre-release, release) and applies it to the HTTP base URL and
 * the log switch. initSdk reads a persisted start counter and pushes the current static build type
 * through setBuildType only while that counter is still zero. It then starts the client and the
 * logging and increments the counter, so this setup runs on the first start only. The one-argument
 * setBuildType changes the field alone and configures nothing.
 */
package com.yx.common;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;

/**
 * SDK 构建类型的配置入口
 */
public class SdkBuild {
    //dev(调试服)
    public static final int BUILD_DEV = 0;
    //TEST(测试服)
    public static final int BUILD_TEST = 1;
    //上线前的build
    public static final int BUILD_PRE = 2;
    //线上发布出去的build
    public static final int BUILD_RELEASE = 3;
    private static final String LOG_TAG_PREFIX = "BIZ_BUILD ";
    private static String PREF_NAME = "USDKBuild";
    private static String PREF_KEY_REGISTER_COUNT = "SP_KEY_REGISTERCOUNT";

    /**
     * Defaults to release. Calling setBuildType(int) before initSdk makes the first start
     * configure that build instead.
     */
    private static int buildType = SdkBuild.BUILD_RELEASE;

    /**
     * 启动Sdk,并进行相关配置
     */
    public static void initSdk(Context context) {
        int registerCount = (int) CallPrefs.getValue(context,
                PREF_NAME, PREF_KEY_REGISTER_COUNT, 0);

        // A missing counter reads as 0, meaning first start. On later starts neither configure
        // method runs from here.
        if (registerCount <= 0) {
            //保存当前build type
            setBuildType(context, getBuildType());
        }
        Logger.infoWithTag(USDKCallClient.TAG_USDK,
                LOG_TAG_PREFIX + "registerCount=" + registerCount);

        USDKCallClient.show(context);
        Logger.logBuildConfig(context);

        UserSession.getInstance().logBizInfo(context);
        // Incremented and saved only after the steps above, so an exception during them leaves the
        // old count and the setup runs again next time.
        registerCount++;
        CallPrefs.putValue(context, PREF_NAME, PREF_KEY_REGISTER_COUNT, registerCount);
    }

    /**
     * 设置build参数
     *
     * @param build 上述四个值:BUILD_DEV,BUILD_TEST,BUILD_PRE,BUILD_RELEASE
     */
    public static void setBuildType(Context context, int build) {
        if (build < BUILD_DEV || build > BUILD_RELEASE) {
            throw new IllegalArgumentException("build is error =" + build);
        }
        buildType = build;
        configureServerUrl(context, build);
        configureDebugLog(context, build);
    }

    /**
     * Only stores the value. The URL and the log switch stay as they are until the two-argument
     * form or a configure method runs.
     */
    public static void setBuildType(int build) {
        if (build < BUILD_DEV || build > BUILD_RELEASE) {
            throw new IllegalArgumentException("build is error =" + build);
        }
        buildType = build;
    }

    /**
     * 获取build参数
     *
     * @return 上述四个值:BUILD_DEV,BUILD_TEST,BUILD_PRE,BUILD_RELEASE
     */
    public static int getBuildType() {
        return buildType;
    }

    /**
     * 配置日志的打印开关
     */
    public static void configureDebugLog(Context context, int buildType) {
        // Only release turns logging off; dev, test and pre-release all keep it on.
        boolean closeDebugLog = buildType == SdkBuild.BUILD_RELEASE;
        if (closeDebugLog) {
            //客户模式：关闭日志
            Logger.setShowLog(false);
        } else {
            //调试模式,打开日志
            Logger.setShowLog(true);
        }
    }

    /**
     * 配置服务器的地址
     */
    public static void configureServerUrl(Context context, int buildType) {
        if (buildType == SdkBuild.BUILD_DEV) {
            //dev环境：修改HTTP服务器地址
            UsdkHttpApi.setBaseUrl(context, "http://203.0.113.1:8384/");
        } else if (buildType == SdkBuild.BUILD_TEST) {
            //TEST环境：修改HTTP服务器地址
            UsdkHttpApi.setBaseUrl(context, "http://203.0.113.2:8384/");
        } else {
            //未保存地址或保存的是dev/TEST地址时使用线上HTTP服务器地址
            String cachedUrl = UsdkHttpApi.getBaseUrlCached(context);
            // For pre-release and release, the cached URL is replaced only when it is empty or is
            // one of the two debug addresses. For example, a device that last ran as dev switches
            // to the live server, while any other saved URL is kept.
            if (TextUtils.isEmpty(cachedUrl)
                    || "http://203.0.113.1:8384/".equals(cachedUrl)
                    || "http://203.0.113.2:8384/".equals(cachedUrl)) {
                UsdkHttpApi.setBaseUrl(context, "https://sdk.example/");
            }
        }
    }
}
