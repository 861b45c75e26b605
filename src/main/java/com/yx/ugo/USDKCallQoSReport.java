/*
 * Gathers one call's quality data into seven JSON sections and turns them into a single report
 * text. The singleton's own setters write to the private call section, while the six public
 * sections are filled through Section's setters. MakeupReport_Save_Clean swaps each section for an
 * empty one and nests the taken objects under fixed keys, so each value appears in just one
 * report.
 */
package com.yx.ugo;

import com.gl.softphone.UGoAPIParam;

import org.json.JSONObject;

/**
 * Collects what one call reports (times, answer, hang-up, ring, one-way audio, phone, the engine's
 * quality figures) and makes the upload text of it.
 */
public class USDKCallQoSReport {
    private static final USDKCallQoSReport INSTANCE = new USDKCallQoSReport();

    public final Section mUgocallinfo = new Section();
    public final Section mAnswerinfo = new Section();
    public final Section mHangupinfo = new Section();
    public final Section mCallringinfo = new Section();
    public final Section mSinglemediainfo = new Section();
    public final Section mPhoneinfo = new Section();
    private final Section call = new Section();

    public static USDKCallQoSReport getInstance() {
        return INSTANCE;
    }

    /** One line of the engine's signalling trace; the call's lines are kept in order. */
    public void setSignalTrace(String trace) {
        // Lines are joined by newlines: traces a and then b leave a, newline, b.
        call.append("signal_trace", trace);
    }

    public void setCallid(String callid) {
        call.put("callid", callid);
    }

    public void setNetmode(int netmode) {
        call.put("netmode", netmode);
    }

    public void setEmodelValue(UGoAPIParam.EmodelValue value) {
        // Both figures go into the call section; a null value throws NullPointerException here.
        call.put("emodel_mos", value.mos);
        call.put("emodel_loss", value.loss);
    }

    /**
     * The report of the call so far as JSON text; every section is cleared for the next call.
     */
    public synchronized String MakeupReport_Save_Clean() {
        JSONObject report = new JSONObject();
        try {
            // take hands back the filled object and installs an empty one, so nothing is copied
            // and the next call starts blank.
            report.put("call", call.take());
            report.put("ugocallinfo", mUgocallinfo.take());
            report.put("answerinfo", mAnswerinfo.take());
            report.put("hangupinfo", mHangupinfo.take());
            report.put("callringinfo", mCallringinfo.take());
            report.put("singlemediainfo", mSinglemediainfo.take());
            report.put("phoneinfo", mPhoneinfo.take());
        } catch (Exception e) {
            // JSONObject.put fails only on a null key
        }
        // Sections with nothing set still appear, each as an empty object.
        return report.toString();
    }

    public static class Section {
        private JSONObject values = new JSONObject();

        synchronized void put(String key, Object value) {
            try {
                values.put(key, value);
            } catch (Exception e) {
                // a null key is ignored
            }
        }

        synchronized void append(String key, String line) {
            // A null default lets a missing key be told apart from one already holding text.
            String before = values.optString(key, null);
            // put is synchronized on the same section and the lock is reentrant, so calling it
            // inside append does not block.
            put(key, before == null ? line : before + "\n" + line);
        }

        /**
         * Because the swap happens under the section lock, a concurrent put lands wholly in either
         * the old object or the new one.
         */
        synchronized JSONObject take() {
            JSONObject out = values;
            values = new JSONObject();
            return out;
        }

        public void setStart_time() {
            // Wall-clock milliseconds at the moment of the call.
            put("start_time", System.currentTimeMillis());
        }

        public void setCall_answer(int answer) {
            put("call_answer", answer);
        }

        public void setStart_call_200_time(long time) {
            put("start_call_200_time", time);
        }

        public void setEnd_call_200_time(long time) {
            put("end_call_200_time", time);
        }

        public void setHangup_type(int type) {
            put("hangup_type", type);
        }

        public void setHangupbeforering(int before) {
            put("hangupbeforering", before);
        }

        public void setHangup_reason(int reason) {
            put("hangup_reason", reason);
        }

        public void setRecv_180_U2C_t(String time) {
            put("recv_180_u2c_t", time);
        }

        public void setSingle_pass(int direction, int reason) {
            // The direction is part of the key, so each direction keeps its own reason; direction
            // 1 writes single_pass_1.
            put("single_pass_" + direction, reason);
        }

        public void setPhoneinfo(String brand, String model, String osVersion, String appVersion, String engineVersion) {
            put("brand", brand);
            put("model", model);
            put("os_version", osVersion);
            put("app_version", appVersion);
            put("engine_version", engineVersion);
        }
    }
}
