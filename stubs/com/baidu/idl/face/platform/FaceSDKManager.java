/*
 * Stand-in for the face-liveness SDK's manager (the SDK is not served): it keeps the SDK's
 * configuration. Its licence check stays in force: no licence can be verified here, so every
 * licence id is refused and the SDK is never initialised.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** Checks the licence id: refused, the SDK stays uninitialised. */
    public void initialize(Context context, String licenseId) {
        Log.w("FaceSDKManager", "licence \"" + licenseId + "\" refused: face SDK not initialised");
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
