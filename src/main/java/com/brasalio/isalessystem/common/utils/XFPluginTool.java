/*
 * Runs speech recognition for a plugin and sends the plugin the volume and the recognized text.
 * startRecogListener logs in first when App.isXfAuthorized is false and starts only after the
 * login succeeds. startAudioRecog creates a recognizer, sets its parameters and starts listening,
 * with isStart guarding against overlap. The listener's callbacks call two private methods that
 * load a class from the "app.policy" plugin's class loader and call it by reflection.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.aipsdk.asr.RecognizerListener;
import com.iflytek.aipsdk.asr.RecognizerResult;
import com.iflytek.aipsdk.asr.SpeechRecognizer;
import com.iflytek.aipsdk.authorize.Authorize;
import com.iflytek.aipsdk.authorize.IAuthorizeLoginListener;
import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.util.SpeechError;
import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class XFPluginTool {
    /**
     * Replaced on each started session; stopListener acts on the latest one.
     */
    private SpeechRecognizer mIat;
    private static XFPluginTool instance;
    /**
     * Blocks a second listening session. stopListener, onEndOfSpeech, onError and a failed start clear it.
     */
    public boolean isStart = false;

    /**
     * Double-checked lazy creation of the single instance under the class lock.
     */
    public static XFPluginTool getInstance() {
        if (instance == null) {
            synchronized (XFPluginTool.class) {
                if (instance == null) {
                    instance = new XFPluginTool();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing before the first session, and then leaves isStart unchanged.
     */
    public void stopListener() {
        if(mIat!=null) {
            isStart = false;
            mIat.stopListening();
        }

    }

    public interface AuthResultListener {
        public void onAuthResult(boolean isSuccess);
    }

    /**
     * Login code 0 sets the shared App.isXfAuthorized flag and reports true; any other code clears
     * the flag and reports false. A null listener is allowed.
     */
    public static void xfAuthorize(final Context context, final AuthResultListener authResultListener) {
        Authorize authorize = new Authorize();
        MyLog.wtf("xf_tag", "BuildConfig.ROBOT_VOICE_SERVER_URL_FLAG===>true");
        authorize.login(context.getResources().getString(R.string.mht_params_product), null, new IAuthorizeLoginListener() {
            @Override
            public void onLoginResult(int code) {
                if (code == 0) {
                    if (!App.isXfAuthorized) {
                        App.isXfAuthorized = true;
                    }
                    if (authResultListener != null) {
                        authResultListener.onAuthResult(true);
                    }
                } else {
                    if (App.isXfAuthorized) {
                        App.isXfAuthorized = false;
                    }
                    if (authResultListener != null) {
                        authResultListener.onAuthResult(false);
                    }
                }

            }


        });
    }

    /**
     * Only logs the init code; startAudioRecog does not wait for it before starting.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            MyLog.wtf("xf_tag", "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * 参数设置
     */
    private boolean setParams(final Context context) {
        // Returns true only when the product parameter string is not empty. It first clears
        // "params", then sets "param" to the trimmed string followed by ",null,", because
        // concatenating null gives the text "null". For example, " abc " becomes "abc,null,".
        boolean isCheckNet = false;
        MyLog.wtf("xf_tag", "BuildConfig.ROBOT_VOICE_SERVER_URL_FLAG===>true");
        String productParams = context.getResources().getString(R.string.mht_params_product);
        if (TextUtils.isEmpty(productParams)) {
        } else {
            mIat.setParameter("params", null);
            String param = productParams.trim() + "," + null + ",";
            mIat.setParameter("param", param);


            isCheckNet = true;
        }
        return isCheckNet;
    }

    /**
     * Always uses the application context. When authorization fails, no session starts and the
     * caller is not told.
     */
    public void startRecogListener(final String tag) {
        final Context context = App.getAppContext();
        if (App.isXfAuthorized) {
          startAudioRecog(tag,context);
        } else {
           xfAuthorize(context, new AuthResultListener() {
                @Override
                public void onAuthResult(boolean isSuccess) {
                    if (isSuccess) {
                        startAudioRecog(tag,context);
                    }
                }
            });
        }

    }

    private void startAudioRecog(final String tag,Context context){
        // A start while one session is listening changes nothing.
        if (isStart) {
            return;
        }
        // A new recognizer is made for each start that passes the isStart guard.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        // With empty parameters nothing starts and isStart stays false.
        if (setParams(context)) {
            isStart = true;
            int ret = mIat.startListening(new RecognizerListener() {
                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {
                    if (mIat.isListening()) {
                        // Integer division, so for example volume 45 gives 2 and any volume under
                        // 20 gives 0.
                        int change = volume / 20;
                        pushVoiceChangeBackToPlugin("app.policy", tag, change);
                    }
                }

                @Override
                public void onBeginOfSpeech() {
                    MyLog.wtf("xf_tag", "onBeginOfSpeech()");
                }

                @Override
                public void onEndOfSpeech() {
                    // Clears the guard as soon as speech ends, so a new start is allowed from here
                    // on.
                    isStart = false;

                }

                @Override
                public void onResult(RecognizerResult recognizerResult, boolean b) {
                    // Reads the "result" field; when it is missing, the JSONException is printed
                    // and that result is dropped. The last-result flag b is passed on as
                    // listenwed.
                    String jsonResult = recognizerResult.getResultString();
                    try {
                        JSONObject jsonResBean = new JSONObject(jsonResult);
                        String result = jsonResBean.getString("result");
                        pushRcogResultBackToPlugin("app.policy", tag, b, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(SpeechError speechError) {
                    if (speechError != null) {
                        MyLog.wtf("xf_tag", "  onError->error:" + speechError);
                    }
                    isStart = false;
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }


                @Override
                public void onWakeUp(String s, int i) {

                }
            });
            // A nonzero code is logged and isStart is cleared, since no callback will clear it.
            if (ret != 0) {
                MyLog.wtf("xf_tag", "听写失败,错误码：" + ret);
                isStart = false;

            }

        }
    }

    /**
     * 推送语音分贝至插件
     *
     * @param PluginName
     * @param tag        标识请求（根据请求执行相应的操作）
     */
    private void pushVoiceChangeBackToPlugin(String PluginName, String tag, int Voice) {
        // Returns quietly when the plugin's class loader is null. The receiver class is loaded by
        // name, getInstance is invoked on a newly made object, and setVoiceChangeResult(tag,
        // Voice) is called on the result. Checked reflection errors are only printed; unchecked
        // ones propagate to the listener callback.
        try {
            ClassLoader cl = RePlugin.fetchClassLoader(PluginName);
            if (cl == null) {
                return;
            }
            Class<?> mPluginClass = cl
                    .loadClass("com.symerio.app.policy.commom.robot.util.XFPluginReceiveTool");
            Object mPlugin = mPluginClass.getMethod("getInstance").invoke(mPluginClass.newInstance());

            Method mPluginMstMethod = mPlugin.getClass().getMethod("setVoiceChangeResult", String.class, int.class);
            mPluginMstMethod.invoke(mPlugin, tag, Voice);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }


    /**
     * 推送语音识别结果至插件
     *
     * @param PluginName
     * @param tag        标识请求（根据请求执行相应的操作）
     */
    private void pushRcogResultBackToPlugin(String PluginName, String tag, boolean listenwed, String result) {
        // Same lookup as pushVoiceChangeBackToPlugin, but calls setListening with the arguments in
        // the order tag, result, listenwed, which differs from this method's parameter order.
        try {
            ClassLoader cl = RePlugin.fetchClassLoader(PluginName);
            if (cl == null) {
                return;
            }
             Class<?> mPluginClass=cl
                    .loadClass("com.symerio.app.policy.commom.robot.util.XFPluginReceiveTool");
            Object mPlugin = mPluginClass.getMethod("getInstance").invoke(mPluginClass.newInstance());

            Method mPluginMstMethod = mPlugin.getClass().getMethod("setListening", String.class, String.class, boolean.class);
            mPluginMstMethod.invoke(mPlugin, tag, result, listenwed);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

}
