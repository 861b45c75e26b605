/*
 * Applies speech rate, pitch, volume and audio-stream settings to a synthesizer, reading saved
 * values from a preference store named KDSynthesisParams. initParams must come first, because it
 * keeps the synthesizer and opens the store that the other two methods use.
 */
package com.brasalio.isalessystem.common.utils.voicesynthesis;

import android.content.Context;

import com.iflytek.cloud.SpeechSynthesizer;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

//AI语音的语速，音量等设置
public class SynthesisParams {
    private SpeechSynthesizer mSpeechSynthesizer;
    private TXXCommonSPUtils spUtils;

    /**
     * Missing preferences fall back to "50" for speed, pitch and volume, and to "3" for stream
     * type.
     */
    public void initParams(Context context, SpeechSynthesizer tts) {
        mSpeechSynthesizer = tts;
        spUtils = new TXXCommonSPUtils(context.getApplicationContext(), "KDSynthesisParams");
        mSpeechSynthesizer.setParameter("speed", spUtils.getString("speed_preference", "50"));//设置合成语速
        mSpeechSynthesizer.setParameter("pitch", spUtils.getString("pitch_preference", "50"));//设置合成音调
        mSpeechSynthesizer.setParameter("volume", spUtils.getString("volume_preference", "50"));//设置合成音量
        mSpeechSynthesizer.setParameter("stream_type", spUtils.getString("stream_preference", "3"));//设置播放器音频流类型
    }


    /**
     * The arguments are only fallbacks: a saved preference wins, and nothing is saved here. With
     * "70" stored for speed, setParams("40", ...) applies "70"; with nothing stored it applies
     * "40".
     */
    public void setParams(String speed, String pitch, String volume, String stream_preference) {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.setParameter("speed", spUtils.getString("speed_preference", speed));//设置合成语速
            mSpeechSynthesizer.setParameter("pitch", spUtils.getString("pitch_preference", pitch));//设置合成音调
            mSpeechSynthesizer.setParameter("volume", spUtils.getString("volume_preference", volume));//设置合成音量
            mSpeechSynthesizer.setParameter("stream_type", spUtils.getString("stream_preference", stream_preference));//设置播放器音频流类型
        }
    }

    /**
     * True lets playback take audio focus and interrupt music; before initParams the call has no
     * effect.
     */
    public void isFocus(boolean isFocus) {
        if (mSpeechSynthesizer != null) {
            if (isFocus) {
                mSpeechSynthesizer.setParameter("request_audio_focus", "true");//设置播放合成音频打断音乐播放
            } else {
                mSpeechSynthesizer.setParameter("request_audio_focus", "false");
            }
        }
    }


}
