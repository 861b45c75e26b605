/*
 * Bundles the host app's session actions in a lazily created singleton. logout() first refreshes
 * HostUserUtil's static token and staff id so the server call carries current values. It then
 * sends the ACTION broadcast to close plugin screens and finally calls App.logout().
 * freshmanLogout() does only the last two steps and ends in App.logoutToFreshman(). exitApp() is
 * separate from these and only reaches into the login plugin by reflection.
 */
package com.brasalio.isalessystem.user;

import android.content.Intent;

import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.BaseBean;
import com.brasalio.isalessystem.common.utils.MyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rx.Subscriber;

/**
 * 主app中的方法，通过RePlugin查找插件的ClassLoader
 */

public class AppUtil {

    private static AppUtil instance;

    /**
     * Broadcast action sent by both logout paths; a receiver gets it only if its filter matches
     * this exact string.
     */
    public static final String ACTION = "finishTxx";

    private AppUtil() {
    }

    //单例
    public static AppUtil getInstance() {
        if (instance == null) {
            synchronized (AppUtil.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // creating another instance after the first thread already did.
                if (instance == null) {
                    instance = new AppUtil();
                }
            }
        }
        return instance;
    }

    //退出应用时从LoginUtil中清空登陆任务集合
    public void exitApp() {
        try {
            //1、获取ClassLoader
            ClassLoader classLoader = RePlugin.fetchClassLoader("app.login");
            // Without a ClassLoader for the login plugin there is nothing to clear, so the method
            // returns quietly.
            if (classLoader == null) {
                return;
            }
            Class<?> appUtilClass = classLoader.loadClass("com.symerio.app.login.commom.utils.LoginUtil");
            //2.1、获取 单例instance
            Method getInstanceM = appUtilClass.getMethod("getInstance");
            // getInstance is static on the plugin class, so invoke takes null as the receiver.
            Object appUtilObject = getInstanceM.invoke(null);
            //2.2、获取finishLoginTask方法并调用
            Method exit = appUtilClass.getMethod("finishLoginTask");
            exit.invoke(appUtilObject);
        } catch (ClassNotFoundException e) {
            // Each of these four reflection failures is only printed; the caller is never told the
            // task list was not cleared.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    //退出登录
    public void logout() {
        //使登陆中的信息为最新
        HostUserUtil.initUserInfo();
        //调用退出登录接口
        ApiClient.subscribe(ApiClient.getApiService().logout(
                HostUserUtil.USER_STAFF_BUILDER,
                HostUserUtil.TOKEN
        ), new Subscriber<BaseBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed logout request is only logged; the broadcast and App.logout() below run
                // whatever the request's outcome.
                MyLog.wtf("logout", e.getMessage());
            }

            @Override
            public void onNext(BaseBean baseBean) {
                MyLog.wtf("logout" , baseBean.getInfo().toString());
            }
        });
        //1、发送广播，关闭所有plugin的页面

        Intent intent = new Intent();
        // Plugin screens are signalled to close before App.logout() runs, so the host's
        // post-logout handling comes after the closing broadcast.
        intent.setAction(ACTION);
        App.getAppContext().sendBroadcast(intent);

        //2、调用主app logout方法 完成退出之后操作
        ((App) App.getAppContext()).logout();
    }

    //注销
    public void freshmanLogout() {
        //1、发送广播，关闭所有plugin的页面
        Intent intent = new Intent();
        intent.setAction(ACTION);
        App.getAppContext().sendBroadcast(intent);

        //2、调用主app logoutToFreshman方法 完成退出之后操作
        ((App) App.getAppContext()).logoutToFreshman();
    }

    //更新isMain标识
    public void updateIsMain(boolean flag) {
        App.isMain = flag;
    }
}
