/*
 * Wraps one local text-to-speech synthesizer, shared app-wide through getInstance. init must run
 * first: it creates the synthesizer and lets SynthesisParams apply the stored speed, pitch, volume
 * and stream type. It then sets the local engine, the bundled voice files, audio focus and a wav
 * output path. startPlay records which plugin class and method should hear the result, then starts
 * speaking; on completion the listener loads that class through the plugin's class loader and
 * passes it a JSON result. pause, resume, cancel and destory act on the same synthesizer and do
 * nothing before init.
 */
package com.brasalio.isalessystem.common.utils.voicesynthesis;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KDSynthesisTools {
    private static Context mContext;
    private static KDSynthesisTools mInstance;
    //默认本地发音人
    private static String voicerLocal = "mabao";
    private SpeechSynthesizer mTts;
    private SynthesisParams params;
    private String mCallbackName;
    private String mPluginName;
    private String mClassName;

    private KDSynthesisTools() {

    }

    /**
     * Lazily creates the one instance; synchronized so that two threads calling at once cannot
     * each build their own.
     */
    public static synchronized KDSynthesisTools getInstance() {
        if (null == mInstance) {
            mInstance = new KDSynthesisTools();
        }
        return mInstance;
    }

    public void init(Context context) {
        this.mContext = context;
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        mTts.setParameter("params", null);
        //设置语音合成参数
        params = new SynthesisParams();
        // params is created only here, so synthesizerParams and isFocus need init to have run
        // first.
        params.initParams(context, mTts);
        //设置合成引擎
        mTts.setParameter("engine_type", "local");
        //设置发音人资源路径
        mTts.setParameter("tts_res_path", getResourcePath(context));
        //设置发音人
        mTts.setParameter("voice_name", voicerLocal);
        mTts.setParameter("request_audio_focus", "true");
        //设置音频保存格式和路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter("audio_format", "wav");
        // The timestamp is taken once per init, so every synthesis until the next init writes to
        // the same file name.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/txx/" + System.currentTimeMillis() + ".wav");
    }

    public void synthesizerParams(String speed, String pitch, String volume, String streamType) {
        params.setParams(speed, pitch, volume, streamType);
    }


    public void isFocus(boolean isFocus) {
        params.isFocus(isFocus);
    }

    /**
     * Builds two asset paths, the shared common.jet and then the voice file named after
     * voicerLocal, each followed by ";", giving "common;voice;" in shape.
     */
    private String getResourcePath(Context context) {
        StringBuffer tempBuffer = new StringBuffer();
        // 合成通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts" + "/common.jet"));
        tempBuffer.append(";");
        // 发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/" +
                voicerLocal + ".jet"));
        tempBuffer.append(";");
        return tempBuffer.toString();
    }

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            MyLog.wtf("kdxf", "onSpeakBegin");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            MyLog.wtf("kdxf", "onBufferProgress" + percent + "--" + beginPos + "++" + endPos);
        }

        @Override
        public void onSpeakPaused() {
            MyLog.wtf("kdxf", "onSpeakPaused");
        }

        @Override
        public void onSpeakResumed() {
            MyLog.wtf("kdxf", "onSpeakResumed");
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            MyLog.wtf("kdxf", "onSpeakProgress");
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // A result is reported only when startPlay got a non-empty plugin, class and method
            // name; otherwise completion is silent.
            if (!TextUtils.isEmpty(mPluginName) && !TextUtils.isEmpty(mCallbackName) && !TextUtils.isEmpty(mClassName)) {
                ClassLoader cl = RePlugin.fetchClassLoader(mPluginName);
                // A null loader means the named plugin cannot be loaded, and the result is
                // dropped.
                if (null == cl) {
                    return;
                }
                try {
                    Class<?> clazz = cl.loadClass(mClassName);
                    // The target class needs a public static no-argument getInstance, since it is
                    // invoked with a null receiver.
                    Object obj = clazz.getMethod("getInstance").invoke(null);
                    Method method = obj.getClass().getMethod(mCallbackName, String.class);
                    // A null error means success, reported as code 0; otherwise the SDK's error
                    // code and description are passed to a public one-String method on that
                    // instance.
                    if (speechError == null) {
                        method.invoke(obj, new Gson().toJson(new SpeechResultBean(0, "播放完成")));
                    } else {
                        method.invoke(obj, new Gson().toJson(new SpeechResultBean(speechError.getErrorCode(), speechError.getErrorDescription())));
                    }
                } catch (ClassNotFoundException e) {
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

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            MyLog.wtf("kdxf", "onEvent");
        }
    };

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code means the engine failed to start, shown to the user as a short
            // toast.
            if (code != 0) {
                MyToast.showShort("初始化失败");
            }
        }
    };

    public void startPlay(String text, String callbackName, String pluginName, String className) {
        // These names are overwritten on every call, so an earlier utterance's completion goes to
        // the target set by the latest startPlay.
        mCallbackName = callbackName;
        mPluginName = pluginName;
        mClassName = className;
        // Before init mTts is null: nothing is spoken and no completion callback follows.
        if (null != mTts) {
            mTts.startSpeaking(text, mTtsListener);
        }
    }

    public void pause() {
        if (null != mTts) {
            mTts.pauseSpeaking();
        }
    }

    public void resume() {
        if (null != mTts) {
            mTts.resumeSpeaking();
        }
    }

    public void cancel() {
        if (null != mTts) {
            mTts.stopSpeaking();
        }
    }

    public void destory() {
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
        }
    }
}
