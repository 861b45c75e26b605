/*
 * Stand-in for the face-liveness SDK's configuration (the SDK is not served): the liveness
 * actions to ask for.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {

    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();

    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) {
        this.livenessTypeList = livenessTypeList;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }
}
