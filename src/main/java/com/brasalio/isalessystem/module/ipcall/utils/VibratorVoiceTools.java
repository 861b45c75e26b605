/*
 * Holds one Vibrator and one MediaPlayer in a singleton. startVibratorWithVoice vibrates for one
 * second and starts a looping dialling tone, releasing any earlier player first so that only one
 * plays. stopVibratorWithVoice cancels the vibration and releases the player if it is playing, and
 * cancle releases both whether or not the player is playing.
 */
package com.brasalio.isalessystem.module.ipcall.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.brasalio.isalessystem.R;

/**
 * Plays a vibration together with a looping tone.
 */

public class VibratorVoiceTools {
    private static VibratorVoiceTools instance;
    private MediaPlayer mediaplayer;
    private Vibrator vibrator;
    private VibratorVoiceTools() {}
    public static VibratorVoiceTools getInstance() {
        if (instance == null) {
            instance = new VibratorVoiceTools();
        }
        return instance;
    }
    public void cancle(){
        try {
            if (mediaplayer != null) {
                mediaplayer.release();
                mediaplayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void startVibratorWithVoice(Context context) {        //得到系统震动 使用
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts one second, while the tone keeps looping until it is stopped.
        vibrator.vibrate(1000L);
        try {
            if (mediaplayer != null) {//使用try避免出现 ，交互中产生 已经释放的对象再次调用问题
                if (mediaplayer.isPlaying()) {
                    mediaplayer.stop();
                }
                mediaplayer.release();
                mediaplayer = null;
            }
            // MediaPlayer.create returns null when creation fails; the next call would then throw,
            // and the catch below absorbs it.
            mediaplayer = MediaPlayer.create(context, R.raw.dialling_tone);//来电提示的默认音频
            mediaplayer.setLooping(true);
            mediaplayer.start();
            mediaplayer.setVolume(1.0f, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stopVibratorWithVoice() {
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
            // Only a playing player is stopped and released; a stopped one is kept until the next
            // start or cancle.
            if (mediaplayer != null && mediaplayer.isPlaying()) {
                mediaplayer.stop();
                mediaplayer.release();
                mediaplayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
