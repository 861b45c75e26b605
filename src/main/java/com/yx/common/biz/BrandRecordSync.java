/*
 * Keeps one device contact for the brand in step with the brand contact data from the server.
 * startBrandRecordSync throttles runs through a static timestamp shared by all calls in the
 * process. syncBrandRecords then runs on a background task: without brand permission it deletes
 * the saved contact, otherwise it fetches the contact JSON and either deletes, updates an existing
 * raw contact or inserts a new one. The contact to update is chosen from the stored JSON, the
 * saved raw contact id, and name lookups by the new and then the old business name. Each branch
 * reports through notifySuccess or notifyFailure.
 */
package com.yx.common.biz;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.bean.BrandContactsBean;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ContactsHelper;

import java.util.List;

public class BrandRecordSync {
    private static final String logTag=USDKCallClient.TAG_USDK;
    /**
     * Marks this class's contact sync log lines so they can be told apart under the shared SDK
     * tag.
     */
    private static final String logPrefix="BrandC ";
    /**
     * Minimum gap between throttled runs: 4*60*60*1000 = 14,400,000 ms, that is four hours.
     */
    private static  long syncIntervalMillis=4*60*60*1000;// 同步间隔
    /**
     * Zero means no run has been allowed yet. Because it is static and held only in memory, it
     * resets when the process restarts, so the first call after a restart skips the interval
     * check.
     */
    private static  long lastSyncTime=0;


    /**
     * Entry point used after the brand info step. It does nothing when call permission is missing
     * or the interval has not yet passed.
     */
    public static void startBrandRecordSync(Context context){
        if(shouldSyncBrandRecords(context)){
            Logger.infoWithTag(logTag,"条件满足，开始启动品牌通讯录业务处理");
            syncBrandRecordsWithLog(context);
        }
    }

    /**
     * Has a side effect: each time it returns true it also records the current time. Two calls in
     * a row therefore return true at most once within the interval.
     */
    private static boolean shouldSyncBrandRecords(Context context) {

        if(UserSession.hasBrandCallPermission(context)){
            // On the first allowed run, the current time becomes the baseline and true is returned
            // without checking the interval.
            if(lastSyncTime==0){
                Logger.infoWithTag(logTag,"lastTime="+lastSyncTime);
                lastSyncTime=System.currentTimeMillis();
                return true;
            }
            long now=System.currentTimeMillis();
            long timeDinstance=now-lastSyncTime;
            Logger.infoWithTag(logTag,"timeDinstance="+timeDinstance+"  lastTime="+lastSyncTime+"  currentTime="+now);
            // Math.abs makes a clock set backwards count as elapsed time. Example: lastSyncTime
            // 20,000,000 and now 5,000,000 gives -15,000,000, whose absolute value 15,000,000 is
            // at least 14,400,000, so the method returns true.
            if(Math.abs(timeDinstance)>=syncIntervalMillis){
                lastSyncTime=now;
                return true;
            }

        }
        // Without brand call permission the timestamp is left untouched. If lastSyncTime is still
        // 0, a later call made with permission can run at once.
        return false;
    }

    /**
     * Runs the sync immediately, without the interval check or the hasBrandCallPermission check;
     * the task itself still checks hasBrandPermission.
     */
    public static void syncBrandRecordsWithLog(Context context){

        syncBrandRecords(context, new USDKCallBack() {
            @Override
            public void onSuccess(Object result) {
                Logger.infoWithTag(logTag, "品牌通讯录业务处理成功 ");
            }

            @Override
            public void onFailed(Object result) {
                Logger.infoWithTag(logTag, "品牌通讯录业务处理失败 resule="+result);
            }
        });

    }

    public static void syncBrandRecords(final Context context, final USDKCallBack callBack){
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Logger.infoWithTag(logTag,"开始品牌通讯录业务处理");
                // Losing permission removes the previously saved brand contact before failure is
                // reported, so the device entry is cleared rather than left with old data.
                if(!UserSession.hasBrandPermission(context)){
                    Logger.infoWithTag(logTag,logPrefix+"没权限");
                    BrandContactsBean.deleteSavedContact(context);
                    notifyFailure(callBack,"没权限");
                    return;
                }

                UsdkHttpApi.queryVbContacts(context, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The cast sits inside the try, so a result that is not a String
                            // reaches the catch and is reported as a failure.
                            String newJson = (String) result;
                            BrandContactsBean newBean = BrandContactsBean.parse(newJson);
                            // 解析结果为空表示解析失败，数据不执行任何操作
                            if(newBean==null){
                                notifyFailure(callBack,"品牌通讯录业务处理解析数据失败 json="+newJson);
                                return;
                            }
                            if(!newBean.isSuccess()){//  此时isSuccess一定等于false
                                if(!newBean.hasData()){// 解析结果为Data字段不存在，数据删除
                                    BrandContactsBean.deleteSavedContact(context);
                                    notifySuccess(callBack,"品牌通讯录业务处理成功");
                                }else {
                                    // An unsuccessful response that still carries data is treated
                                    // as an error, and the saved contact is left as it is.
                                    notifyFailure(callBack,"品牌通讯录业务处理解析数据失败 isSuccess=false");
                                }

                                return;
                            }


                            // 查询已通讯录，如果不存在则插入
                            String bizName=newBean.getBizName();
                            // oldJson is the contact JSON saved by an earlier run. If it is empty,
                            // the contact is matched by business name; otherwise the saved raw
                            // contact id is checked first.
                            String oldJson= UserSession.getBrandContacts(context);
                            Logger.infoWithTag(logTag,logPrefix+"newJson="+newJson);
                            Logger.infoWithTag(logTag,logPrefix+"oldJson="+oldJson);
                            if(TextUtils.isEmpty(oldJson)){// 不存在则按照业务名称
                                // 查询设备
                                List<Long> ids = ContactsHelper.queryContactIdsByName(context, bizName);
                                // When several contacts share the business name, only the first id
                                // returned is updated.
                                if(ids!=null&&ids.size()>0){// 如果存在更新
                                    long updataId = ids.get(0);

                                    boolean isOK=BrandContactsBean.updateContact(context,updataId,newJson,newBean);
                                    Logger.infoWithTag(logTag,logPrefix+"id 存在 ids.size()="+ids.size()+" updataId ="+updataId+"  isOK="+isOK);
                                    if(isOK){
                                        notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                    }else {
                                        notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                    }

                                }else{// 不存在插入新的
                                    // No contact carries the business name, so a new one is
                                    // inserted from both the bean and the raw JSON.
                                    boolean isOK=BrandContactsBean.saveBrandContacts(context,newBean,newJson);
                                    Logger.infoWithTag(logTag,logPrefix+"id 不存在 插入isOK="+isOK);
                                    if(isOK){
                                        notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                    }else {
                                        notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                    }
                                }
                            }else{// 已存在先查看是否已经存在

                                long rawContactsId= BrandContactsBean.loadRawContactId(context);// 已保存通讯录的Id
                                // The saved id may point to a contact that is no longer on the
                                // device, so its presence is checked before the id is reused.
                                boolean isExist=ContactsHelper.hasContact(context,rawContactsId);
                                Logger.infoWithTag(logTag,logPrefix+"oldJson存在"+" rawContactsId="+rawContactsId+"  isExist="+isExist);

                                if(isExist){// 已存在表示就是保存的json走的流程
                                    int oldVersion=BrandContactsBean.loadVersion(context);
                                    int contactsVersion=ContactsHelper.getRawContactVersion(context,rawContactsId);
                                    Logger.infoWithTag(logTag,logPrefix+"oldVersion="+oldVersion+"  contactsVersion="+contactsVersion);

                                    // 与旧数据比较后更新通讯录
                                    BrandContactsBean oldBean = BrandContactsBean.parse(oldJson);
                                    newBean.isSameAs(oldBean);
                                    // Updates the raw contact whose id was saved earlier, instead
                                    // of searching by name.
                                    boolean isOK=BrandContactsBean.updateContact(context,rawContactsId,newJson,newBean);
                                    Logger.infoWithTag(logTag,logPrefix+"新旧json不相等，需要更新 isOK="+isOK);
                                    if(isOK){
                                        notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                    }else {
                                        notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                    }

                                }else{// 否则表示走的是本地的json以为着不存在，需要查询通讯录是不是已经删除了存在

                                    // The saved contact is gone, so the lookup falls back to the
                                    // new business name, and then to the old name taken from
                                    // oldJson.
                                    List<Long> ids = ContactsHelper.queryContactIdsByName(context, bizName);
                                    Logger.infoWithTag(logTag,logPrefix+"ids ="+ids);
                                    if(ids!=null&&ids.size()>0){// 如果存在更新
                                        long updataId = ids.get(0);
                                        boolean isOK=BrandContactsBean.updateContact(context,updataId,newJson,newBean);
                                        Logger.infoWithTag(logTag,logPrefix+"id可能存在 ids.size()="+ids.size()+" updataId ="+updataId+"  isOK="+isOK);
                                        if(isOK){
                                            notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                        }else {
                                            notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                        }
                                    }else {// 按旧业务名称查询，存在则更新，不存在则插入
                                        // Built from oldJson with the constructor rather than
                                        // parse, only to read the business name stored by the
                                        // previous run. This covers a brand whose name has changed
                                        // since that run.
                                        BrandContactsBean tempOldBean = new BrandContactsBean(oldJson);
                                        String oldBizName=tempOldBean.getBizName();
                                        List<Long> oldIds = ContactsHelper.queryContactIdsByName(context, oldBizName);
                                        if(oldIds!=null&&oldIds.size()>0){// 更新
                                            long updataId = oldIds.get(0);
                                            boolean isOK=BrandContactsBean.updateContact(context,updataId,newJson,newBean);
                                            Logger.infoWithTag(logTag,logPrefix+"id可能存在 ids.size()="+oldIds.size()+" updataId ="+updataId+"  isOK="+isOK);
                                            if(isOK){
                                                notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                            }else {
                                                notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                            }


                                        }else {
                                            // No contact was found under either name, so a new one
                                            // is inserted.
                                            boolean isOK=BrandContactsBean.saveBrandContacts(context,newBean,newJson);
                                            Logger.infoWithTag(logTag,logPrefix+"id不存在 插入新的数据 isOK="+isOK);
                                            if(isOK){
                                                notifySuccess(callBack,"品牌通讯录业务处理插入成功");
                                            }else {
                                                notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                                            }
                                        }
                                    }
                                }


                            }

                        }catch (Exception e){
                            // Any exception while parsing or accessing contacts ends as a failure
                            // with a fixed message, and the exception itself is not logged.
                            notifyFailure(callBack,"品牌通讯录业务处理插入失败");
                        }


                    }

                    @Override
                    public void onFailed(Object result) {
                        // The HTTP failure result is not passed on; the callback receives a fixed
                        // message.
                        notifyFailure(callBack,"品牌通讯录业务处理 获取数据失败");
                    }
                });
            }
        });
    }



    /**
     * Both helpers skip a null callback, so the branches above can report without their own null
     * checks.
     */
    private static void notifySuccess(USDKCallBack callBack,Object result){
        if(callBack!=null){
            callBack.onSuccess(result);
        }
    }

    private static void notifyFailure(USDKCallBack callBack,Object result){
        if(callBack!=null){
            callBack.onFailed(result);
        }
    }

}
