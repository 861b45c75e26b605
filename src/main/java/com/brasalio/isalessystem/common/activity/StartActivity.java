/*
 * Launch screen that decides where the app goes after it starts. onCreate reads optional "module"
 * and "oauthID" query parameters from a VIEW-intent link, loads saved preferences, shows the
 * splash image and asks TXXPluginManager for a plugin update with this activity as the listener,
 * whose finished() continues the flow. finished() either opens the linked module directly or runs
 * checkAutoLogin, which chooses among welcome, plain login, regular auto-login and freshman
 * auto-login. Server results are written to App statics, preferences and the user database, then a
 * delayed message is posted to mHandler, which starts a RePlugin activity and finishes this
 * screen. onCreate sets firstApp, spUtils, myDialog and mJumpModule, and the later steps read
 * them, so onCreate must run before finished().
 */
package com.brasalio.isalessystem.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.plugin.TXXPluginManager;
import com.seldavia.function.txxpluginsdk.plugin.interfaces.ITKPluginUpdate;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.FunctionMoudleBean;
import com.brasalio.isalessystem.common.bean.PersonInfo;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.PermissionModulesUtil;
import com.brasalio.isalessystem.common.utils.voicesynthesis.KDSynthesisTools;
import com.brasalio.isalessystem.user.HostUserUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Subscriber;

public class StartActivity extends BaseActivity implements ITKPluginUpdate {
    /**
     * Used for the AutoLogin, Login and Welcome messages, so the splash stays up one more second
     * after the route is chosen.
     */
    public static final long Delayed = 1000L;//跳转前的延迟时间(毫秒)
    public static final int FreshManDelayed = 2000;//新人跳转前的延迟时间(毫秒)
    /**
     * These constants double as mHandler message codes; handleMessage switches on msg.what against
     * them.
     */
    public static final int AutoLogin = 0;//自动登录
    public static final int Login = 1;//登录
    public static final int Welcome = 2;//第一次使用跳到欢迎界面

    public static final int FreshmanAutoLogin = 4;//新人自动登陆

    @BindView(R.id.iv_startImg)
    ImageView ivStartImg;
    /**
     * Reused by every handler branch to hold the RePlugin intent it is about to start.
     */
    Intent intent;
    String gesturePwd;
    boolean isFinger;
    PersonInfo.InfoBean perInfo;
    /**
     * Read from the per-user "gesturetimes" preference; a value of 0 forces a full password login
     * and resets the count.
     */
    int leftTimes;
    /**
     * Starts true and is overwritten from the "welcome" preference in onCreate; while true,
     * checkAutoLogin always routes to the welcome screen.
     */
    private boolean firstApp = true;
    private String adverImageUrl;
    private TXXCommonSPUtils spUtils;
    private MyDialog myDialog;
    private Context mContext;
    /**
     * Both stay null unless the activity was opened by a link carrying these query parameters; a
     * null mJumpModule selects the normal start path in finished().
     */
    private String mJumpModule = null;
    private String mJumpId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KDSynthesisTools.getInstance().init(App.getAppContext());
        super.onCreate(savedInstanceState);
        mContext = this ;
        // This local variable shadows the intent field; only the launching intent is read here.
        android.content.Intent intent = getIntent();

        //通过链接打开时读取跳转参数
        if(android.content.Intent.ACTION_VIEW.equals(intent.getAction())){
            android.net.Uri uri = intent.getData();

            MyLog.wtf("trace", "wechat jump app uri:" + uri);

            // getQueryParameter returns null for an absent key, so a link without "module" behaves
            // like a normal launch.
            if (uri != null) {
                mJumpModule = uri.getQueryParameter("module");//get param from url(param1=value1&param2=value2)
                mJumpId = uri.getQueryParameter("oauthID");//get param from url(param1=value1&param2=value2)
            }
        } else if (!isTaskRoot()) { //判断当前activity是不是所在任务栈的根
            // A non-link launch into a task that already has other activities closes this screen
            // at once, so the splash and login flow do not start again on top of that task.
            finish();
            return;
        }

        // Two preference files are used: "autoLogin" holds the device id, the welcome flag and
        // per-user login settings, and "advertisement" holds the advert image URL.
        spUtils = new TXXCommonSPUtils(App.getAppContext(), "autoLogin");
        spUtils_adver = new TXXCommonSPUtils(App.getAppContext(), "advertisement");
        // An empty URL later makes the AutoLogin branch open the main screen instead of the
        // advertisement screen.
        adverImageUrl = spUtils_adver.getString("adverImageUrl");

        // With App.isFlagR() a linked module is opened straight away and this screen closes
        // without its layout, so myDialog is never created and firstApp keeps its default true;
        // the plugin update below still runs, and finished() does not open the module again.
        if (App.isFlagR() && mJumpModule != null) {
            FunctionMoudleBean moudle = PermissionModulesUtil.getModuleForPath(mJumpModule);
            PermissionModulesUtil.clickListenerEvents(this,moudle);
            finish();
        } else {
            setContentView(R.layout.activity_start);
            ButterKnife.bind(this);
            myDialog = new MyDialog(this);

            // The device id is produced once and cached, so later launches reuse the stored value
            // in the "imei" request parameter.
            if (TextUtils.isEmpty(spUtils.getString("imei"))) {
                getDeviceImei();
            }
            Glide.with(this.mContext).load(R.drawable.start).asBitmap().into(ivStartImg);

            // When the key is missing, the default of true treats the run as the first one and
            // leads to the welcome screen.
            firstApp = spUtils.getBoolean("welcome", true);
        }

        // start update plugin
        TXXPluginManager.getInstance() .updatePlugin(this, TXXUserSPManager.getInstance(App.getAppContext()).getToken(),this);

    }

    @Override
    public void finished() {
        if (mJumpModule == null) {
            normal();
        } else {
            if ("oauth".equals(mJumpModule) ){
                if (App.isFlagR()) {
                    PermissionModulesUtil.startIsalesOauthActivity(this, mJumpId, false);
                    finish();
                } else {
                    App.setPendingValue(mJumpId);
                    normal();
                }
            } else {
                if (App.isFlagR()) {
                    // onCreate has opened the module already when it closed this screen.
                    if (!isFinishing()) {
                        FunctionMoudleBean moudle = PermissionModulesUtil.getModuleForPath(mJumpModule);
                        PermissionModulesUtil.clickListenerEvents(this,moudle);
                    }
                    finish();
                } else {
                    normal();
                }
            }
        }
    }

    /**
     * Thin wrapper, so every non-direct route in finished() enters the same auto-login check.
     */
    private void normal() {
        checkAutoLogin();
    }

    /**
     * 获取设备的IMEI
     */
    private void getDeviceImei() {
        // When the device reports no id, a random UUID with its four dashes removed is used
        // instead, for example a 36-character UUID becomes a 32-character hex string.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId();

        if(TextUtils.isEmpty(tmDevice)){
            tmDevice = UUID.randomUUID().toString().replaceAll("-", "");
        }
        spUtils.put("imei", tmDevice);
    }

    /**
     * 检查token是否有效，无效时提示并跳转到登录界面
     */
    private void checkToken(String token) {
        // Sends the device model, "brand Android release" and the cached device id together with
        // the token; freshmanAtuoLogin builds the same parameters.
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", Build.MODEL);
        params.put("deviceType", Build.BRAND + " Android " + Build.VERSION.RELEASE);
        params.put("imei", spUtils.getString("imei"));

        MyLog.wtf("autologn", "checkToken");
        ApiClient.subscribe(ApiClient.getApiService().autoLogin(params, token), new Subscriber<PersonInfo>() {
            @Override
            public void onCompleted() {
                MyLog.wtf("aa", "autoLogin_completed");
            }

            @Override
            public void onError(Throwable e) {
                MyLog.wtf("aa", "autoLogin_onError" + e.getMessage());
                // Any network or parsing failure falls back to the login screen after the usual
                // delay.
                mHandler.sendEmptyMessageDelayed(Login, Delayed);
            }

            @Override
            public void onNext(PersonInfo info) {
                // Only response code "0" counts as success; every other code shows the server's
                // description in a dialog.
                switch (info.getRspCode()) {
                    case "0":
                        MyLog.wtf("aa", info.getRspCode());
                        // App.flagE is set to true only when the user's channel is exactly "1".
                        if ("1".equals(info.getInfo().getUserInfo().getChannel())) {
                            App.flagE = true;
                        } else {
                            App.flagE = false;
                        }

                        // The refreshed token from the response replaces the stored one, so the
                        // next launch checks the newest token.
                        App.emptyText = info.getInfo().getToken();
                        TXXUserSPManager.getInstance(App.getAppContext()).putToken(info.getInfo().getToken());
                        // The prefix joins channel, org code and staff number with underscores,
                        // for example "1", "A01" and "123" give "1_A01_123"; mHandler prepends it
                        // to the finger, gesture and gesturetimes preference keys.
                        App.userKeyPrefix = info.getInfo().getUserInfo().getChannel() + "_" + info.getInfo().getUserInfo().getOrgCode() + "_" + info.getInfo().getUserInfo().getStaffNumber();
                        TXXUserSPManager.getInstance(App.getAppContext()).putStaffBuidler(App.userKeyPrefix);

                        boolean flag = false;
                        // True when the roles contain "staff"; setDB receives it as its isNewMan
                        // argument.
                        if (info.getInfo().getUserInfo().getRoles().contains("staff")) {
                            flag = true;
                        }
                        //添加自动登录存储昵称和头像
                        String headUrl = spUtils.getString("headUrl", "");
                        String nickName = spUtils.getString("nickName", "");
                        if (!TextUtils.isEmpty(headUrl)) {
                            info.getInfo().getUserInfo().setHeadUrl(headUrl);
                        }
                        if (!TextUtils.isEmpty(nickName)) {
                            info.getInfo().getUserInfo().setNickName(nickName);
                        }

                        App.currentUserInfo = info.getInfo();

                        boolean result = false;
                        // A failure while building or caching the user is only printed; navigation
                        // still continues and result is only logged.
                        try {
                            TXXUser userInfo = setDB(info.getInfo().getUserInfo(), flag, App.flagE,  info.getInfo().getIsBind(), info.getInfo().getCodeList());
                            result = TXXUserDBHelper.getInstance(App.getAppContext()).cacheUserInfo(userInfo);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 拿到json
                        Gson gson = new Gson();
                        // The index and function lists are stored as JSON strings under
                        // "indexInfoList" and "functionList" for later screens to read.
                        String indexInfoListJison = gson.toJson(info.getInfo().getIndexInfoList());
                        String functionListJison = gson.toJson(info.getInfo().getFunctionList());
                        spUtils.put("indexInfoList", indexInfoListJison);
                        spUtils.put("functionList", functionListJison);

                        MyLog.wtf("trace", "底部导航StartActivity：" + indexInfoListJison);
                        MyLog.wtf("trace", "19个功能StartActivity：" + functionListJison);
                        MyLog.wtf("userInfo", "数据库存储成功了吗：" +result);

                        mHandler.sendEmptyMessageDelayed(AutoLogin, Delayed);
                        break;

                    default:
                        // The dialog cannot be dismissed by touch or back, so its OK button is the
                        // only way on, and that button clears App.emptyText and routes to login.
                        myDialog.showDialog(R.layout.dialog_verify);
                        myDialog.setCanceledOnTouchOutside(false);
                        myDialog.setCancelable(false);
                        ((TextView) myDialog.findViewById(R.id.tv_warn_msg)).setText(info.getRspDesc());
                        myDialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                                App.emptyText = "";
                                mHandler.sendEmptyMessageDelayed(Login, Delayed);
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Advertisement preference file, opened in onCreate and read there for the advert image URL.
     */
    private TXXCommonSPUtils spUtils_adver;
    /**
     * Builds the cached user record; the arguments are positional and must keep the constructor's
     * order, with the second one being the same channel_orgCode_staffNumber key used as
     * App.userKeyPrefix.
     */
    private TXXUser setDB(PersonInfo.InfoBean.UserInfoBean userInfo, boolean isNewMan, boolean isE ,String isBind, List<String> codeList) {
        TXXUser user = new TXXUser(
                null,
                userInfo.getChannel() + "_" + userInfo.getOrgCode() + "_" + userInfo.getStaffNumber(),
                userInfo.getId(),
                isNewMan,
                isE,
                isBind,
                userInfo.getChannel(),
                userInfo.getStaffNumber(),
                userInfo.getOrgCode(),
                userInfo.getOrgDesc(),
                userInfo.getCardType(),
                userInfo.getCardSeq(),
                userInfo.getEnterDate(),
                userInfo.getWorkLife(),
                userInfo.getTotalPolicyNum(),
                userInfo.getTotalCustomerNum(),
                userInfo.getHighestEdu(),
                userInfo.getMobile(),
                userInfo.getGender(),
                userInfo.getAddress(),
                userInfo.getName(),
                userInfo.getNickName(),
                userInfo.getHeadUrl(),
                userInfo.getPassword(),
                userInfo.getRankDesc(),
                userInfo.getHonorDesc(),
                userInfo.getAgtype(),
                userInfo.getUcmCompanyCode(),
                userInfo.getUcmEmployNo(),
                userInfo.getEmployeeNumber(),
                userInfo.getBranchType(),
                userInfo.getReceiptno(),
                userInfo.getAracde(),
                userInfo.getAgntbr(),
                userInfo.getRoles(),
                codeList
        );
        Log.e("ValidateActivity","setDB,userid = "+userInfo.getChannel() + "_" + userInfo.getOrgCode() + "_" + userInfo.getStaffNumber());
        Log.e("ValidateActivity", "setDB,userInfo = " + user.toString());
        return user;
    }

    /**
     * Decision order: a first run goes to welcome; otherwise an empty token goes to login;
     * otherwise a true "freshmanAutoLogin" preference selects the freshman request and anything
     * else selects checkToken.
     */
    private void checkAutoLogin() {
        //获取用户态token
        String token = TXXUserSPManager.getInstance(App.getAppContext()).getToken();
        if (!firstApp) {
            if (TextUtils.isEmpty(token)) {
                mHandler.sendEmptyMessageDelayed(Login, Delayed);
            } else {
                int strategyState = 0;
                if (spUtils.getBoolean("freshmanAutoLogin")) {
                    strategyState = 1;
                } else {
                    strategyState = 0;
                }
                switch (strategyState) {//自动登录策略状态

                    case 1:
                        freshmanAtuoLogin(token);
                        break;
                    case 0:
                        checkToken(token);
                        break;
                    default:
                        break;
                }
            }
        } else {
            mHandler.sendEmptyMessageDelayed(Welcome, Delayed);
        }
    }

    /**
     * Sends a null alias and an empty tag set to JPush, with the outcome reported to
     * mTagsCallback.
     */
    private void setTag(String name) {
        LinkedHashSet<String> stringSet = new LinkedHashSet<>();
        JPushInterface.setAliasAndTags(App.getAppContext(), null, stringSet, mTagsCallback);
    }

    private TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 logs the logout, 6002 is ignored, and any other code is logged with its
            // number.
            switch (code) {
                case 0:
                    //注销
                    MyLog.wtf("logout", "logout");
                    break;
                case 6002:
                    break;
                default:
                    MyLog.wtf("logout", code + "");
                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so messages run
     * on the main thread and may start activities and call finish().
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Checks run in a fixed order: no gesture attempts left, then a saved gesture,
                // then fingerprint, then main or advertisement. For example, with leftTimes 0 the
                // gesture is cleared and the count reset to 4, so the next launch skips gesture
                // login and goes to fingerprint or main.
                case AutoLogin:
                    RePlugin.preload("app.login");
                    HostUserUtil.initUserInfo();
                    isFinger = spUtils.getBoolean(App.userKeyPrefix + "finger", false);
                    gesturePwd = spUtils.getString(App.userKeyPrefix + "gesture", "");
                    leftTimes = spUtils.getInt(App.userKeyPrefix + "gesturetimes");

                    if (leftTimes == 0) {
                        HostUserUtil.clearUserInfo();
                        spUtils.put(App.userKeyPrefix + "gesture", "");
                        spUtils.put(App.userKeyPrefix + "gesturetimes", 4);
                        intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.LoginActivity");
                    } else if (!TextUtils.isEmpty(gesturePwd)) {
                        intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.LoginGestureActivity");
                        intent.putExtra("autologin", true);
                    } else if (isFinger) {
                        intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.LoginFingerActivity");
                        intent.putExtra("autologin", true);
                    } else {
                        if (TextUtils.isEmpty(adverImageUrl)) {
                            intent = RePlugin.createIntent("app.main", "com.symerio.app.main.MainActivity");
                        } else {
                            intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.AdvertisementActivity");
                        }
                    }
                    RePlugin.startActivity(mContext, intent);
                    // Passing 0 for both animations makes the switch from the splash to the next
                    // screen instant.
                    overridePendingTransition(0, 0);
                    // A linked module is started after the login target, so it opens on top of
                    // that screen.
                    if (mJumpModule != null) {
                        FunctionMoudleBean moudle = PermissionModulesUtil.getModuleForPath(mJumpModule);
                        PermissionModulesUtil.clickListenerEvents(StartActivity.this,moudle);
                    }
                    finish();
                    break;
                case Login://登录
                    RePlugin.preload("app.login");
                    // Stored user info is cleared first, so the login screen starts without a
                    // previous session.
                    HostUserUtil.clearUserInfo();
                    intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.LoginActivity");
                    RePlugin.startActivity(mContext, intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case Welcome://欢迎
                    RePlugin.preload("app.login");
                    intent = RePlugin.createIntent("app.login", "com.symerio.app.login.commom.module.WelcomeActivity");
                    RePlugin.startActivity(mContext, intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case FreshmanAutoLogin:
                    //跳到新人的界面
                    RePlugin.preload("app.freshman");
                    // isFreshmanOk is written by freshmanAtuoLogin before it posts this message,
                    // so this branch sees the final result of that request.
                    if (isFreshmanOk) {
                        RePlugin.startActivity(mContext,
                                RePlugin.createIntent("app.freshman", "com.symerio.app.freshman.commom.ui.FreshmanMainActivity"));
                    } else {
                        RePlugin.startActivity(mContext,
                                RePlugin.createIntent("app.freshman", "com.symerio.app.freshman.commom.ui.FreshmanLoginActivity"));
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Sends the same request as checkToken, but every outcome ends in the FreshmanAutoLogin
     * message after 2000 ms. Success mirrors checkToken except that it keeps the current App.flagE
     * and does not save the index and function lists.
     */
    private void freshmanAtuoLogin(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceName", Build.MODEL);
        params.put("deviceType", Build.BRAND + " Android " + Build.VERSION.RELEASE);
        params.put("imei", spUtils.getString("imei"));

        ApiClient.subscribe(ApiClient.getApiService().autoLogin(params, token), new Subscriber<PersonInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //此时跳到新人登录界面
                isFreshmanOk = false;
                // A failed request still reaches the freshman flow, but on its login screen.
                mHandler.sendEmptyMessageDelayed(FreshmanAutoLogin, FreshManDelayed);
            }

            @Override
            public void onNext(PersonInfo info) {
                if (info != null && "0".equals(info.getRspCode())) {

                    App.emptyText = info.getInfo().getToken();
                    TXXUserSPManager.getInstance(App.getAppContext()).putToken(info.getInfo().getToken());
                    App.userKeyPrefix = info.getInfo().getUserInfo().getChannel() + "_" + info.getInfo().getUserInfo().getOrgCode() + "_" + info.getInfo().getUserInfo().getStaffNumber();
                    TXXUserSPManager.getInstance(App.getAppContext()).putStaffBuidler(App.userKeyPrefix);

                    boolean flag = false;
                    if (info.getInfo().getUserInfo().getRoles().contains("staff")) {
                        flag = true;
                    }
                    //添加自动登录存储昵称和头像
                    String headUrl = spUtils.getString("headUrl", "");
                    String nickName = spUtils.getString("nickName", "");
                    if (!TextUtils.isEmpty(headUrl)) {
                        info.getInfo().getUserInfo().setHeadUrl(headUrl);
                    }
                    if (!TextUtils.isEmpty(nickName)) {
                        info.getInfo().getUserInfo().setNickName(nickName);
                    }

                    App.currentUserInfo = info.getInfo();

                    boolean result = false;
                    try {
                        TXXUser userInfo = setDB(info.getInfo().getUserInfo(), flag, App.flagE,  info.getInfo().getIsBind(), info.getInfo().getCodeList());
                        result = TXXUserDBHelper.getInstance(App.getAppContext()).cacheUserInfo(userInfo);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    MyLog.wtf("userInfo", "数据库存储成功了吗：" + result);

                    // Set before posting, so the handler opens the freshman main screen.
                    isFreshmanOk = true;
                    mHandler.sendEmptyMessageDelayed(FreshmanAutoLogin, FreshManDelayed);

                } else {
                    myDialog.showDialog(R.layout.dialog_verify);
                    myDialog.setCanceledOnTouchOutside(false);
                    myDialog.setCancelable(false);
                    ((TextView) myDialog.findViewById(R.id.tv_warn_msg)).setText(info.getRspDesc());
                    myDialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //此时跳到新人登录界面
                            myDialog.dismiss();
                            // Confirming the error dialog sends the user to the freshman login
                            // screen.
                            isFreshmanOk = false;
                            mHandler.sendEmptyMessageDelayed(FreshmanAutoLogin, FreshManDelayed);
                        }
                    });
                }
            }
        });
    }
    /**
     * Defaults to false and is written only by the freshman request callbacks; mHandler reads it
     * to choose the freshman screen.
     */
    public boolean isFreshmanOk;
}
