/*
 * Holds the signed-in user's profile in public static fields that other classes read directly.
 * initUserInfo() fills them from the user SDK's stored preferences and its local user database.
 * The token and staff id come from TXXUserSPManager and are mirrored into App.emptyText and
 * App.userKeyPrefix. The staff id then keys a lookup in TXXUserDBHelper, and the record it returns
 * overwrites every profile field. clearUserInfo() only blanks the stored token and staff id, and
 * the static fields stay as they are until the next initUserInfo().
 */
package com.brasalio.isalessystem.user;

import android.text.TextUtils;
import android.util.Log;

import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;
import com.brasalio.isalessystem.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 主app中的方法
 * 从TXXUserSDK缓存中读取用户信息
 */

public class HostUserUtil {
    /**
     * Null until initUserInfo() first runs; a null stored token is turned into an empty string
     * there.
     */
    public static String TOKEN;
    private static String LOG_TAG = "HostUser";

    /**
     * Key for the cached profile lookup; when it is empty, initUserInfo() skips the lookup
     * altogether.
     */
    public static String USER_STAFF_BUILDER = "";
    /**
     * These profile fields start as empty strings, false, zero or empty lists. They are replaced
     * only when initUserInfo() finds a cached user; otherwise they keep what they held, including
     * values left by an earlier user.
     */
    public static boolean USER_IS_OA = false;
    //是否是中介
    public static boolean USER_IS_AGENT = false;
    public static String USER_IS_BIND = "";
    public static String USER_CHANNEL = "";
    public static String USER_STAFF_NUMBER = "";
    public static String USER_ORG_CODE = "";
    public static String USER_ORG_DESC = "";
    public static String USER_CARD_TYPE = "";
    public static String USER_CARD_SEQ = "";
    public static String USER_ENTER_DATE = "";
    public static String USER_WORK_LIFE = "";
    public static int USER_TOTAL_CUSTOMER_NUM = 0;
    public static int USER_TOTAL_POLICY_NUM = 0;
    public static String USER_HIGHEST_EDU = "";
    public static String USER_MOBILE = "";
    public static String USER_GENDER = "";
    public static String USER_ADDRESS = "";
    public static String USER_NAME = "";
    public static String USER_NICK_NAME = "";
    public static String USER_HEAD_URL = "";
    public static String USER_PASSWORD = "";
    public static String USER_RANK_DESC = "";
    public static String USER_HONOR_DESC = "";
    public static String USER_AG_TYPE = "";
    public static String USER_UCM_COMPANY_CODE = "";
    public static String USER_UCM_EMPLOYNO = "";
    public static String USER_EMPLOYEE_NUMBER = "";
    public static String USER_BRANCH_TYPE = "";
    public static String USER_RECEIPTNO = "";
    /**
     * Replaced by the list objects from the cached record, so these initial empty lists last only
     * until the first successful lookup.
     */
    public static List<String> USER_ROLES = new ArrayList<>();
    public static List<String> USER_CODE_LIST = new ArrayList<>();

    //从TXXUserSDK获取用户信息;
    public static void initUserInfo() {
        //缓存系统数据
        TOKEN = TXXUserSPManager.getInstance(App.getAppContext()).getToken() == null
                ? ""
                : TXXUserSPManager.getInstance(App.getAppContext()).getToken();

        // App.emptyText gets the same token string, so it changes on every initUserInfo() call
        // too.
        App.emptyText = TOKEN;

        //从SPUtil 获取用户id；用户信息（从数据库中获取）；
        USER_STAFF_BUILDER = TXXUserSPManager.getInstance(App.getAppContext()).getStaffBuidler() == null
                ? ""
                : TXXUserSPManager.getInstance(App.getAppContext()).getStaffBuidler();
        // The staff id also becomes App.userKeyPrefix; with no stored id that is the empty string.
        App.userKeyPrefix = USER_STAFF_BUILDER;

        // With no staff id there is no database key, so every profile field below is left
        // untouched.
        if (!TextUtils.isEmpty(USER_STAFF_BUILDER)) {
            TXXUser userFromCache = TXXUserDBHelper.getInstance(App.getAppContext()).getUserFromCache(USER_STAFF_BUILDER);

            // A staff id with no cached record also leaves the profile fields as they were and
            // writes no log line.
            if (userFromCache != null) {
                USER_IS_OA = userFromCache.getIsOA();
                USER_IS_AGENT = userFromCache.getIsAgent();
                USER_IS_BIND = userFromCache.getIsBind();
                USER_CHANNEL = userFromCache.getChannel();
                USER_STAFF_NUMBER = userFromCache.getStaffNumber();
                USER_ORG_CODE = userFromCache.getOrgCode();
                USER_ORG_DESC = userFromCache.getOrgDesc();
                USER_CARD_TYPE = userFromCache.getCardType();
                USER_CARD_SEQ = userFromCache.getCardSeq();
                USER_ENTER_DATE = userFromCache.getEnterDate();
                USER_WORK_LIFE = userFromCache.getWorkLife();
                // The two counts are copied as ints; the other assignments copy the record's
                // strings, flags and lists one to one.
                USER_TOTAL_CUSTOMER_NUM = userFromCache.getTotalCustomerNum();
                USER_TOTAL_POLICY_NUM = userFromCache.getTotalPolicyNum();
                USER_HIGHEST_EDU = userFromCache.getHighestEdu();
                USER_MOBILE = userFromCache.getMobile();
                USER_GENDER = userFromCache.getGender();
                USER_ADDRESS = userFromCache.getAddress();
                USER_NAME = userFromCache.getName();
                USER_NICK_NAME = userFromCache.getNickName();
                USER_HEAD_URL = userFromCache.getHeadUrl();
                USER_PASSWORD = userFromCache.getPassword();
                USER_RANK_DESC = userFromCache.getRankDesc();
                USER_HONOR_DESC = userFromCache.getHonorDesc();
                USER_AG_TYPE = userFromCache.getAgtype();
                USER_UCM_COMPANY_CODE = userFromCache.getUcmCompanyCode();
                USER_UCM_EMPLOYNO = userFromCache.getUcmEmployNo();
                USER_EMPLOYEE_NUMBER = userFromCache.getEmployeeNumber();
                USER_BRANCH_TYPE = userFromCache.getBranchType();
                USER_RECEIPTNO = userFromCache.getReceiptno();
                USER_ROLES = userFromCache.getRoles();
                // The log line below is written at error level on each successful lookup, and the
                // lists print through their toString().
                USER_CODE_LIST = userFromCache.getCodeList();

                // USER_PASSWORD is left out of this log line, and the mobile, address, card number
                // and employee numbers are masked.
                Log.e(LOG_TAG, "USER_IS_OA=" + USER_IS_OA
                        + "; USER_IS_AGENT=" + USER_IS_AGENT
                        + "; USER_IS_BIND=" + USER_IS_BIND
                        + "; USER_CHANNEL=" + USER_CHANNEL
                        + "; USER_STAFF_NUMBER=***"
                        + "; USER_ORG_CODE=" + USER_ORG_CODE
                        + "; USER_ORG_DESC=" + USER_ORG_DESC
                        + "; USER_CARD_TYPE=" + USER_CARD_TYPE
                        + "; USER_CARD_SEQ=***"
                        + "; USER_ENTER_DATE=" + USER_ENTER_DATE
                        + "; USER_WORK_LIFE=" + USER_WORK_LIFE
                        + "; USER_TOTAL_CUSTOMER_NUM=" + USER_TOTAL_CUSTOMER_NUM
                        + "; USER_TOTAL_POLICY_NUM=" + USER_TOTAL_POLICY_NUM
                        + "; USER_HIGHEST_EDU=" + USER_HIGHEST_EDU
                        + "; USER_MOBILE=***"
                        + "; USER_GENDER=" + USER_GENDER
                        + "; USER_ADDRESS=***"
                        + "; USER_NAME=" + USER_NAME
                        + "; USER_NICK_NAME=" + USER_NICK_NAME
                        + "; USER_HEAD_URL=" + USER_HEAD_URL
                        + "; USER_RANK_DESC=" + USER_RANK_DESC
                        + "; USER_HONOR_DESC=" + USER_HONOR_DESC
                        + "; USER_AG_TYPE=" + USER_AG_TYPE
                        + "; USER_UCM_COMPANY_CODE=" + USER_UCM_COMPANY_CODE
                        + "; USER_UCM_EMPLOYNO=***"
                        + "; USER_EMPLOYEE_NUMBER=***"
                        + "; USER_BRANCH_TYPE=" + USER_BRANCH_TYPE
                        + "; USER_RECEIPTNO=***"
                        + "; USER_ROLES=" + USER_ROLES
                        + "; USER_CODE_LIST=" + USER_CODE_LIST
                );
            }
        }
    }

    /**
     * 清空数据
     */
    public static void clearUserInfo() {
        // Only the stored token and staff id are blanked; TOKEN, USER_STAFF_BUILDER and the
        // profile fields keep their values until initUserInfo() runs again.
        TXXUserSPManager.getInstance(App.getAppContext()).putToken("");
        // If the stored staff id then reads back empty, the next initUserInfo() sets
        // USER_STAFF_BUILDER and App.userKeyPrefix to it and skips the database lookup.
        TXXUserSPManager.getInstance(App.getAppContext()).putStaffBuidler("");
    }
}
