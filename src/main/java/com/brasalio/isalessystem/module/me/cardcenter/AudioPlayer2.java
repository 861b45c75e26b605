/*
 * Plays a local audio file through one MediaPlayer that is created lazily and kept for later
 * calls; pause stops playback and rewinds it.
 */
package com.brasalio.isalessystem.module.me.cardcenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class AudioPlayer2 {
    private Context context;
    private MediaPlayer player;


    public AudioPlayer2(Context context) {
        this.context = context;
    }

    public void play(File file) {
        if (file!=null&&file.exists()) {
            // The player is built only on the first call; later calls restart that same instance,
            // so a different file passed afterwards is not loaded.
            if (player == null) {
                Uri uri = Uri.fromFile(file);
                player = MediaPlayer.create(context, uri);  //读入多媒体

            }
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });

        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }
}
