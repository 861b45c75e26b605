/*
 * Records microphone audio with MediaRecorder into a fixed file under external storage and replays
 * that file through AudioPlayer2. startRecording must run first, because it creates both the
 * recorder and the player; stopRecording then returns the path of the finished file.
 */
package com.brasalio.isalessystem.module.me.cardcenter;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.brasalio.isalessystem.common.utils.MyLog;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private Context context;
    private File outputFile;
    private MediaRecorder recorder;
    private AudioPlayer2 player;

    public AudioRecorder(Context context,String fileName) {
        this.context = context;
        outputFile=new File(Environment.getExternalStorageDirectory(), fileName);

    }
    public void startRecording() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recorder = new MediaRecorder();//创建MediaRecorder
        // A new player for each take drops any MediaPlayer already opened on the earlier
        // recording, so playback reads the new file.
        player = new AudioPlayer2(context);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // MediaRecorder needs the source, then the format, then the encoder and output file, set
        // in this order before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //音频输入源
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); //设置输出格式
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);   //设置音频编码
        recorder.setOutputFile(outputFile.getAbsolutePath());  //设置输出文件
        MyLog.wtf("path",outputFile.getAbsolutePath());
        try {
            recorder.prepare();//准备录制
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Releasing and clearing the recorder on failure makes stopRecording return null for
            // this take.
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns null when no recorder is active; a recorder is released right after it is
     * stopped.
     */
    public String stopRecording() {
        String path=null;
        if (outputFile != null && recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
             path=outputFile.getAbsolutePath();
        }
        return path;
    }

    public void playRecording() {
        // Does nothing until startRecording has created the player.
        if (player != null) {
            player.play(outputFile);
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }
    }
