/*
 * Holds the device audio settings in one static AudioDevConfig, reached through a singleton. Every
 * getter reads that same static object, so changes made through stADevCfg or getAudioDevCfg() are
 * visible everywhere.
 */
package org.webrtc.voiceengine;

/**
 * The audio settings of this device that the engine's audio I/O uses.
 */
public class AudioDeviceParam {
    /**
     * Public and mutable; every int field is zero until it is assigned.
     */
    public static AudioDevConfig stADevCfg = new AudioDevConfig();
    private static final AudioDeviceParam INSTANCE = new AudioDeviceParam();

    public static AudioDeviceParam getInstance() {
        return INSTANCE;
    }

    public AudioDevConfig getAudioDevCfg() {
        return stADevCfg;
    }

    public int getPlayStreamType() {
        return stADevCfg.playstreamtype;
    }

    public static class AudioDevConfig {
        public int recordsource;
        public int recordchannel;
        public int recordsamplerate;
        public int playstreamtype;
        public int playchannel;
        public int playsamplerate;
        public int speakermode;
        public int earpiecemode;
        public int callmode;
    }
}
