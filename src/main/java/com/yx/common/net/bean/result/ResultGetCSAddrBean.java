/*
 * Turns a JSON response into one top-level result code plus up to three optional sections
 * (cs_result, rtpp_result, stun_result), each with its own result code, result text and a data
 * object holding lists of address strings. The static factory parses the string, and the
 * constructor then builds each section only when its key is present. Every constructor catches its
 * own exceptions and logs them, so a bad section leaves some fields unset instead of failing the
 * whole parse. The section classes are inner (non-static) classes, so each instance holds a
 * reference to its enclosing bean.
 */
package com.yx.common.net.bean.result;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultGetCSAddrBean
{
    public static String TAG = USDKCallClient.TAG_USDK;
    /**
     * Stays -1 unless the response carries an integer "result", and any parse failure in the outer
     * constructor resets it to -1; isSuccess is true only for exactly 0.
     */
    public int result = -1;
    public CsAddressBean cs_result;
    public RtppAddressBean rtpp_result;
    public StunAddressBean stun_result;

    public boolean isSuccess() {
        return result == 0;
    }

    public class CsAddressBean
    {
        /**
         * Defaults to 0, not -1, so a cs_result object without a "result" key reads as 0. A
         * failure inside this constructor sets it to -1.
         */
        public int result;
        public CsAddressDataBean data;
        public String result_txt;

        public CsAddressBean(JSONObject json)
        {
            try
            {
                if(json.has("result")) {
                    result = json.getInt("result");
                }
                // A failure while reading the data array is caught inside CsAddressDataBean
                // itself, so it does not reach this catch and does not change result.
                if(json.has("data")) {
                    JSONObject dataJson = json.getJSONObject("data");
                    data = new CsAddressDataBean(dataJson);
                }
                if(json.has("result_txt")){
                    result_txt = json.getString("result_txt");
                }
            }
            catch (Exception e)
            {
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }

        public class CsAddressDataBean
        {
            /**
             * Null when the "csaddr" key is absent. If an element cannot be read as a string, the
             * loop stops and the list keeps only the entries added before it.
             */
            public ArrayList<String> csaddr;

            public CsAddressDataBean(JSONObject json)
            {
                if(json == null) return;
                try
                {
                    if(json.has("csaddr")) {
                        JSONArray arr = json.getJSONArray("csaddr");
                        csaddr = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            csaddr.add(arr.getString(i));
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    public class RtppAddressBean
    {
        /**
         * Starts at -1, unlike the cs and stun sections, so a null input or a missing "result" key
         * both leave -1 here.
         */
        public int result = -1;
        public RtppAddressDataBean data;
        public String result_txt;

        public RtppAddressBean(JSONObject json)
        {
            if(json == null) return;
            try
            {
                if(json.has("result")) {
                    result = json.getInt("result");
                }
                if(json.has("data")) {
                    JSONObject dataJson = json.getJSONObject("data");
                    data = new RtppAddressDataBean(dataJson);
                }
                if(json.has("result_txt")){
                    result_txt = json.getString("result_txt");
                }
            }
            catch (Exception e)
            {
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }

        public class RtppAddressDataBean
        {
            public String ip;
            /**
             * Null when "addrs" is absent. A failure during the loop keeps the entries read so
             * far; ip is read first, so it can be set even if the array fails.
             */
            public ArrayList<String> addrs;

            public RtppAddressDataBean(JSONObject json)
            {
                if(json == null) return;
                try
                {
                    if(json.has("ip")) {
                        ip = json.getString("ip");
                    }
                    if(json.has("addrs")) {
                        JSONArray arr = json.getJSONArray("addrs");
                        addrs = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            addrs.add(arr.getString(i));
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    public class StunAddressBean
    {
        /**
         * Defaults to 0: a null input returns early and leaves 0 here, while a thrown exception
         * sets -1.
         */
        public int result;
        public StunAddressDataBean data;
        public String result_txt;

        public StunAddressBean(JSONObject json)
        {
            if(json == null) return;
            try
            {
                if(json.has("result")) {
                    result = json.getInt("result");
                }
                if(json.has("data")) {
                    JSONObject dataJson = json.getJSONObject("data");
                    data = new StunAddressDataBean(dataJson);
                }
                if(json.has("result_txt")){
                    result_txt = json.getString("result_txt");
                }
            }
            catch (Exception e)
            {
                result = -1;
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }

        public class StunAddressDataBean
        {
            /**
             * Null when "addrs" is absent; a failure part-way through the array leaves only the
             * earlier entries.
             */
            public ArrayList<String> addrs;

            public StunAddressDataBean(JSONObject json)
            {
                if(json == null) return;
                try
                {
                    if(json.has("addrs")) {
                        JSONArray arr = json.getJSONArray("addrs");
                        addrs = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            addrs.add(arr.getString(i));
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Sections are read in the order cs, rtpp, stun. If one key holds a non-object value,
     * getJSONObject throws, result becomes -1 and the later sections are skipped. For example,
     * {"result":0,"cs_result":"x"} ends with result -1 and all three sections null.
     */
    public ResultGetCSAddrBean(JSONObject json)
    {
        try
        {
            if (json == null) {
                result = -1;
            } else {
                if (json.has("result")) {
                    result = json.getInt("result");
                }
                if (json.has("cs_result")) {
                    JSONObject crbj = json.getJSONObject("cs_result");
                    cs_result = new CsAddressBean(crbj);
                }
                if (json.has("rtpp_result")) {
                    JSONObject rrbj = json.getJSONObject("rtpp_result");
                    rtpp_result = new RtppAddressBean(rrbj);
                }
                if (json.has("stun_result")) {
                    JSONObject srbj = json.getJSONObject("stun_result");
                    stun_result = new StunAddressBean(srbj);
                }
            }
        }
        catch (Exception e)
        {
            result = -1;
            Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            // The raw JSON is logged in its own try block, so a failure while printing it only
            // prints a stack trace and never escapes the constructor.
            try
            {
                Logger.error(TAG, "cs json 解析出错 jsonObject="+json.toString());
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON object. Otherwise it
     * returns a bean, whose result may still be -1, because the constructor never throws.
     */
    public static ResultGetCSAddrBean getBeanResultGetCSAddrFromJson(String jsonstr)
    {
        ResultGetCSAddrBean resultBean = null;
        if(!TextUtils.isEmpty(jsonstr)) {
            try {
                JSONObject json = new JSONObject(jsonstr);
                resultBean = new ResultGetCSAddrBean(json);
            } catch (Exception e) {
                Logger.error(TAG, "cs json 解析出错 e="+e.getLocalizedMessage());
            }
        }
        return resultBean;
    }
}
