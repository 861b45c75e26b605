/*
 * Scans a QR code either live through the camera, driven by CaptureManager, or from a picture
 * picked from the gallery and decoded with QrCodeDecoder. Text decoded from a gallery picture is
 * posted on EventBus as a ScanEvent and the activity finishes; leaving with back posts a ScanEvent
 * with null. Lifecycle, state-saving and permission callbacks are forwarded to CaptureManager,
 * which runs the camera scan with them. Picking from the gallery first asks for storage permission
 * through PermissionRequester.
 */
package com.brasalio.isalessystem.module.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.example.rsq.qrcodescan.QrCodeDecoder;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.permission.PermissionCallback;
import com.brasalio.isalessystem.common.permission.PermissionRequester;
import com.brasalio.isalessystem.common.utils.Bitmap2Local;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;
import com.brasalio.isalessystem.module.scan.event.ScanEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 太行行-扫一扫
 */
public class TXXScanActivity extends BaseActivity {
    private DecoratedBarcodeView barcodeView;//二维码扫描组件
    private CaptureManager captureManager;// 二维码扫描管理类
    private PermissionRequester permissionHelper;
    private View backButton;//回退
    private View captureButton;//捕捉照片

    private TextView statusText;//状态提示文案

    /**
     * Request code that marks the gallery pick in onActivityResult.
     */
    private final int PICK_IMAGE_REQUEST = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_txx);
        permissionHelper = new PermissionRequester();

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setOnClickListener(clickListener);
        // The status text is looked up inside the scanner view, so it must be part of that view's
        // layout.
        statusText = (TextView) barcodeView.findViewById(R.id.zxing_status_view);

        backButton = findViewById(R.id.iv_scan_back);// 回退
        backButton.setOnClickListener(clickListener);

        captureButton = findViewById(R.id.tv_scan_capture);// 打开相册
        captureButton.setOnClickListener(clickListener);

        captureManager = new CaptureManager(this, barcodeView);
        // The intent configures the scanner before decode starts it; savedInstanceState lets
        // CaptureManager restore its state.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();// 启动解码器
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super closes the screen, so listeners get a null result for a cancelled
        // scan, as with the back button.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ScanEvent(null));
    }

    /**
     * android控件点击回调
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ScanEvent(null));
                finish();
            } else if (v == captureButton) {
                Map<String, String> map = new HashMap<>();
                // PermissionRequester receives each runtime permission paired with its app-op
                // name.
                map.put("android.permission.WRITE_EXTERNAL_STORAGE", "android:write_external_storage");
                permissionHelper.requestPermissions(TXXScanActivity.this, new PermissionCallback() {
                    @Override
                    public void onResult(boolean isSucceed) {
                        if (isSucceed) {
                            // Opens the image picker; the chosen picture comes back in
                            // onActivityResult under PICK_IMAGE_REQUEST.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, PICK_IMAGE_REQUEST);
                        } else {
                            MyToast.showShort("相册被禁止，请在设置中开启相册权限");
                        }
                    }
                }, map);
            } else if(v==barcodeView){
                // Tapping the scanner resets the status to the white prompt after a failed gallery
                // decode left it orange.
                statusText.setTextColor(Color.parseColor("#ffffff"));
                statusText.setText("将二维码放入框内，即可自动扫描");
            }
        }
    };

    /**
     * 返回结果处理流程
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes skip this method entirely, including the super call.
        if (requestCode == PICK_IMAGE_REQUEST) { // 来自于相册
            // A cancelled pick gives null data; resultCode is not checked, so this is how a cancel
            // shows up.
            if (data == null) {
                statusText.setTextColor(Color.parseColor("#ff5722"));
                statusText.setText("照片中未识别到二维码");
            } else {
                try {
                    Uri uri = data.getData();
                    // Every failure here, whether no bitmap, no result, empty text or an
                    // exception, shows the same orange message and leaves the activity open for
                    // another try.
                    Bitmap bitmap = Bitmap2Local.getBitmapFromUri(getContentResolver(), uri, 600, 600);
                    if (bitmap == null) {
                        statusText.setTextColor(Color.parseColor("#ff5722"));
                        statusText.setText("照片中未识别到二维码");
                    } else {
                        Result result = QrCodeDecoder.decode(bitmap);
                        if (result != null) {
                            MyLog.wtf("zcc", "扫描结果：" + result.toString());
                            String code = result.getText(); // 获得二维码中的实际数据
                            if (TextUtils.isEmpty(code)) {
                                statusText.setTextColor(Color.parseColor("#ff5722"));
                                statusText.setText("照片中未识别到二维码");
                            } else {
                                // Only a non-empty decoded text is posted, and only then does the
                                // screen close.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new ScanEvent(code));
                                finish();
                            }
                        } else {
                            statusText.setTextColor(Color.parseColor("#ff5722"));
                            statusText.setText("照片中未识别到二维码");
                        }
                    }
                } catch (Exception e) {
                    statusText.setTextColor(Color.parseColor("#ff5722"));
                    statusText.setText("照片中未识别到二维码");
                    MyLog.wtf("zcc", "scan capture:" + e.toString());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CaptureManager follows the activity's lifecycle through these calls, so each one must
        // keep forwarding.
        captureManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both helpers get every permission result: CaptureManager for its own camera request,
        // permissionHelper for the storage request made before the gallery pick.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
