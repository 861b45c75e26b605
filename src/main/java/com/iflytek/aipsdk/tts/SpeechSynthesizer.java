/*
 * Exposes one shared speech synthesizer that forwards speaking controls and parameters to a
 * SpeechSynthesizerImpl. The constructor posts a message to a main-looper handler, so the init
 * listener gets code 0 on the UI thread after construction. Session parameters held by the base
 * class are pushed to the implementation before each startSpeaking.
 */
package com.iflytek.aipsdk.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.common.SpeechInterface;

public class SpeechSynthesizer extends SpeechInterface
{
	private static SpeechSynthesizer mInstance = null;
	private SpeechSynthesizerImpl mSynthesizer =  null;
	InitListener mInitListener = null;
	
    public SpeechSynthesizer( Context context, InitListener initListener ) {
        mInitListener = initListener;
        mSynthesizer = new SpeechSynthesizerImpl( context );
        // Field initializers run before the constructor body, so mUiHandler is already set here;
        // what is 0, so the listener receives onInit(0).
        Message.obtain(mUiHandler, 0, 0, 0, null).sendToTarget();
    }
    
    /**
     * 创建语音合成对象
     * 
     * @param context 上下文
     * @param initListener 初始化监听器
     * @return 合成对象
     */
    public static SpeechSynthesizer createSynthesizer( Context context, InitListener initListener ) {
        // Only the first call's context and listener are used; later calls return the existing
        // object, and their listener is never notified.
        if( null == mInstance ) {
            mInstance = new SpeechSynthesizer( context, initListener );
        }
        
        return mInstance;
    }
    
    /**
     * 获取合成对象
     * 
     * @return 合成对象
     */
    public SpeechSynthesizer getSynthesizer() {
        // Returns the shared instance, which is null after a successful destroy.
        return mInstance;
    }

	/**
	 * 开始合成
	 * 
	 * @param text 要合成的文本
	 * @param listener 合成回调接口
	 * @return 合成结果，未初始化时返回21001
	 */
	public int startSpeaking( String text, SynthesizerListener listener ) {
	    int ret = 0;
	    if( null == mSynthesizer ) {
	        return 21001;
	    }

        mSynthesizer.setParameter( mSessionParams );
	    // next_text is removed once the parameters are handed over, so later starts through this
	    // method do not pass it again.
	    mSessionParams.removeParam( "next_text" );
        ret = mSynthesizer.startSpeaking( text, listener );
		return ret;
	}
	
	/**
	 * 暂停合成
	 */
	public void pauseSpeaking() {
	    // Pause, resume and stop do nothing unless speech is in progress.
	    if( null != mSynthesizer && mSynthesizer.isSpeaking() ) {
	        mSynthesizer.pauseSpeaking();
	    }
	}
	
	/**
	 * 继续合成
	 * 
	 */
	public void resumeSpeaking() {
	    if( null != mSynthesizer && mSynthesizer.isSpeaking() ) {
	        mSynthesizer.resumeSpeaking();
	    }
	}
	
	/**
	 * 停止合成
	 */
	public void stopSpeaking() {
	    if( null != mSynthesizer && mSynthesizer.isSpeaking() ) {
    		mSynthesizer.stopSpeaking( false );
    	}
	}
	
	/**
	 * 是否正在合成
	 * 
	 */
	public boolean isSpeaking() {
	    return ( null != mSynthesizer && mSynthesizer.isSpeaking() );
	}
	
	/**
	 * 设置合成参数
	 * 
	 * @param key 参数名称
	 * @param value 参数值
	 */
	@Override
	public boolean setParameter( String key, String value ) {
	    return super.setParameter( key, value );
	}
    
    @Override
    public void setNewParams( String sessionID ) {
        super.setNewParams( sessionID );
        if( null != mSynthesizer ) {
            mSynthesizer.setNewParams( sessionID );
        }
    }
	
	
	/**
	 * 获取合成参数
	 * 
	 * @param key 参数名称
	 * @return 参数值
	 */
	@Override
	public String getParameter( String key ) {
	    if( "tts_play_state".equals(key) && null != mSynthesizer ) {
	        // The implementation's state is returned as a decimal string, for example state 2
	        // gives "2"; other keys go to the base class.
	        return ""+mSynthesizer.getState();
	    } else {
	        return super.getParameter( key );
	    }
	}
	
    /**
	 * 销毁合成对象
	 * 
	 * @return 成功返回true，否则返回false
	 */
	public boolean destroy() {
	    boolean ret = true;
	    if( null != mSynthesizer ) {
	        ret = mSynthesizer.destroy();
	    }
	    
	    // If destroy fails, the instance is kept so createSynthesizer keeps returning it.
	    if( ret ) {
	        mInstance = null;
	    }
	    
	    return ret;
	}
	
	/**
	 * 扩展参数
	 * 
	 * @param params 扩展参数
	 */
    public void setParamEx( String params ) {
        // Null or empty strings are ignored.
        if( !TextUtils.isEmpty( params ) && null != mSynthesizer ) {
            mSynthesizer.setParamEx( params );
        }
    }
    
    private Handler mUiHandler = new Handler( Looper.getMainLooper() ) {
		@Override
		public void handleMessage( Message msg ) {
			// A null listener means the init code is dropped.
			if ( null != mInitListener ) {
				mInitListener.onInit( msg.what );
			}
		}
	};
}
