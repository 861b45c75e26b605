/*
 * Gathers device identity values (IMEI or subscriber ID, Wi‑Fi MAC, model and brand), builds a
 * signed request value, and reports phone state such as call state, keyguard, running services and
 * whether a home launcher is in front. Every method is static and keeps no state between calls.
 * Three call chains exist: getDeviceUniqueId falls back from getDeviceId2 to getSubscriberId2 to
 * getMacAddress; getSecurityFlag passes createTimestampNonce through signParams, which ends in
 * CryptoUtil.encrypt; isHomeScreen reaches getHomePackageNames through isTopActivityHome. The two
 * loader methods copy a packaged native library into app-private storage on a background thread
 * and load it there, and they return before loading finishes.
 */
package com.belromex.call.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yx.common.crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device information and miscellaneous helpers.
 */
public class DeviceInfoUtils {
    /**
     * Returns the telephony device ID, or the subscriber ID when the device ID is null or empty.
     * Because getSubscriberId2 turns null into "", the result is never null once the fallback
     * runs.
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager teman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = teman.getDeviceId();
        if (imei == null || imei.length() == 0) {
            imei = getSubscriberId2(context);
        }

        return imei;
    }

    /**
     * Third step of the fallback chain: if neither the device ID nor the subscriber ID gave a
     * value, the Wi‑Fi MAC is used, so the result is always non-empty.
     */
    public static String getDeviceUniqueId(Context context) {
        String deviceId = getDeviceId2(context);
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = getMacAddress(context);
        }
        return deviceId;
    }

    /**
     * Any exception, including a failing system service, is caught and yields the same twelve-zero
     * placeholder used when no MAC is reported.
     */
    public static String getMacAddress(Context context) {
        try {
            String macAddress = "000000000000";
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            if (null != wifiInfo) {
                if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {

                    // Colons are stripped, so "aa:bb:cc:11:22:33" becomes "aabbcc112233".
                    macAddress = wifiInfo.getMacAddress().replace(":", "");
                } else {
                    macAddress = "000000000000";
                }
            }
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "000000000000";
    }

    /**
     * Maps a null subscriber ID to "", which is what lets getDeviceId2 and getDeviceUniqueId test
     * for emptiness instead of null.
     */
    public static String getSubscriberId2(Context context) {
        TelephonyManager teman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = teman.getSubscriberId();
        subscriberId = subscriberId == null ? "" : subscriberId;
        return subscriberId;
    }

    // 当前毫秒数加上1到6之间的随机数
    public static String createTimestampNonce() {
        // The cast truncates a value in [0, 6) to 0..5 and the +1 shifts it to 1..6, so with 1000
        // ms and a random draw of 0.5 the result is "1004".
        return String.valueOf(System.currentTimeMillis() + ((int) (Math.random() * 6.0) + 1));
    }

    /**
     * 根据参数串生成签名部分的串
     */
    public static String signParams(String params) {
        // Builds a string from the parameter values in sorted order and passes it to
        // CryptoUtil.encrypt. Example: "a?x=2&b=1" gives the query "x=2&b=1", sorted to
        // "b=1","x=2", values "1" and "2", so encrypt receives "12".
        String qryPart = "";
        String[] paramsStrArray; // 把参数分解为各个数组

        // 首先判断是否有问号，如果有，取问号以后的部分
        if (params.contains("?")) {
            // Only the first "?" counts; anything after it, including further "?" characters,
            // stays in the query part.
            qryPart = params.substring(params.indexOf("?") + 1);
        } else {
            // 无须处理
            qryPart = params;
        }

        // 把参数按照&进行分解，把各个参数单独提取并按顺序排序
        paramsStrArray = qryPart.split("&");
        if (paramsStrArray == null) {
            return "";
        }
        ArrayList<String> paramsArrayList = new ArrayList<String>();
        for (int i = 0; i < paramsStrArray.length; i++) {
            paramsArrayList.add(paramsStrArray[i]);
        }

        // Sorting compares whole "key=value" strings by character code, so keys set the order and
        // a key that is a prefix of another sorts first ("a=9" before "ab=1").
        Collections.sort(paramsArrayList, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                return ((String) object1).compareTo((String) object2);
            }
        });

        // 顺序累加组成待加密的字符串
        StringBuffer tmpStrBuf = new StringBuffer();

        for (int i = 0; i < paramsArrayList.size(); i++) {
            String tmpParam = paramsArrayList.get(i);
            int equalMarkPos = 0; // =号的位置
            // Only the first "=" splits the pair, so "k=a=b" contributes "a=b"; a parameter
            // without "=" contributes its full text, which is how a bare nonce is signed
            // unchanged.
            equalMarkPos = tmpParam.indexOf("=");
            if (equalMarkPos >= 0) {
                tmpParam = tmpParam.substring(equalMarkPos + 1);
            }

            try {
                // The one-argument decode uses the platform default charset and turns "+" into a
                // space; a malformed escape such as "%zz" throws, and the raw value is appended
                // instead so signing still goes on.
                tmpStrBuf.append(URLDecoder.decode(tmpParam));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                tmpStrBuf.append(tmpParam);
            }
        }
        Log.i("USDKHttpUtil", tmpStrBuf.toString());

        // The decoded values are joined with no separator, so "1","23" and "12","3" produce the
        // same input to encrypt.
        String tmpStr = tmpStrBuf.toString();
        // 调用加密函数进行加密处理
        return CryptoUtil.encrypt(tmpStr);
    }

    /**
     * The SecurityFlag header of the login requests: a signed timestamp nonce.
     */
    public static String getSecurityFlag() {
        // The nonce has no "?" and no "=", so signParams passes it to encrypt unchanged, e.g.
        // "1004".
        return signParams(createTimestampNonce());
    }

    /**
     * Returns the model name form-encoded in UTF-8 ("Model X 1" becomes "Model+X+1"), or null if
     * encoding throws.
     */
    public static String getUrlEncodedModel() {
        String urlEncodedModel = null;
        try {
            urlEncodedModel = URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlEncodedModel;
    }

    /**
     * Same encoding as getUrlEncodedModel applied to the brand; null is returned only if the UTF-8
     * encoding is reported unsupported.
     */
    public static String getUrlEncodedBrand() {
        String urlEncodedBrand = null;
        try {
            urlEncodedBrand = URLEncoder.encode(android.os.Build.BRAND, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncodedBrand;
    }

    /**
     * Looks at no more than 100 running services and needs an exact, fully qualified class name
     * match; a shorter name or a service beyond the first 100 returns false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> serviceList =
                (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(100);
        if (serviceList == null) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 把随机数的每一位数字映射为一个字母，生成随机串
     */
    public static String generateRandomKey() {

        // Example: a = 3 and b = 150 give 3*256 + 150 = 918, whose digits 9, 1, 8 select 'o', 'e',
        // 'z', giving "oez".
        char[] randomKeysList = { 'd', 'e', 'y', 'b', 'i', 'p', 'v', 'k', 'z', 'o' };
        String randomKey = "";
        String keySecondPart = "";
        String temp = "";

        // a falls in 1..9999 and b in 100..199, so the number on the next line ranges from 356 to
        // 2559943, which gives keys of 3 to 7 letters.
        int a = (int) (Math.random() * 9999 + 1);
        int b = (int) (Math.random() * 100 + 100);

        // Both operands are int, so the sum is computed before + "" turns it into text; the digits
        // therefore come from the total, not from a concatenation of b and a*256.
        keySecondPart = b + (a * 256) + "";
        for (int i = 0; i < keySecondPart.length(); i++) {
            temp = keySecondPart.charAt(i) + "";
            randomKey += randomKeysList[Integer.parseInt(temp) % 10];
        }
        return randomKey;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes it with the platform default charset.
     * The input is closed only on success. Any exception is logged and null is returned. The
     * method is synchronized on the class, so concurrent callers run one at a time.
     */
    public synchronized static String readStreamToString(InputStream in) {
        ByteArrayOutputStream writer = null;
        String str = null;
        try {
            writer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = in.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            writer.flush();
            writer.close();
            in.close();
            return writer.toString();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return str;
    }

    /**
     * Returns one of the TelephonyManager CALL_STATE_IDLE, CALL_STATE_RINGING or
     * CALL_STATE_OFFHOOK values.
     */
    public static int getCallState2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState();
    }

    /**
     * 提取电话号码中的数字
     */
    public static String extractDigits(String number) {
        // Collects every run of digits and drops everything else, so "+86 10-1234" becomes
        // "86101234". The input must not be null.
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(number.replace(" ", ""));
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            buffer.append(matcher.group());
        }
        return buffer.toString();
    }

    public static boolean isHomeScreen(Context context) {
        return isTopActivityHome(context);
    }

    /**
     * Checks whether the package of the top activity in the most recent task is among the packages
     * that answer the HOME intent.
     */
    public static boolean isTopActivityHome(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : taskInfo) {
            Log.e("getHomes-isHome", info.topActivity.getPackageName());
        }
        List<String> names = getHomePackageNames(mContext);
        // If no home package resolves or no task is reported, the answer is false rather than an
        // exception.
        if (names != null && names.size() > 0 && taskInfo != null && !taskInfo.isEmpty()) {
            return names.contains(taskInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * Lists the package of every activity that resolves an ACTION_MAIN plus CATEGORY_HOME intent
     * with MATCH_DEFAULT_ONLY. Several launchers can be installed, and the list keeps duplicates.
     */
    private static List<String> getHomePackageNames(Context context) {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
            Log.e("getHomes", info.activityInfo.packageName);
        }
        return names;
    }

    /**
     * True while the keyguard is showing or input is otherwise restricted by it.
     */
    public static boolean isKeyguardLocked(Context mContext) {
        KeyguardManager kgm = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return kgm.inKeyguardRestrictedInputMode();
    }

    public static boolean isSpecialBrand() {
        Log.e("mobile:", android.os.Build.BRAND);
        // The brand is lowercased before matching, so the check is case-insensitive and matches
        // either substring anywhere in the brand.
        return android.os.Build.BRAND.toLowerCase().contains("meizu")
                || android.os.Build.BRAND.toLowerCase().contains("alps");
    }

    /**
     * 本地化加解密so
     */
    public static void loadEncryptLibrary(final Context context) {
        // The copy and load run on a new thread each call, so this method returns at once; code
        // that calls into the library must wait until the load has finished.
        Thread globalThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream encryptStream = null;
                FileOutputStream encryptOutStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    // getDir returns an app-private directory that is created if it is missing,
                    // and its absolute path lets System.load accept the file below.
                    File cacheDir = context.getDir("files", Context.MODE_PRIVATE);
                    // The asset is read through the class loader as a classpath resource, not
                    // through AssetManager; a missing resource logs and ends the thread without
                    // loading anything.
                    encryptStream = context.getClass().getClassLoader().getResourceAsStream("assets/libencrypt.so"); // 从assets目录下读取so文件流
                    if (null == encryptStream) {
                        Log.e("encryptStream---null", "encryptStream---null");
                        return;
                    }

                    File encryptFile = new File(cacheDir, "libencry");
                    // An existing copy is reused without comparing contents, so a changed asset
                    // only takes effect once the old file is gone.
                    if (!encryptFile.exists()) {
                        encryptOutStream = new FileOutputStream(encryptFile);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        try {
                            while ((n = encryptStream.read(buffer)) != -1) {
                                encryptOutStream.write(buffer, 0, n);
                            }
                            byteArrayOutputStream.close();
                            encryptOutStream.close();
                        } catch (IOException e) {
                            // Deleting the partial file on a copy error keeps the next call from
                            // reusing a truncated library; rethrowing sends the error to the outer
                            // catch, which skips System.load.
                            encryptFile.delete();
                            throw e;
                        }
                    }

                    Log.e("------", "encryload----:" + encryptFile.getPath());
                    // Loading errors from System.load such as UnsatisfiedLinkError are Errors, not
                    // Exceptions, so the catch below does not stop them and they end this thread.
                    System.load(encryptFile.getPath()); // 加载
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs on every exit path, including the early returns. Closing a stream that
                    // was already closed in the copy block has no further effect.
                    if (null != encryptStream) {
                        try {
                            encryptStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (null != byteArrayOutputStream) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (null != encryptOutStream) {
                        try {
                            encryptOutStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
        globalThread.start();
    }

    /**
     * 加载Uvo so
     */
    public static void loadUvoLibrary(final Context context) {
        // Follows the same copy-then-load steps as loadEncryptLibrary for a second library, but
        // checks for the asset before resolving the target directory.
        Thread globalThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream uvoStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                FileOutputStream UvoOutStream = null;
                try {
                    // A null stream means the resource is not on the classpath; the thread then
                    // ends and nothing is loaded.
                    uvoStream = context.getClass().getClassLoader().getResourceAsStream("assets/libUvo.so"); // 从assets目录下读取so文件流
                    if (null == uvoStream) {
                        Log.e("uvoStream---null", "uvoStream---null");
                        return;
                    }
                    File cacheDir = context.getDir("files", Context.MODE_PRIVATE);
                    File uvoPath = new File(cacheDir, "libUvo");
                    // The copy happens only when the target file is missing, so later calls load
                    // the file copied earlier.
                    if (!uvoPath.exists()) {
                        UvoOutStream = new FileOutputStream(uvoPath);
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        try {
                            while ((n = uvoStream.read(buffer)) != -1) {
                                UvoOutStream.write(buffer, 0, n);
                            }
                            byteArrayOutputStream.close();
                            UvoOutStream.close();
                        } catch (IOException e) {
                            uvoPath.delete();
                            throw e;
                        }
                    }
                    Log.e("------", "uvoPath----:" + uvoPath.getPath());
                    // An IOException during copying never reaches this line, since the partial
                    // file is deleted and the exception goes to the outer catch.
                    System.load(uvoPath.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Each stream is closed in its own try, so a failing close does not stop the
                    // others from being closed.
                    if (null != uvoStream) {
                        try {
                            uvoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (null != byteArrayOutputStream) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (null != UvoOutStream) {
                        try {
                            UvoOutStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
        globalThread.start();
    }


}
