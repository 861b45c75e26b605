package com.brasalio.isalessystem.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.bean.FunctionMoudleBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

import java.util.List;

/**
 * The modules the signed-in user may open: the functionList that the auto-login stores in the
 * "autoLogin" settings.
 */
public class PermissionModulesUtil {

    /** The module of that path, or null when the user may not open it. */
    public static FunctionMoudleBean getModuleForPath(String path) {
        String json = new TXXCommonSPUtils(App.getAppContext(), "autoLogin").getString("functionList");
        List<FunctionMoudleBean> modules = new Gson().fromJson(json, new TypeToken<List<FunctionMoudleBean>>() {
        }.getType());
        if (modules != null) {
            for (FunctionMoudleBean module : modules) {
                if (module != null && module.getPath() != null && module.getPath().equals(path)) {
                    return module;
                }
            }
        }
        return null;
    }

    /** Opens the module's screen; a module the user may not open (null) opens nothing. */
    public static void clickListenerEvents(Activity activity, FunctionMoudleBean module) {
        if (module == null) {
            return;
        }
        RePlugin.startActivity(activity, RePlugin.createIntent(module.getPluginName(), module.getActivityName()));
    }

    /** Opens the main plugin's sign-in-with-iSales (oauth) screen for that oauth id. */
    public static void startIsalesOauthActivity(Activity activity, String oauthId, boolean fromLogin) {
        Intent intent = RePlugin.createIntent("app.main", "com.symerio.app.main.oauth.IsalesOauthActivity");
        intent.putExtra("oauthID", oauthId);
        intent.putExtra("fromLogin", fromLogin);
        RePlugin.startActivity(activity, intent);
    }
}
