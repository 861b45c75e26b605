/*
 * Parses a JSON reply of per-app settings into a result code, a message and a data object of
 * integer flags. Each public check first requires isSuccess (result 0 and data fully parsed), then
 * reads one flag. A flag counts only when it equals 1, and every check returns false or 0 when the
 * reply failed.
 */
package com.yx.common.bean;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public class BrandInfoBean {

    private final String logTag = USDKCallClient.TAG_USDK;

    /**
     * Public and writable; data stays null when the JSON is empty, cannot be parsed or has no
     * "data" object.
     */
    public BrandInfoData data;
    public String msg;
    public int result = -1;

    /**
     * Empty input keeps the defaults; parse errors are logged, so fields read before the failure
     * keep their values.
     */
    public BrandInfoBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("msg"))
                msg = object.getString("msg");
            if (object.has("result"))
                result = object.getInt("result");
            if (object.has("data")) {
                JSONObject jsonObject = object.getJSONObject("data");
                data = new BrandInfoData(jsonObject);
            }

        } catch (Exception e) {
            Logger.error(logTag, "e=" + e.getLocalizedMessage());
        }
    }

    /**
     * Keys are lowercase except "appCode"; an absent key leaves its int at 0, which every flag
     * check reads as false.
     */
    public class BrandInfoData {

        public String appName;
        public int realCallQueryFlag;
        public int vbContacts;
        public int saveAddressBook;
        public int tapeFlag;
        public int cbFlag;
        public int crm;
        public int callType;
        public int appCode;

        public boolean parsed = false;

        public BrandInfoData(JSONObject object) {
            if (object == null)
                return;

            try {
                if (object.has("appname"))
                    appName = object.getString("appname");
                if (object.has("realcallqueryflag"))
                    realCallQueryFlag = object.getInt("realcallqueryflag");
                if (object.has("vbcontacts"))
                    vbContacts = object.getInt("vbcontacts");
                if (object.has("saveaddressbook"))
                    saveAddressBook = object.getInt("saveaddressbook");
                if (object.has("tapeflag"))
                    tapeFlag = object.getInt("tapeflag");
                if (object.has("cbflag"))
                    cbFlag = object.getInt("cbflag");
                if (object.has("crm"))
                    crm = object.getInt("crm");
                if (object.has("calltype"))
                    callType = object.getInt("calltype");
                if (object.has("appCode"))
                    appCode = object.getInt("appCode");

                // Reached only when every present key was read without error; a value that is not
                // a number, for example "crm":"x", throws and leaves parsed false.
                parsed = true;
            } catch (Exception e) {
                Logger.error(logTag, "e=" + e.getLocalizedMessage());
            }
        }

        /**
         * Only the exact value 1 counts; 0, 2 or a missing key give false.
         */
        public boolean isCrm() {
            return crm == 1;
        }

        public boolean isCallback() {
            return cbFlag == 1;
        }

        public boolean isParsed() {
            return parsed;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }

        @Override
        public String toString() {
            return "Data{" + "appname='" + appName + '\'' + ", realcallqueryflag=" + realCallQueryFlag + ", vbcontacts=" + vbContacts + ", saveaddressbook=" + saveAddressBook + ", tapeflag="
                    + tapeFlag + ", cbflag=" + cbFlag + ", crm=" + crm + ", callType=" + callType + ", appCode=" + appCode + ", isSuccess=" + parsed + '}';
        }

        public boolean isVbContacts() {
            return vbContacts == 1;
        }

        public int getCallType() {
            return callType;
        }

        public boolean isSaveAddressBook() {
            return saveAddressBook == 1;
        }

    }

    /**
     * isSuccess already requires data to be present, so the data == null branch only logs; any
     * failed reply returns false.
     */
    public boolean isVbContacts() {

        boolean isVbContacts = false;
        boolean isSuccess = isSuccess();
        if (!isSuccess) {
            Logger.infoWithTag(logTag, "isSuccess=" + isSuccess);
        } else if (data == null) {
            Logger.infoWithTag(logTag, "data=" + data);
        } else {
            isVbContacts = data.isVbContacts();
        }

        return isVbContacts;
    }

    public boolean isCrm() {

        boolean isCrm = false;
        boolean isSuccess = isSuccess();
        if (!isSuccess) {
            Logger.infoWithTag(logTag, "isSuccess=" + isSuccess);
        } else if (data == null) {
            Logger.infoWithTag(logTag, "data=" + data);
        } else {
            isCrm = data.isCrm();
        }

        return isCrm;
    }

    public boolean isCallback() {

        boolean isCallback = false;
        boolean isSuccess = isSuccess();
        if (!isSuccess) {
            Logger.infoWithTag(logTag, "isSuccess=" + isSuccess);
        } else if (data == null) {
            Logger.infoWithTag(logTag, "data=" + data);
        } else {
            isCallback = data.isCallback();
        }

        return isCallback;
    }

    /**
     * Does not check isSuccess, so it can return a name from a reply that failed later in parsing;
     * null when data is absent.
     */
    public String getAppName() {
        String appName = null;
        try {
            appName = data.appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Like getAppName, reads data without checking isSuccess; 0 when data is absent.
     */
    public int getAppCode() {
        int appCode = 0;
        try {
            appCode = data.appCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appCode;
    }

    @Override
    public String toString() {
        return "USDKBrandInfoBean [data=" + data + ", msg=" + msg + ", result=" + result + "]";
    }

    public boolean isSuccess() {
        return result == 0 && data != null ? data.isParsed() : false;
    }

    public static BrandInfoBean parse(String json) {
        return new BrandInfoBean(json);
    }

    public boolean isSaveAddressBook() {
        boolean isSaveAddressBook = false;
        boolean isSuccess = isSuccess();
        if (!isSuccess) {
            Logger.infoWithTag(logTag, "isSuccess=" + isSuccess);
        } else if (data == null) {
            Logger.infoWithTag(logTag, "data=" + data);
        } else {
            isSaveAddressBook = data.isSaveAddressBook();
        }
        return isSaveAddressBook;
    }

    /**
     * Returns 0 when the reply failed, the same value as a missing "calltype" key.
     */
    public int getCallType() {
        int callType = 0;
        boolean isSuccess = isSuccess();
        if (!isSuccess) {
            Logger.infoWithTag(logTag, "isSuccess=" + isSuccess);
        } else if (data == null) {
            Logger.infoWithTag(logTag, "data=" + data);
        } else {
            callType = data.getCallType();
        }
        return callType;
    }
}
