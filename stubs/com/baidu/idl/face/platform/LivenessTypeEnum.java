/*
 * Stand-in for the face-liveness SDK's liveness actions (the SDK is not served).
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Mouth, HeadUp, HeadDown, HeadLeft, HeadRight
}
