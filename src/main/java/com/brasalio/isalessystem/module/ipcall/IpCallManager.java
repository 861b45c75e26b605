/*
 * Singleton that takes call events as the IIPCallListener of its base class and forwards three of
 * them into a RePlugin plugin by reflection. For talking, hangup and showView, it fetches the
 * class loader of the "app.custom" plugin and loads IpCallUtilsB from it. It then gets that
 * class's instance through a static getInstance and calls the method of the matching name;
 * showView calls showCallingPpw. The remaining handlers do nothing.
 */
package com.brasalio.isalessystem.module.ipcall;

import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IpCallManager extends AbstractIpCallManager implements IIPCallListener {
    private static IpCallManager instance;
    /**
     * Returned by isIsCall; this is separate from FloatingViewService.isCall, which the other
     * classes here read.
     */
    public static boolean isCall = false;

    /**
     * Passes itself to the inherited setIIPCallListener so that base-class events reach this
     * instance's handlers.
     */
    private IpCallManager() {
        setIIPCallListener(this);
    }

    public static boolean isIsCall() {
        return isCall;
    }

    public static IpCallManager getInstance() {
        if (instance == null) {
            instance = new IpCallManager();
        }
        return instance;
    }

    @Override
    public void on_talking_listener() {
        MyLog.wtf("IPCall ", "on_talking_listener");
        try {
            ClassLoader cl = RePlugin.fetchClassLoader("app.custom");
            // A null loader means the plugin cannot be reached, and the event is dropped after the
            // entry log.
            if (cl == null) {
                return;
            }
            Class clazz = cl.loadClass("com.symerio.app.custom.module.ip_call.utils.IpCallUtilsB");
            Method method = clazz.getMethod("getInstance");
            // getInstance is invoked with a null receiver, so it has to be static on the plugin
            // class; the object it returns is the target of the second call.
            Object object = method.invoke(null);
            Method method2 = clazz.getMethod("on_talking_listener");
            method2.invoke(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void on_hangup_listener() {
        MyLog.wtf("IPCall ", "on_hangup_listener");
        try {
            ClassLoader cl = RePlugin.fetchClassLoader("app.custom");
            if (cl == null) {
                return;
            }
            Class clazz = cl.loadClass("com.symerio.app.custom.module.ip_call.utils.IpCallUtilsB");
            Method method = clazz.getMethod("getInstance");
            Object object = method.invoke(null);
            Method method2 = clazz.getMethod("on_hangup_listener");
            method2.invoke(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logout and the ring, connecting, network-error and wait callbacks below are accepted and
     * ignored.
     */
    @Override
    public void logoutIPCall() {

    }

    @Override
    public void on_ring_listener() {

    }

    @Override
    public void on_other_listener() {

    }

    @Override
    public void on_connecting_listener() {

    }

    @Override
    public void event_answered_net_error_visible() {

    }

    @Override
    public void event_answered_net_error_invisible() {

    }

    @Override
    public void eugo_state_wait() {

    }

    @Override
    public void showView() {
        // The toast comes before the plugin lookup, so it appears even when the plugin is
        // unavailable.
        MyToast.showShort("出来了");
        try {
            ClassLoader cl = RePlugin.fetchClassLoader("app.custom");
            if (cl == null) {
                return;
            }
            Class clazz = cl.loadClass("com.symerio.app.custom.module.ip_call.utils.IpCallUtilsB");
            Method method = clazz.getMethod("getInstance");
            Object object = method.invoke(null);
            Method method2 = clazz.getMethod("showCallingPpw");
            method2.invoke(object);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
