/*
 * Records an MP3 take into one fixed file on external storage, plays it back through a wave-view
 * player, and uploads it to Tencent Cloud Object Storage once recording stops. Stopping a take
 * first asks the app API for upload parameters and then sends the file with the COS client; a
 * successful upload sets uploaded and remoteUrl. The take counter ties these asynchronous steps to
 * one recording: each callback captures it and drops its result when a newer take has started. The
 * class is a process-wide singleton, so every caller shares the same file, flags and player.
 */
package com.brasalio.isalessystem.module.me.cardcenter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.utils.FileUtil;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.module.me.bean.TencentCloudParams;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscriber;

public class MediaRecordManager {
    private static MediaRecordManager instance;
    private Context context;
    private App app;
    private com.czt.mp3recorder.MP3Recorder recorder;
    private MyDialog dialog;
    private File recordFile;
    private com.shuyu.waveview.AudioPlayer waveView;
    private RecordCallback listener;
    private ExecutorService executor = null;
    private String filePath;
    private String fileName = "aa.mp3";
    private boolean recording = false;
    private boolean playing = false;
    /**
     * True only after the current take's upload has succeeded; each successful startRecording
     * resets it.
     */
    private boolean uploaded = false;
    private String remoteUrl;
    /**
     * Read by network callbacks on other threads, hence volatile; startRecording raises it once
     * for each take that starts successfully.
     */
    private volatile int take = 0;
    private TencentCloudParams cloudParams = null;

    private MediaRecordManager(Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(4);
        dialog = new MyDialog(context);
        app = ((App) context.getApplicationContext());
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the first getInstance call needs a thread that has one. Message 0 (played to the end)
        // only clears playing; -28 (failed) also stops the player via onPlaybackFinished.
        waveView = new com.shuyu.waveview.AudioPlayer(this.context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        playing = false;
                        break;
                    case -28:
                        onPlaybackFinished();
                        break;
                }
            }
        });
    }

    public static MediaRecordManager getInstance(Context context) {
        // Only the context passed to the first call is kept; later arguments are ignored.
        if (instance == null) {
            synchronized (MediaRecordManager.class) {
                if (instance == null) {
                    instance = new MediaRecordManager(context);
                }
            }
        }
        return instance;
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    public String getRemoteUrl() {
        // Gives an empty string until the current take has been uploaded.
        return this.uploaded ? this.remoteUrl : "";
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    public void startRecording() {
        // A take that is still running is stopped before its file is deleted and replaced.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        // 文件储存路径
        recordFile = new File(Environment.getExternalStorageDirectory(), fileName);
        if (recordFile.exists()) {
            FileUtil.deleteFile(recordFile);
        }
        // filePath is the single source for playback, upload and clearing; the file name is
        // reused, so each take overwrites the last.
        filePath = recordFile.getAbsolutePath();
        //初始化录音类
        recorder = new com.czt.mp3recorder.MP3Recorder(new File(filePath));
        // Bound to the calling thread's Looper, like the player handler; message 22 reports a
        // missing microphone permission and discards the take.
        recorder.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 22://没有麦克风权限
                        Toast.makeText(context, "没有麦克风权限", Toast.LENGTH_SHORT).show();
                        clearRecording();
                        break;
                }
            }
        });

        try {
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed start leaves recording, uploaded and take unchanged.
            clearRecording();
            return;
        }
        recording = true;
        // Clearing uploaded makes getRemoteUrl return an empty string until this take is uploaded,
        // and raising take makes callbacks of earlier takes ignore their results. Example: with
        // take at 1 and its upload pending, a new start sets take to 2, and the pending response
        // compares 1 with 2 and is dropped.
        uploaded = false;
        take++;
    }

    public void stopRecording() {
        if (recorder != null && recorder.isRecording()) {
            recorder.setPause(false);
            recorder.stop();

            // An empty filePath, left by clearRecording, skips the upload.
            // recording is cleared even when nothing was stopped.
            if (!TextUtils.isEmpty(filePath) && executor != null) {
                uploadRecording();
            }
        }
        recording = false;
    }

    /**
     * 清除掉录音文件
     */
    public void clearRecording() {
        // Acts only while a file path is set; emptying it makes startPlayback report a missing
        // file and stopRecording skip the upload.
        if (!TextUtils.isEmpty(filePath)) {
            FileUtil util = new FileUtil();
            util.deleteFolder(filePath);
            filePath = "";
            if (recorder != null && recorder.isRecording()) {
                recorder.stop();
            }
        }
    }

    /**
     * 试听/播放录音
     */
    public void startPlayback() {
        // Both a path and an existing file are needed; otherwise only a toast is shown and playing
        // is left as it was.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            playing = true;
            waveView.playUrl(filePath);
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the player; the take stays, to be replayed or uploaded.
     */
    public void onPlaybackFinished() {
        if (playing) {
            playing = false;
            waveView.stop();
        }
    }

    public void stopPlayback() {
        // Unlike onPlaybackFinished, this leaves playing set.
        if (playing) {
            waveView.stop();
        }
    }

    /**
     * 上传到腾讯云
     */
    private void uploadRecording() {
        Map<String, String> param = new HashMap<String, String>();//封装请求参数
        param.put("type", "mp3");
        param.put("cosStr", "android_cardCenter_mediaRecorder");
        param.put("signNum", "1");
        // Captured before the request so that the response can be matched against the take that
        // was stopped.
        final int requestTake = take;
        ApiClient.subscribe(ApiClient.getApi().requestCloudParams(param, App.emptyText),
                new Subscriber() {
                    @Override
                    public void onCompleted() {
                        MyLog.wtf("mediaRecord", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.wtf("mediaRecord", "onError__" + e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((TencentCloudParams) o);// 处理返回结果

                        MyLog.wtf("mediaRecord", "onNext");

                    }

                    public void handleResult(TencentCloudParams tencentCloudParams) {
                        // Only response code "0" is acted on; any other code, and onError, leave
                        // uploaded false.
                        switch (tencentCloudParams.getRspCode()) {
                            case "0":
                                if (requestTake != take) {
                                    break;
                                }
                                MyLog.wtf("mediaRecord", tencentCloudParams.getInfo().toString());

                                // 上传到腾讯云
                                uploadToCos(tencentCloudParams, filePath);
                                break;

                        }
                    }
                });
    }

    /**
     * 上传录音到腾讯云
     */
    private void uploadToCos(TencentCloudParams tencentCloud, String name) {
        String appid = tencentCloud.getInfo().getAppid();
        // 设 置 bucket的 区 域,
        COSClientConfig config = new COSClientConfig();
        config.setEndPoint(tencentCloud.getInfo().getRegion());
        COSClient cos = new COSClient(app, appid, config, "");
        String bucket = tencentCloud.getInfo().getBucket();
        // The region becomes the endpoint; cosPath and sign come from the first entry of the
        // returned list, which must not be empty or get(0) throws.
        String cosPath = tencentCloud.getInfo().getList().get(0).getCosPath(); // 上 传 到bucket的 路 径

        String srcPath = name; // 上 传 本 地 文 件 路 径

        String sign = tencentCloud.getInfo().getList().get(0).getSign();

        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(bucket);
        putObjectRequest.setCosPath(cosPath);
        putObjectRequest.setSrcPath(srcPath);

        putObjectRequest.setSign(sign);
        // Captured again because a new take may start between the parameter response and the end
        // of the upload.
        final int uploadTake = take;
        putObjectRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                PutObjectResult putObjectResult = (PutObjectResult) result;
                if (putObjectResult != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(" 上传结果： " + "ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n")
                            .append(" access_url= " + putObjectResult.access_url == null ? "null" : putObjectResult.access_url + "\n")
                            .append(" resource_path= " + putObjectResult.resource_path == null ? "null" : putObjectResult.resource_path + "\n")
                            .append(" url= " + putObjectResult.url == null ? "null" : putObjectResult.url);
                    MyLog.wtf("TEST", putObjectResult.source_url);
                    // Only a result for the still-current take sets uploaded and remoteUrl;
                    // source_url is what getRemoteUrl then returns.
                    if (uploadTake == take) {
                        uploaded = true;
                        remoteUrl = putObjectResult.source_url;
                    }
                }
            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                // A failure is only logged, so uploaded stays false and getRemoteUrl keeps
                // returning an empty string.
                MyLog.wtf("TEST", "上传出错： " + "ret =" + result.code + "; msg =" + result.msg);
            }

            @Override
            public void onProgress(COSRequest request, long currentCount, long totalCount) {
                // The counts become a percentage; for example, 512 of 2048 bytes gives 0.25 and a
                // rate of 25.
                float progress = (float) (((float) currentCount) / totalCount);
                int rate = (int) (progress * 100);
                String process = "进度： " + " " + rate + "%";
                MyLog.wtf("TEST", process);
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {

            }
        });
        cos.putObject(putObjectRequest);
    }

    public interface RecordCallback {
    }
}
