package org.webrtc.voiceengine;

/**
 * Told by the proximity sensor whether the phone is at the ear (to switch speaker off or on).
 */
public interface AutoCutoverTrumpetInterface {
    void autoCutoverTrumpet(boolean isNearby);
}
