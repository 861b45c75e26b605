/*
 * Forwards a WeChat result code and message to the plugin class and method that WeChatShareUtil
 * currently names, by reflection through that plugin's RePlugin class loader. Nothing is sent
 * unless all three names are non-empty and the plugin is not "app".
 */
package com.brasalio.isalessystem.wxapi;

import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.common.utils.WeChatShareUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeChatResultReporter {
    /**
     * 通知各自的类来处理结果
     *
     * @param code 微信返回的code码
     */
    public static void reportResult(String code,String message) {
        if (!TextUtils.isEmpty(WeChatShareUtil.mPluginName)) {
            if (!TextUtils.isEmpty(WeChatShareUtil.mPluginClassName)) {
                if (!TextUtils.isEmpty(WeChatShareUtil.mPluginMethodName)) {
                    if (WeChatShareUtil.mPluginName.equals("app")) {
                        return;
                    }
                    try {
                        ClassLoader cl = RePlugin.fetchClassLoader(WeChatShareUtil.mPluginName);
                        // A null loader means RePlugin could not provide the plugin, so the report
                        // is dropped silently.
                        if (cl == null) {
                            return;
                        }
                        Class<?> clz = cl
                                .loadClass(WeChatShareUtil.mPluginClassName);
                        // The target class needs a public static no-argument getInstance and a
                        // public method with two String parameters; the instance receives the code
                        // first, then the message.
                        Method alg = clz.getMethod("getInstance");
                        Object obj = alg.invoke(null);
                        alg = clz.getMethod(WeChatShareUtil.mPluginMethodName,new Class[]{String.class,String.class});
                        alg.invoke(obj,code,message);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
