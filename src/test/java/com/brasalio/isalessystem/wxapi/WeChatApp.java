package com.brasalio.isalessystem.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Plays the WeChat app in tests: a package that the host says is installed, signed as the open SDK
 * expects, that takes the SDK's requests and sends back answers the way the SDK reads them.
 */
public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Installs WeChat reporting that open-SDK version. */
    public static void install(int sdkVersion) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The extras of the next screen the app opened in WeChat, or null when it opened none there. */
    public static Bundle nextRequest() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent.getExtras();
            }
        }
        return null;
    }

    /** WeChat's answer to the app, aimed at its wxapi.WXEntryActivity. */
    public static Intent answer(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 638058496;
        Application app = RuntimeEnvironment.getApplication();
        return new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, PACKAGE));
    }
}
