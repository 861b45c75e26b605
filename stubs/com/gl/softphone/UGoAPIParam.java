/*
 * Stand-in for the parameter types of the UGo native VoIP engine (no public artifact): plain
 * holders with the fields the SDK sets and reads. See UGoManager.
 */
package com.gl.softphone;

public class UGoAPIParam {

    /** An engine-coded buffer (a frame head or body). */
    public static class ImPbPara {
        public byte[] pb_buf;
        public int pb_length;
    }

    public static class RtppSrvConfig {
        public String rtppcfg;
        public int rtp_list_length;
    }

    public static class IceConfig {
        public boolean ice_enabled;
        public String stun_server;
    }

    public static class TcpConfig {
        public boolean tcp_enabled;
    }

    public static class UGoConfig {
        public boolean rc4_enabled;
        public boolean video_enabled;
        public boolean pb_enabled;
        public int platform;
        public String brand;
        public String phone;
        public String uid;
    }

    public static class MediaConfig {
        public int ucFecEnable;
    }

    public static class LogTracePara {
        public int level;
        public int tracelevel;
        public String path;
    }

    public static class CallDialPara {
        public String biz;
        public String phone;
        public String uid;
        public int mode;
        public int video_enable;
        public int ucalltype;

        @Override
        public String toString() {
            return "CallDialPara{phone=" + phone + ", uid=" + uid + ", mode=" + mode + ", biz=" + biz
                    + ", ucalltype=" + ucalltype + ", video_enable=" + video_enable + "}";
        }
    }

    /** Voice quality of the last call (mean opinion score x100, loss in percent). */
    public static class EmodelValue {
        public int mos;
        public int loss;
    }

    public static class MediaFilePlayPara {
        public byte[] audioData;
        public int iLoop;
        public int iFileFormat;
        public int iDirect;
        public int mode;
        public int data_size;
    }
}
