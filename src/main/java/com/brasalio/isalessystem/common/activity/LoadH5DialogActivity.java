/*
 * Shows the web page named by the "dialogUrl" extra in a WebView and closes itself on any load or
 * SSL error. It also exposes a JavaScript bridge named "android" through which the page asks for
 * onward navigation. onCreate stores the intent extras in fields, and the bridge's
 * openPageByNative(String) reads them later: type "link" opens a web page in a plugin activity,
 * and type "path" asks the "app.main" plugin, by reflection, whether the page may open. An
 * EventBus string "finishH5dialogActivity" also closes the activity.
 */
package com.brasalio.isalessystem.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.interacth5.JSInteractAndroid;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadH5DialogActivity extends BaseActivity {
    private WebView wv_load_activity;
    private JSInteractAndroid sJSCallAndroid;
    private MyDialog myDialog;
    private String dialogUrl;
    /**
     * Selects the branch in openPageByNative(String): "link", "path", or any other value
     * (including null), which takes no branch.
     */
    private String type;
    private String gotoUrl;
    /**
     * Raw page path; every slash is removed to form the page name, e.g. "/feedbackPage" becomes
     * "feedbackPage".
     */
    private String path;
    private String shareTitle;
    /**
     * Only the exact value "y" adds the four share extras to the web intent.
     */
    private String isShare;
    private String shareUrl;
    private String shareLogoUrl;
    private String shareDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_h5_dialog);
        // Any extra may be absent and then reads as null; the equality checks put the constant
        // first, so a null type or isShare simply takes no branch.
        Intent intent=getIntent();
       type=intent.getStringExtra("type");
        dialogUrl=intent.getStringExtra("dialogUrl");
        gotoUrl =intent.getStringExtra("gotoUrl");
        path =intent.getStringExtra("path");
        shareTitle =intent.getStringExtra("shareTitle");
        isShare =intent.getStringExtra("isShare");
        shareLogoUrl =intent.getStringExtra("shareLogoUrl");
        shareUrl =intent.getStringExtra("shareUrl");
        shareDesc =intent.getStringExtra("shareDesc");

        myDialog = new MyDialog(this);
        wv_load_activity=(WebView)findViewById(R.id.wv_load_activity);
        // initWebView runs before loadUrl so that the user agent, JavaScript and storage settings
        // are in place for the first request.
        initWebView();
        loadUrl(dialogUrl);
    }
    private void initWebView(){

        WebSettings settings = wv_load_activity.getSettings();
        String ua = settings.getUserAgentString();
        // Appends a marker to the default user agent so the served page can recognise this client.
        settings.setUserAgentString(ua + "/isales/TXX-Android");
        settings.setJavaScriptEnabled(true);
        wv_load_activity.setHorizontalScrollBarEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Every load goes to the network and never to the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // File access stays on, but file URLs may not read other file URLs or any other origin.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // removeJavascriptInterface needs API 11, hence the check; it drops interfaces that system
        // WebViews can inject, so script sees only the "android" bridge added in loadUrl.
        if (Build.VERSION.SDK_INT>10){
            wv_load_activity.removeJavascriptInterface("searchBoxJavaBridge_");
            wv_load_activity.removeJavascriptInterface("accessibility");
            wv_load_activity.removeJavascriptInterface("accessibilityTraversal");
        }
        // webview从5.0开始默认不允许混合模式，https中不能加载http资源，此处以兼容模式开启
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    private void loadUrl(String url) {
        // Color 0 is fully transparent, so whatever lies behind the WebView shows through until
        // the page paints.
        wv_load_activity.setBackgroundColor(0);
        wv_load_activity.setVisibility(View.VISIBLE);
        // Both callbacks close the activity; the SSL callback never calls handler.proceed, so the
        // page does not load over a bad certificate.
        wv_load_activity.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MyLog.wtf("jyf","errorCode: "+ errorCode+",failingUrl: "+failingUrl);
                finish();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                MyLog.wtf("jyf","sslError: "+ error);
                finish();
            }
        });
        wv_load_activity.loadUrl(url);
        // The bridge gets the same url, this activity and the WebView; registered as "android",
        // page script reaches it as window.android.openPageByNative(...).
        sJSCallAndroid = new JSCallAndroid(url,this, wv_load_activity);
        wv_load_activity.addJavascriptInterface(sJSCallAndroid, "android");

    }

    /**
     * Inner class, so its methods read the activity's intent fields and myDialog directly.
     */
    private class JSCallAndroid extends JSInteractAndroid {

        public JSCallAndroid(String url, Activity act, WebView wv) {
            super(url, act, wv);
        }


        /**
         * JavaScript calls made with no argument land on this overload and have no effect.
         */
        @JavascriptInterface
        public void openPageByNative() {

        }

            @JavascriptInterface
            public void openPageByNative(String data){
                if ("link".equals(type)){
                    // Targets H5WebActivity in the "app.webview" plugin with closeType 1 and
                    // gotoUrl as the url; this branch leaves the current activity open.
                    Intent webIntent = RePlugin.createIntent("app.webview", "com.symerio.app.webview.ui.H5WebActivity");
                    webIntent.putExtra("closeType",1);
                    webIntent.putExtra("url",gotoUrl);
                    if ("y".equals(isShare)){
                        webIntent.putExtra("shareTitle",shareTitle);
                        webIntent.putExtra("shareUrl",shareUrl);
                        webIntent.putExtra("shareDesc",shareDesc);
                        webIntent.putExtra("shareImg",shareLogoUrl);
                    }
                    RePlugin.startActivity(LoadH5DialogActivity.this,webIntent);
                }else if ("path".equals(type)){
                    String pageName=path.replace("/","");

                    //加载权限插件的权限列表
                    //权限页面的集合
                    //判断是否有这个权限

                    ClassLoader classLoader = RePlugin.fetchClassLoader("app.main");
                    // If the "app.main" plugin's class loader can't be fetched, the method returns
                    // with no dialog and the activity stays open.
                    if (classLoader == null) {
                        return;
                    }
                    Class<?> clazz = null;
                    try {
                        clazz = classLoader.loadClass("com.symerio.app.main.permission.PermissionModules");
                        // The no-argument allServiceFirstPaths returns a String that is later
                        // compared with pageName; the String overload returns whether pageName is
                        // permitted. Both calls run before the empty-name check.
                        Method allServiceFirstPaths = clazz.getMethod("allServiceFirstPaths");
                        String paths= (String) allServiceFirstPaths.invoke(clazz.getClass());

                        Method method = clazz.getMethod("allServiceFirstPaths",String.class);
                        boolean isTrue= (boolean) method.invoke(clazz.getClass(),pageName);

                        if (!TextUtils.isEmpty(pageName)){
                            // Trace: "feedbackPage" opens the feedback screen with entrance_type 0
                            // whatever the permission results; a name equal to paths goes to the
                            // permission check; any other name gets the no-permission dialog.
                            if ("feedbackPage".equals(pageName)) {
                                //意见反馈
                                Intent feedback=new Intent();
                                feedback.setClassName("com.brasalio.isalessystem",
                                        "com.brasalio.isalessystem.module.me.SuggestionFeedbackActivity");
                                feedback.putExtra("entrance_type",0);
                                LoadH5DialogActivity.this.startActivity(feedback);
                            } else if (paths.equals(pageName)) {

                                if (isTrue) {
                                    try {
                                        // When the name is permitted, listenerEvents(pageName) on
                                        // the plugin class takes over; its exceptions are only
                                        // printed, and the activity still finishes below.
                                        Method method1 = clazz.getMethod("listenerEvents",String.class);
                                        method1.invoke(clazz.getClass(), pageName);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Not permitted: the verify dialog asks the user to update to
                                    // the newest version. The return keeps the activity open until
                                    // the confirm button dismisses the dialog and finishes it.
                                    myDialog.showDialog(R.layout.dialog_verify);
                                    TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_warn_msg);
                                    tv_title.setText("请您更新至最新版本，方可观看此页面");
                                    View tv_sure = myDialog.findViewById(R.id.tv_warn_true);
                                    tv_sure.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            myDialog.dismiss();
                                            LoadH5DialogActivity.this.finish();
                                        }
                                    });
                                    return;
                                }


                            }else {
                                // Shows the no-permission message with the same
                                // confirm-then-finish flow.
                                myDialog.showDialog(R.layout.dialog_verify);
                                TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_warn_msg);
                                tv_title.setText("对不起，您暂无此页面观看权限");
                                View tv_sure = myDialog.findViewById(R.id.tv_warn_true);
                                tv_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                        LoadH5DialogActivity.this.finish();
                                    }
                                });
                                return;
                            }
                            // Reached after the feedback screen or listenerEvents; an empty
                            // pageName skips the whole block and leaves the activity open.
                            LoadH5DialogActivity.this.finish();
                        }

                    } catch (ClassNotFoundException e) {
                        // A failure in the reflective lookup is only printed; no dialog is shown
                        // and the activity stays open.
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


    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, where finish is called; any other
     * String posted on the bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5ActivityResult(String payMsg) {
        if ("finishH5dialogActivity".equals(payMsg)) {
            finish();
        }
    }
}
