package com.brasalio.isalessystem.common.utils;

import com.brasalio.isalessystem.App;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

/** The host's name for a shared prefs file: the same file as TXXCommonSPUtils of that name. */
public class SPUtils extends TXXCommonSPUtils {

    public SPUtils(String name) {
        super(App.getAppContext(), name);
    }
}
