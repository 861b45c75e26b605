/*
 * Registers the device with JPush under an alias and a tag set. setTag() refreshes the token and
 * asks the server for tags. Once that request ends, setTagList() builds the alias from the stored
 * "imei" value and submits it. mTagsCallback restarts setTag() on any nonzero result.
 */
package com.brasalio.isalessystem.user;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.JPushTag;
import com.brasalio.isalessystem.common.utils.MyLog;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * 主app中的方法
 * 设置极光推送的别名和tag
 */
public class JPushUtil {
    private static JPushUtil instance;

    TXXCommonSPUtils spUtils;
    //tag别名列表
    private List<String> tagList;

    /**
     * 回调接口
     */
    private TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int i, String s, Set<String> set) {
            // 0 is treated as success; any other code reruns the whole chain, including the token
            // refresh and the tag request.
            switch (i) {
                case 0:
                    MyLog.wtf("setJpushTag", "设置tag成功,tags:" + set.toString() + ",alias:" + s);
                    break;
                default:
                    setTag();
                    MyLog.wtf("setJpushTag", "设置tag失败");
                    break;
            }
        }
    };

    private JPushUtil() {

    }

    //单例
    public static JPushUtil getInstance() {
        if (instance == null) {
            synchronized (JPushUtil.class) {
                if (instance == null) {
                    instance = new JPushUtil();
                }
            }
        }
        return instance;
    }

    //1、设置推送的别名和tag
    public void setTag() {
        HostUserUtil.initUserInfo();
        requestTagArray();
    }

    private void setTagList() {

        //此为主APP的context
        spUtils = new TXXCommonSPUtils(App.getAppContext(), "autoLogin");
        //此部为tag列别
        Set<String> set = new LinkedHashSet<>();
        //增加别名
        String string = spUtils.getString("imei");
        // The alias is also added as the first tag. With LinkedHashSet, alias "A" and server tags
        // ["t1","A"] give {"A","t1"}, in that order and without the duplicate.
        set.add(string);

        //增加tag列别
        if (tagList != null && tagList.size() != 0) {
            // A null or empty tagList, as before any successful response, leaves the alias as the
            // only tag.
            for (String s : tagList) {
                set.add(s);
            }
        }

        //调用jpush方法设置tag和别名
        JPushInterface.setAliasAndTags(App.getAppContext(), string, set, mTagsCallback);
    }

    /**
     * 获取jpush标签列表
     */
    private void requestTagArray() {
        ApiClient.subscribe(ApiClient.getApiService().getJPushTags(
                HostUserUtil.TOKEN
        ), new rx.Subscriber<JPushTag>() {
            @Override
            public void onCompleted() {
                // Registration runs on completion and on error alike, so a failed request still
                // registers with whatever tagList held from an earlier success.
                setTagList();
            }

            @Override
            public void onError(Throwable throwable) {
                setTagList();
            }

            @Override
            public void onNext(JPushTag jPushTag) {
                // Only response code "0" replaces tagList; any other code keeps the previous list.
                switch (jPushTag.getRspCode()) {
                    case "0":
                        tagList = jPushTag.getInfo().getTagList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
