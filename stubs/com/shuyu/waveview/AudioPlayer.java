/*
 * Stand-in for the wave-view library's audio player (com.shuyu.waveview, not served): hands the
 * file to the platform's MediaPlayer and tells its handler when playing completes
 * (HANDLER_COMPLETE) or fails (HANDLER_ERROR).
 */
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class AudioPlayer {

    public static final int HANDLER_COMPLETE = 0;
    public static final int HANDLER_ERROR = -28;

    private final Handler handler;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Plays the file or URL from its start, in place of anything playing. */
    public void playUrl(String url) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(HANDLER_COMPLETE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.sendEmptyMessage(HANDLER_ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            handler.sendEmptyMessage(HANDLER_ERROR);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
