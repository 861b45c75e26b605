/*
 * Shows an update dialog for a new app package and drives its download and installation through
 * the shared download manager. onCreate reads the URL, size text, description and version codes
 * from the launching intent. initDownloadTask then reuses or builds the download entry for that
 * URL, and showUpdateDialog wires the buttons that use it. Status changes reach onTaskUpdated
 * through a listener on the entry, which fills the dialog's bar and labels and hands the finished
 * file to installApk. When the local version code is below the limit code, the cancel button exits
 * the app and both buttons hide once downloading begins.
 */
package com.brasalio.isalessystem.version;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.StatLabels;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.StringUtil;
import com.brasalio.isalessystem.common.utils.TCAgentUtils;
import com.brasalio.isalessystem.user.AppUtil;
import com.brasalio.isalessystem.version.core.DownloadCallbackAdapter;
import com.brasalio.isalessystem.version.core.DownloadService;
import com.brasalio.isalessystem.version.core.FileNameUtils;
import com.brasalio.isalessystem.version.core.api.DownloadManager;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class VersionActivity extends BaseActivity {

    private MyDialog updateDialog;
    private String updateDescription,fileSize,apkUrl,serverCode;
    private int  localVersionCode,limitVersionCode;
    private DownloadManager downloadManager;
    private DownloadInfo downloadTask;
    private TXXCommonSPUtils spUtils;
    /**
     * Files are saved in a fixed isalesAPK folder inside the public Downloads directory;
     * initDownloadTask creates the folder if it is absent.
     */
    protected String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath() + File.separator + "isalesAPK" +File.separator;
    /**
     * Set when the update is forced; the Yes handler then hides both buttons, so the download
     * cannot be paused or sent to the background.
     */
    private boolean forceExit = false;
    /**
     * True when the manager already knew this URL, so the Yes handler installs, rebuilds or
     * resumes instead of adding a new task.
     */
    private boolean taskExists = false;

    private TextView fileText , progressText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        downloadManager = DownloadService.getDownloadManager(this);
        spUtils = new TXXCommonSPUtils(this, "update");

        Intent intent = getIntent();
        // Without an intent the strings stay null and both version codes stay 0, so the update is
        // not treated as forced.
        if (intent!=null){
            apkUrl = intent.getStringExtra("apkUrl");
            fileSize = intent.getStringExtra("fileSize");
            updateDescription = intent.getStringExtra("description");
            localVersionCode = intent.getIntExtra("localVersionCode",0);
            limitVersionCode = intent.getIntExtra("limitVersionCode",0);
            serverCode = intent.getStringExtra("serverCode");
        }

        // The manager and extras must be ready before initDownloadTask, which looks the task up by
        // apkUrl. That must run before showUpdateDialog, whose handlers use downloadTask.
        initDownloadTask();
        showUpdateDialog();
    }


    private void initDownloadTask(){
        File dir = new File(saveDir);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        // The lookup checks the manager's in-memory list and then its storage. A null result leads
        // to a fresh entry whose id and URI are both the URL and whose path is saveDir plus the
        // URL's last path segment.
        downloadTask = downloadManager.findTask(apkUrl);
        if (downloadTask == null) {
            downloadTask = new DownloadInfo();
            downloadTask.setId(apkUrl);
            downloadTask.setUri(apkUrl);
            File file = new File(saveDir, FileNameUtils.getFileName(apkUrl));
            downloadTask.setPath(file.getAbsolutePath());
            taskExists = false;
        } else {
            taskExists = true;
        }

        //设置监听器
        downloadTask.setDownloadListener(new DownloadCallbackAdapter(new SoftReference<Object>(VersionActivity.this)) {
            @Override
            public void onUpdate() {
                // Every status change of the entry lands here, and the downloadTask field is read
                // at call time rather than captured.
                onTaskUpdated(downloadTask);
            }
        });
    }

    public void onTaskUpdated(DownloadInfo info) {
        // Only two status codes are handled: 2 updates the progress views and 5 installs; any
        // other status is ignored here.
        switch (info.getStatus()) {
            case 2:
                long total = info.getSize();
                long curr = info.getProgress();
                // The bar uses the entry's byte counts; for example, 6,553,600 of 13,107,200 bytes
                // gives 100*6553600/13107200 = 50.
                int progress = (int) ((long)100*curr / total);

                if (progressBar!=null)
                    progressBar.setProgress(progress);
                // At 100 the dialog closes and the activity finishes before the size labels are
                // touched.
                if (progress == 100)  {
                    updateDialog.dismiss();
                    VersionActivity.this.finish();
                    break;
                }
                // The text percentage comes separately from the intent's size string. For "12.5M"
                // the part before M is 12.5, so 6,553,600 bytes (6.25 MiB) gives p = 0.5, and the
                // label shows 50.0% after rounding half up to one decimal.
                String sData[] = fileSize.split("M");
                double p = curr / 1024.0 /1024 / Double.parseDouble(sData[0]);
                BigDecimal bd = new BigDecimal(p);
                bd = bd.multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_HALF_UP); // 1  代表保留一位小数

                if (progressText!=null)
                    progressText.setText(bd+"%");

                if (fileText!=null){
                    // Shows the downloaded size, formatted by StringUtil, against the raw size
                    // text from the intent.
                    fileText.setText("已完成："+ StringUtil.getDataSize(curr)+"/"+fileSize);
                }

                break;
            case 5:
                installApk(info);
                break;

        }
    }

    private void installApk(DownloadInfo info){
        File file = new File(info.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        // From Android N a plain file URI cannot be handed to another app. So the FileProvider
        // builds a content URI under the app's provider authority, with a read grant; older
        // versions get a file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(VersionActivity.this, "com.brasalio.isalessystem.provider", file);
            intent.setAction(android.content.Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 授予对该内容URI的读取权限
        }else {
            uri = Uri.fromFile(file);
            intent.setAction(Intent.ACTION_VIEW);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent); //安装
        // The activity finishes as soon as the installer is launched.
        VersionActivity.this.finish(); //执行完，可以销毁

        try{
            // A class is then loaded through RePlugin's class loader for the app.main plugin, and
            // its getInstance().exitApp() is called by reflection. Any reflection failure is only
            // printed, and the install intent has already been sent by then.
            ClassLoader classLoader = RePlugin.fetchClassLoader("app.main");
            Class<?> clazz = classLoader.loadClass("com.symerio.app.main.utils.ForceUpgradeUtil");
            Object obj = clazz.getMethod("getInstance").invoke(null);
            clazz.getMethod("exitApp").invoke(obj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(){

        updateDialog = new MyDialog(VersionActivity.this);
        updateDialog.showDialog(R.layout.dialog_update_layout,0.0, 0.85);
        // Back presses and outside touches are ignored, so the dialog closes only through its
        // buttons.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);

        ((TextView) updateDialog.findViewById(R.id.tv_file_max)).setText("更新包大小："+ fileSize);
        ((TextView) updateDialog.findViewById(R.id.tv_file_text)).setText(updateDescription);
        updateDialog.findViewById(R.id.tv_file_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details link opens a page in a RePlugin web view activity with sharing
                // allowed, then records a statistics event.
                Intent intent = RePlugin.createIntent("app.webview", "com.symerio.app.webview.oldwebview.WebViewActivity");
                intent.putExtra("title", "功能介绍");
                intent.putExtra("url", "https://portal.example/agentcenter/html/newBzzx/pages/gnjs/gnjs.html");
                intent.putExtra("logoUrl", "");
                intent.putExtra("canShare", true);
                intent.putExtra("needShareId", false);
                intent.putExtra("type", 200);

                RePlugin.startActivity(VersionActivity.this, intent);
                TCAgentUtils.setTcAgentDefautNew(VersionActivity.this, StatLabels.VERSION_UPDATE_EVENT, StatLabels.LABEL_FEATURE_INTRO,null);
            }
        });

        final View includeLoad = updateDialog.findViewById(R.id.include_load);
        final View includeText = updateDialog.findViewById(R.id.include_text);

        // The visibility of includeLoad doubles as the dialog's state: GONE means the download has
        // not been started here, VISIBLE means progress is showing. Both button handlers branch on
        // it.
        includeLoad.setVisibility(View.GONE);
        includeText.setVisibility(View.VISIBLE);

        // Held in fields for onTaskUpdated, which null-checks them before use.
        fileText = updateDialog.findViewById(R.id.tv_file);
        progressBar = updateDialog.findViewById(R.id.progressbar);
        progressText = updateDialog.findViewById(R.id.tv_progress);

        final Button btnNo = updateDialog.findViewById(R.id.btn_no);  // 取消 / 退出 / 取消下载
        final Button btnYes = updateDialog.findViewById(R.id.btn_yes); // 开始下载 / 后台升级

        // For example, local code 10 with limit 12 forces the update; equal codes do not.
        if ( localVersionCode < limitVersionCode){  //强制更新
            btnNo.setText("退出");
            forceExit = true;
        }

        //不更新
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While progress is showing, this button pauses the task. The manager drops the
                // pause if a pause or resume passed its 500 ms gate too recently.
                if (includeLoad.getVisibility() == View.VISIBLE){
                    //暂停下载
                    downloadManager.pauseTask(downloadTask);

                }else {
                    //退出APP
                    if ("退出".equals(btnNo.getText().toString())){
                        // Reached only when the label is 退出, which is set only in forced mode; any
                        // other label saves the current time under updateTime instead.
                        AppUtil.getInstance().exitApp();
                    }else {
                        //记录本次忽略更新的时间
                        spUtils.put("updateTime", System.currentTimeMillis());
                    }
                }
                // Every path closes the dialog, finishes the activity and logs the press with the
                // server version code.
                updateDialog.dismiss();
                VersionActivity.this.finish();
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("version", serverCode);
                TCAgentUtils.setTcAgentDefautNew(VersionActivity.this,StatLabels.VERSION_UPDATE_EVENT,StatLabels.LABEL_BUTTON_NO,hashMap);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first press starts or continues the download. A later press, with progress
                // showing, only closes the dialog while the activity and download go on.
                if (includeLoad.getVisibility() == View.GONE){ //开始下载

                    if (forceExit){
                        //强制更新,后台运行和取消下载都没有
                        btnNo.setVisibility(View.GONE);
                        // In forced mode both buttons disappear, leaving no way to pause or leave
                        // before the download ends.
                        btnYes.setVisibility(View.GONE);
                    }

                    btnNo.setText("取消下载");
                    btnYes.setText("后台升级");
                    includeLoad.setVisibility(View.VISIBLE);
                    includeText.setVisibility(View.GONE);

                    if(!taskExists) {
                        //添加新任务
                        downloadManager.addTask(downloadTask);
                    } else {

                        // For a known task with status 5, the file is installed directly if it is
                        // still on disk; any other status is resumed, subject to the manager's 500
                        // ms gate.
                        if (downloadTask.getStatus()==5){

                            File file = new File(downloadTask.getPath());
                            if (file.exists()) {
                                //文件已存在，无需再下载
                                installApk(downloadTask);
                            }else {
                                //不存在则重新创建任务
                                downloadManager.deleteTask(downloadTask);
                                // deleteTask dropped the entry from the list and storage, so this
                                // lookup returns null and builds a new entry with its own
                                // listener, resetting taskExists to false.
                                initDownloadTask();
                                downloadManager.addTask(downloadTask);
                            }
                        } else {
                            //任务已经存在，继续下载
                            downloadManager.resumeTask(downloadTask);
                        }
                    }

                }else {  //后台更新
                    updateDialog.dismiss();
                }

                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("version", serverCode);
                TCAgentUtils.setTcAgentDefautNew(VersionActivity.this,StatLabels.VERSION_UPDATE_EVENT,StatLabels.LABEL_BUTTON_YES,hashMap);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses every waiting or running task of the shared manager, not only this one, and skips
        // the 500 ms gate because pauseAll calls stopTask directly.
        if (downloadManager != null) {
            //暂停所有任务
            downloadManager.pauseAll();
        }
    }
}
