/*
 * Runs one speech-recognition session on a handler thread, recording PCM audio, streaming it to a
 * recognition engine and passing partial and final results to a RecognizerListener. Control moves
 * by message codes: startListening leads to 0 (open recorder), which queues 1 (begin session);
 * each recorder buffer becomes a 2 (upload), a stop or VAD end becomes 3 (final write and drain),
 * and engine output becomes 4 (deliver result). Engine type 1 uses asynchronous write and result
 * callbacks carrying String results; any other type uses blocking calls carrying byte[] results.
 * asr_sid is the shared session state: it is set when the session begins, checked before every
 * write or end, and reset to empty by sessionEnd.
 */
package com.iflytek.aipsdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.aipsdk.common.BytesTransUtil;
import com.iflytek.aipsdk.common.MscHandler;
import com.iflytek.aipsdk.common.MtScyllaUtil;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;
import com.iflytek.aipsdk.httpsmt.IMtscylla;
import com.iflytek.aipsdk.httpsmt.ISCYMTAudioWriteListener;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.aipsdk.httpsmt.MtscyllaFactray;
import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.record.FilePcmRecorder;
import com.iflytek.aipsdk.record.PcmRecorder;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别器实现类。
 */
public class MscRecognizer extends MscHandler implements PcmRecorder.PcmRecordListener {
	public static int mUpflow = 0;
	public static int mDownflow = 0;
	private long offerAuditTime;
	private final static String TAG = "MscRecognizer";
	/**
	 * Size limit for one dump file in writeToFile, 100 * 1024 * 1024 = 104857600 bytes; once a
	 * file is larger, writing moves on to the next numbered file.
	 */
	private static int fileSize = 100 * 1024 * 1024;
	/**
	 * output holds the raw "output" parameter; outputpath is the folder resolved from it in
	 * proc_Msg_Session_Begin, and null there turns off dumping uploaded audio.
	 */
	private String output;
	private String outputpath;

	/**
	 * Volatile because the recorder and engine callbacks read it on other threads, while onEnd
	 * sets it to null.
	 */
	protected volatile RecognizerListener mListener = null;

	/**
	 * Replaced on every getImtMsc call, so it only holds the most recently created engine object.
	 */
	private IMtscylla mIMtscylla;
	// 标记是否第一次收到音频数据
	protected boolean mFirstRecordAudio = false;
	// 标记是否第一次写音频数据
	protected boolean mFirstDataWrite = false;
	/**
	 * Set on the first result message (status 0 or 5) and not reset anywhere in this class.
	 */
	protected boolean mFirstDataArrival = false;
	/**
	 * Takes the bWriteEnd flag from stopListening, and is set to true when cancel runs during
	 * recording.
	 */
	protected boolean mUstopRecord = false;
	/**
	 * -2 means the audio comes from a path and no recorder is opened; values above -1 also trigger
	 * onBeginOfSpeech. onParseParam replaces the default from "audio_source".
	 */
	protected int mAudioSource = 1;
	// 长时听写
	protected boolean mLongTimeInput = true;

	// 录音机
	protected PcmRecorder mRecorder = null;

	// 过滤音频时长
	private int filter_audio = 0;
	// 会话重试次数
	private int mSessionRetryCount = 0;

	/**
	 * When true, callbackVolume also sends event 21003 carrying the raw buffer; it comes from
	 * "notify_record_data".
	 */
	private boolean notify_record_data = false;

	// ### MTSCYLLA
	private mt_scylla mtts = null;
	/**
	 * Empty string means no open session; every write, stop and end path checks this value before
	 * calling the engine.
	 */
	private String asr_sid = "";
	/**
	 * Session id of the last dump write; when asr_sid differs from it, writeToFile restarts the
	 * file index at 0.
	 */
	private String asr_id = "";
	/**
	 * Bytes acknowledged by type-1 write callbacks, used only in perf logs; sessionEnd resets it.
	 */
	private long datacount = 0;
	private long starttime = 0;
	HashParam mrHashParam = new HashParam();
	private String newParams;
	/**
	 * Index of the current dump file segment, used in the name <sid>_<number>.pcm.
	 */
	private long number = 0;
	/**
	 * Holding slots used by mergeUploadData to join two consecutive buffers into one upload.
	 */
	byte[] byte1, byte2;

	/**
	 * The engine instance is fetched from SpeechUtility before the parameters are applied; a null
	 * result is caught later in proc_Msg_Session_Begin as error 10111.
	 */
	public MscRecognizer(Context context, HashParam params, HandlerThread ht) {
		super(context, ht);
		mUstopRecord = false;
		mtts = SpeechUtility.get_mt_scylla();
		setParams(params);
	}

	public int getAudioSource() {
		return mAudioSource;
	}

	public ConcurrentLinkedQueue<byte[]> getBuffer() {
		return null;
	}

	// callback volume notify of audio
	public void callbackVolume(byte[] audio, int volumeValue) {
		// Volume reports are dropped when no listener is set or the handler has stopped, so
		// buffers that arrive late never reach the listener.
		if (null == mListener || !isRunning()) {
			return;
		}
		mListener.onVolumeChanged(volumeValue, audio);

		if (notify_record_data) {
			Bundle args = new Bundle();
			args.putByteArray("data", audio);
			// record data event
			mListener.onEvent(21003, volumeValue, 0, args);
		}
		return;

	}

	// ############ Speech user interface. ########

	/**
	 * 开始识别。 The result info will be callbacked to listener when every
	 * speech recognition process progresses.
	 *
	 * @param listener
	 */
	public synchronized void startListening(RecognizerListener listener) {
		// Clears messages still queued from an earlier run, such as old audio or results, before
		// this run's state is set.
		this.removeCallbacksAndMessages(null);
		mListener = listener;
		mFirstDataWrite = false;
		if (null != getParam()) {
			newParams = getParam().getString("param");
			// The "param" string is merged into mrHashParam, which proc_Msg_Start and
			// proc_Msg_Session_Begin later read for sample_rate and output.
			mrHashParam.putMultiParam(newParams);
			// Turns milliseconds to skip into bytes, assuming 16-bit samples: 200 ms at 16000 Hz
			// gives 200 * (16 * 16 / 8) = 200 * 32 = 6400 bytes.
			filter_audio = getParam().getInt("filter_audio_time", 0) * ((getParam().getInt("sample_rate", mSampleRate) / 1000) * 16 / 8);
		}
		this.start();
		return;
	}

	@Override
	protected void start() {
		super.start();
	}

	@Override
	protected void onMsgProcess(Message msg) throws Exception {
		super.onMsgProcess(msg);
		switch (msg.what) {
		// 开始监听。
		case 0:
			proc_Msg_Start();
			break;

		// 会话开始
		case 1:
			proc_Msg_Session_Begin();
			break;

		// 写音频
		case 2:
			proc_Msg_Record_Data(msg);
			break;

		// 录音结束
		case 3:
			proc_Msg_Record_Stoped();
			break;

		// 识别结果
		case 4:
			proc_Msg_Result(msg);
			break;

		// 性能信息
		case 7:
			proc_Msg_Netperf();
			break;

		// VAD结束
		case 9:
			vadEndCall();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks the factory for an engine object built from the current "param" string on every call,
	 * including each write, result poll and session end.
	 */
	public IMtscylla getImtMsc() {
		mIMtscylla = MtscyllaFactray.createMtscylla(getParam().getString("param"));
		return mIMtscylla;
	}

	/**
	 * Opens the recorder, unless audio comes from a path, then queues session begin at max
	 * priority so it runs before any audio buffer is processed.
	 */
	protected void proc_Msg_Start() throws Exception {
		Logs.v(TAG, "start connecting");
		if (getParam().getBoolean("net_check", true)) {
		}

		int rate = getParam().getInt("sample_rate", 16000);
		int bytesPerSample = getParam().getInt("sample_bit", 16);

		Logs.d(TAG, "start record, mAudioSource = " + mAudioSource);

		// -2: audio comes from a path, no recorder
		if (mAudioSource == -2) {
			Logs.v(TAG, "start record, path_source = " + getParam().getString("asr_source_path"));
			mRecorder = null;
		} else {
			// prepare recorder
			if (mrHashParam.getInt("sample_rate", 16000) != 16000) {
				rate = 8000;
			}
			mRecorder = new PcmRecorder(rate, bytesPerSample, mAudioSource);
			// A stop (message 3) already queued before the recorder opens raises error 10118
			// instead of starting a recording that would be stopped at once.
			if (this.hasMessages(3)) {
				throw new SpeechError(10118);
			}

			mRecorder.startRecording(this);
		}

		datacount = 0;
		starttime = System.currentTimeMillis();

		Logs.perf(starttime, "start recording... ");

		// tell user, start record successed
		if (null != mListener && mAudioSource > -1) {
			mListener.onBeginOfSpeech();
		}

		sendMsg(1, MscHandler.Priority.max, false, 0);

	}

	/**
	 * 开始会话
	 */
	protected void proc_Msg_Session_Begin() throws SpeechError {
		// Begins the engine session and retries when no session id comes back, then decides where
		// uploaded audio is dumped.
		if (null == mtts) {

			Logs.v(TAG, "SCYMTSessionBegin is error, mtscylla not init ");

			// user interface
			throw new SpeechError(10111);
		}
		String paramString = getParam().getString("param");
		Logs.v(TAG, "asr param:" + paramString);
		String session_id = "local_iat_001";
		// Closes any leftover session under this fixed local id before a new one begins.
		mtts.SCYMTSessionEndEx(session_id);
		int[] err_code = new int[1];

		if (MtScyllaUtil.getEngineType() == 1) {
			asr_sid = getImtMsc().OnSCYMTSessionBeginEx(paramString, err_code, null, new ISCYMTListener() {

				@Override
				public void onScymtResult(String result, int ert) {
				}
			});
		} else {
			asr_sid = getImtMsc().OnSCYMTSessionBegin(paramString, err_code, null, new ISCYMTListener() {

				@Override
				public void onScymtResult(String result, int ert) {
				}
			});

		}

		// Retry trace: the first and second empty ids raise the count to 1 and 2, sleep 500 ms on
		// the handler thread and queue message 1 again; the third makes the count 3, resets it and
		// throws with the engine's err_code[0].
		if (mtts == null || asr_sid == null || asr_sid.equals("")) {
			mSessionRetryCount++;

			// exceed to 2 :stop
			if (2 < mSessionRetryCount) {
				mSessionRetryCount = 0;
				throw new SpeechError(err_code[0]);
			}

			if (this.isRunning()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Logs.e(TAG, "e=" + e);
				}
				sendMsg(1, MscHandler.Priority.max, false, 0);
			}
		} else {
			mSessionRetryCount = 0;
			if (this.isRunning()) {
				this.setStatus(Status.recording);

				Logs.perf(starttime, "session begin... ");
			}
		}

		// Runs on every attempt: a blank or missing "output" disables dumping, a folder that
		// checkPath can write to is used as given, and anything else falls back to ttsAudio on
		// external storage.
		output = mrHashParam.getString("output");
		if (asr_sid == null || output == null || output.trim().equals("")) {
			outputpath = null;
		} else if (checkPath(output)) {
			outputpath = output;
		} else {
			outputpath = Environment.getExternalStorageDirectory().getPath() + "/ttsAudio";
		}

	}

	/**
	 * 写音频
	 *
	 * @param msg
	 */
	protected void proc_Msg_Record_Data(Message msg) throws Exception {
		byte[] data = (byte[]) msg.obj;
		// Null or empty buffers are ignored; every other buffer is uploaded with a volume
		// callback.
		if (null == data || 0 == data.length) {
			return;
		}

		uploadData(data, true);
	}

	/**
	 * For the HTTPS engine, buffers are paired: the first is held in byte1, and the next one is
	 * appended to it and uploaded as one block, so an upload happens on every second buffer. Other
	 * engines upload each buffer straight away.
	 */
	private void mergeUploadData(byte[] data) throws SpeechError {
		if (getImtMsc() instanceof HttpsMtscylla) {
			if (byte1 == null) {
				byte1 = data;
				Logs.d(TAG, "audio_write_Ex | write audioData 1");
			} else {
				if (byte1 != null && byte2 == null) {
					Logs.d(TAG, "audio_write_Ex | write audioData 2");
					byte2 = data;
				}
				byte[] audioDataMegre = byteMerger(byte1, byte2);
				Logs.d(TAG, "audio_write_Ex | audioDataMegre 3");
				byte1 = null;
				byte2 = null;
				uploadData(audioDataMegre, true);
			}

		} else {
			uploadData(data, true);
		}
	}

	/**
	 * Joins two arrays with bt1 first: 320 + 320 bytes gives 640. If one argument is null the
	 * other is returned as is, and if both are null the result is null.
	 */
	public synchronized byte[] byteMerger(byte[] bt1, byte[] bt2) {
		byte[] bt3 = bt2;
		if (bt1 == null && bt2 == null) {
			bt3 = null;
		} else if (bt1 != null) {
			if (bt2 == null) {
				bt3 = bt1;
			} else {
				bt3 = new byte[bt1.length + bt2.length];
				System.arraycopy(bt1, 0, bt3, 0, bt1.length);
				System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
			}

		}
		return bt3;
	}

	/**
	 * Reads an app asset one byte at a time into memory; any exception is logged and null is
	 * returned.
	 */
	private byte[] getAssetByteData(String audio) {
		byte[] audiodata = null;
		try {
			InputStream ins = MscRecognizer.this.mContext.getAssets().open(audio);

			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			int temp = 0;
			while ((temp = ins.read()) != -1) {
				outSteam.write(temp);
			}

			audiodata = outSteam.toByteArray();

			outSteam.close();
		} catch (Exception e) {
			Logs.e(TAG, "e=" + e);
		}
		return audiodata;
	}

	/**
	 * Returns null when the file does not exist, otherwise an array sized to the file length and
	 * filled by one read call; IO errors are swallowed.
	 */
	private byte[] getFileByteData(String audio) {
		File f = new File(audio);
		byte[] audiodata = null;
		if (f.exists()) {
			int size = (int) f.length();
			audiodata = new byte[(int) f.length()];
			FileInputStream fis = null;
			DataInputStream dis = null;

			try {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
				dis.read(audiodata, 0, audiodata.length);
			} catch (IOException e) {
			} finally {
				try {
					if (null != fis) {
						fis.close();
					}
					if (null != dis) {
						dis.close();
					}
				} catch (IOException e) {
				}
			}

		}
		return audiodata;
	}

	/**
	 * 获取识别结果
	 *
	 * @param msg
	 */

	void proc_Msg_Result(Message msg) throws SpeechError, InterruptedException, UnsupportedEncodingException {
		byte[] buffer = null;
		String resultStr = null;
		if (MtScyllaUtil.getEngineType() == 1) {
			resultStr = (String) msg.obj;
			Logs.v(TAG, "the last msg is result:" + resultStr);
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (jsonObject.has("ed")) {
					int errorCode = jsonObject.getInt("ed");
					if (errorCode != -1) {
						Logs.result(starttime, resultStr);
						Logs.perf(starttime, "RECV RESULT: ED=" + errorCode);
					}
				}
			} catch (Exception e) {
			}
		} else {
			buffer = (byte[]) msg.obj;
		}

		int recStatus = msg.arg1;
		switch (recStatus) {
		case 0: // 未完成
			if (!mFirstDataArrival) {
				mFirstDataArrival = true;
			}
			if (MtScyllaUtil.getEngineType() == 1) {
				notifyResultEx(false, resultStr);
			} else {
				notifyResult(false, buffer);
			}
			break;
		case 5: // 已经完成
			if (!mFirstDataArrival) {
				mFirstDataArrival = true;
			}
			if (MtScyllaUtil.getEngineType() == 1) {
				notifyResultEx(true, resultStr);
			} else {
				notifyResult(true, buffer);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将byte数组写入文件
	 *
	 * @param data
	 * @param path
	 */
	protected void writeToFile(byte[] data, String path) {

		Logs.e("AIPSDK",
				"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " localpaht=" + path);
		FileOutputStream fos = null;

		if (asr_sid != null) {
			if (!asr_id.equals(asr_sid)) {
				number = 0;
			}
			try {
				String localpath = path + "/" + asr_sid + "_" + number + ".pcm";
				Logs.e("AIPSDK",
						"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " filepath=" + localpath);
				File file = new File(localpath);
				// current file is full, continue in the next one
				if (file.length() > fileSize) {
					number++;
					writeToFile(data, path);
					return;
				}
				if (!file.exists()) {
					file.createNewFile();
				}

				// asr_id is recorded only after the size check, so later writes for the same sid
				// keep the current number.
				asr_id = asr_sid;
				fos = new FileOutputStream(file, true);
				fos.write(data);
				Logs.e("AIPSDK",
						"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " data.length=" + data.length);
				fos.flush();
			} catch (IOException e) {
				Logs.e("AIPSDK",
						"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " e=" + e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logs.e("AIPSDK",
								"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " e=" + e);
					}
				}
			}
		} else {
			Logs.v("AIPSDK",
					"[" + Thread.currentThread().getName() + "]" + "[MscRecognizer]" + "[writeToFile]" + " sid为空");
		}
	}

	/**
	 * Stop recording.
	 */
	public synchronized boolean stopListening(boolean bWriteEnd) {
		Logs.e(new Exception("stopListening MSG_RECORD_STOPD"));
		mUstopRecord = bWriteEnd;
		sendMsg(3);

		return true;
	}

	/**
	 * Releases the recorder, ends any open session and marks the handler exited; it is used by the
	 * error path and by the status-5 post in uploadData.
	 */
	public void stopRecord() {
		releaseRecord();
		if (mtts != null && asr_sid != null && !asr_sid.equals("")) {
			sessionEnd(asr_sid);
		}
		setStatus(Status.exited);
		Log.e("MscRecognizer","-----");
	}

	/**
	 * Stops recording, signals end of audio to the engine, then drains the remaining results until
	 * status 5 or an error and posts them as message 4.
	 */
	private synchronized void proc_Msg_Record_Stoped() throws SpeechError, IOException, InterruptedException,
			JSONException {
		Logs.e(new Exception("proc_Msg_Record_Stoped"));
		releaseRecord();

		// stop ISR
		int[] err_code = new int[1];
		int[] reg_status = new int[1];
		int[] text_len = new int[1];
		int[] out_len = new int[1];
		byte[] text = new byte[1024];

		// A zero-length write with status 4 tells the engine that no more audio will follow.
		byte[] null_buffer = new byte[0];

		Logs.v(TAG, "DEBUG: mtts: " + mtts + ", asr_sid:" + asr_sid);

		if (null != mtts && null != asr_sid && !asr_sid.equals("")) {
			String result_t = "";

			if (MtScyllaUtil.getEngineType() == 1) {
				final int[] ret = new int[1];
				final long bgTime = System.currentTimeMillis();

				getImtMsc().OnSCYMTAudioWriteEx(asr_sid, null_buffer, 0, 4, err_code, reg_status, ret, null,
						new ISCYMTAudioWriteListener() {

							@Override
							public void onScymtAudioWriteResult(String result_s, int ret_code, int err_code,
									int recStatus_t) {

								long eTime = System.currentTimeMillis();
								String temp = "sub_sentence_time:" + String.valueOf(eTime - bgTime) + "\n";
								try {
									// The time from the final write to its callback is appended to
									// local_isr.txt only when the iflyrobot folder already exists.
									if (new File("/sdcard/iflyrobot").exists()) {
										BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
												"/sdcard/iflyrobot/local_isr.txt"), true));
										writer.write(temp);
										writer.close();
									}

								} catch (Exception e) {
								}

								if (ret_code != 0) {
									Logs.v(TAG, "SCYMTGetResultEx,SCYMTAudioWriteEx error, ret is " + ret[0]);
									if (null != mListener) {
										mListener.onError(new SpeechError(ret_code));// user error callback
									}
									Log.e("Tag", "-proc_Msg_Record_Stoped--SCYMTAudioWriteEx--");
								}

								Logs.v(TAG, "DEBUG: recStatus[0]: " + recStatus_t);
								int[] err_code2 = { 0 };
								StringBuffer bb = new StringBuffer();
								Logs.v(TAG, "SCYMTAudioWriteEx: cur_result: " + result_s);

								// If the final write already returned status 5, that result is
								// posted at once as the final message and the polling loop below
								// is skipped.
								if (recStatus_t == 5 && err_code2[0] == 0) {
									Logs.v(TAG, "SCYMTAudioWriteEx: cur_result: " + result_s);
									bb.append(result_s);
									Message msg = obtainMessage(4, 5, 0, result_s);
									Logs.v(TAG, "proc_Msg_Record_Stoped, the last msg is " + result_s);
									// The priority depends on whether result messages are already
									// pending: normal if they are, max if not.
									if (hasMessages(4))
										sendMsg(msg, MscHandler.Priority.normal, true, 0);
									else
										sendMsg(msg, MscHandler.Priority.max, true, 0);

								}
								// Polls OnSCYMTGetResultEx, waiting up to "time_out" (default 5)
								// each time, until status 5 or a nonzero error. Each JSON reply is
								// posted as message 4 with its own status; only replies with a
								// non-empty "result" or "rec_result" are added to bb, which is
								// used for logging.
								while (recStatus_t != 5 && err_code2[0] == 0) {
									String tmpresultt = null;
									int time_out = getParam().getInt("time_out", 5);
									String result_ss = getImtMsc().OnSCYMTGetResultEx(asr_sid, reg_status, time_out,
											err_code2, null);

									recStatus_t = reg_status[0];
									Logs.d(TAG, "recStatus = " + recStatus_t + " ,errCode = " + err_code2[0]);
									JSONObject jj;
									try {
										jj = new JSONObject(result_ss);
										Logs.v(TAG, "recording stop result ex: " + jj.toString());
										if (jj.has("result")) {
											tmpresultt = jj.getString("result");
										} else {
											if (jj.has("rec_result")) {
												tmpresultt = jj.getString("rec_result");
											}
										}
										if (tmpresultt != null && tmpresultt.length() != 0) {
											bb.append(result_ss);
										}

										Message msg = obtainMessage(4, recStatus_t, 0, result_ss);
										Logs.v(TAG, "proc_Msg_Record_Stoped, the last msg is " + result_ss);
										if (hasMessages(4))
											sendMsg(msg, MscHandler.Priority.normal, false, 0);
										else
											sendMsg(msg, MscHandler.Priority.max, false, 0);

									} catch (JSONException e) {
										Logs.e(TAG, "e=" + e);
									}

								}
								if (err_code2[0] != 0) {
									Logs.v(TAG, "SCYMTGetResultEx,SCYMTGetResultEx error, ret is " + err_code2[0]);
									if (null != mListener) {
										mListener.onError(new SpeechError(err_code2[0]));// user error callback
									}
									Log.e("Tag", "-proc_Msg_Record_Stoped--SCYMTGetResultEx--");
								}
								Logs.v(TAG, "proc_Msg_Record_Stoped, the last msg is " + bb.toString());
								// The session ends inside the callback, after draining finishes,
								// so asr_sid stays valid for every poll.
								sessionEnd(asr_sid);
								Logs.d(TAG, "proc_Msg_Record_Stoped end ");

								updateTimeoutMsg();

							}

						});
			} else {
				// Blocking path: all result strings with a non-empty "result" are joined and
				// delivered as one final message 4 with status 5.
				mtts.SCYMTAudioWrite(asr_sid, null_buffer, 0, 4, err_code, reg_status, text_len, text, out_len);

				int[] err_code2 = { 0 };
				StringBuffer bb = new StringBuffer();

				while (reg_status[0] != 5 && err_code2[0] == 0) {
					String result_s = mtts.SCYMTGetResult(asr_sid, reg_status, err_code2);
					String tmpresultt = null;
					JSONObject jj;
					try {
						jj = new JSONObject(result_s);
						tmpresultt = jj.getString("result");
					} catch (JSONException e) {
						Logs.e(TAG, "e=" + e);
					}
					if (tmpresultt != null && tmpresultt.length() != 0) {
						bb.append(result_s);
					}
					Logs.v(TAG, "recording stop: " + tmpresultt);
				}

				result_t = bb.toString();

				// The joined text is encoded with the platform default charset and decoded as
				// UTF-8 before it is sent as bytes.
				String strStringUTF8 = new String(result_t.getBytes(), "UTF-8");
				Logs.v(TAG, "proc_Msg_Record_Stoped, the last msg is " + strStringUTF8);
				Message msg = obtainMessage(4, 5, 0, strStringUTF8.getBytes());
				if (hasMessages(4))
					sendMsg(msg, MscHandler.Priority.normal, false, 0);
				else
					sendMsg(msg, MscHandler.Priority.max, false, 0);

				// session end
				sessionEnd(asr_sid);
				asr_sid = "";
				Logs.d(TAG, "proc_Msg_Record_Stoped end ");

				updateTimeoutMsg();

			}

		} else {
			Logs.v(TAG, "proc_Msg_Record_Stoped,SCYMTAudioWrite error, mtts or asr_sid error");

			// With no open session this only logs, because sessionEnd returns early on a null or
			// empty asr_sid.
			sessionEnd(asr_sid);
			Logs.d(TAG, "proc_Msg_Record_Stoped end ");

			updateTimeoutMsg();

		}
	}

	/**
	 * 识别退出时的处理。
	 */
	@Override
	public void cancel(boolean bwaitExit) {
		if (bwaitExit && this.isRunning() && null != mListener) {
			mListener.onError(new SpeechError(20017));
			Log.e("Tag", "-cancel--cancel--");
		}
		releaseRecord();

		if (getStatus() == Status.recording)
			mUstopRecord = true;

		if (null == mtts || null == asr_sid || asr_sid.equals(""))
			;
		else {
			Logs.d(TAG, "cancel MSG_RECORD_STOPD");
			sendMsg(3);
		}

		super.cancel(bwaitExit);
	}

	/**
	 * Message 7 ends up here and is ignored.
	 */
	public void proc_Msg_Netperf() {

	}

	/**
	 * 释放资源
	 */

	@Override
	protected void onEnd(SpeechError error) {
		Logs.v(TAG, "onSessionEnd");
		releaseRecord();
		if (mtts != null) {
			if (null != asr_sid && !asr_sid.equals("")) {
				sessionEnd(asr_sid);
				asr_sid = "";
			}
		}

		super.onEnd(error);

		// callback
		if (null != mListener) {
			if (mUserCancel) {
				Logs.v(TAG, "RecognizerListener#onCancel");
			} else {
				Logs.v(TAG, "RecognizerListener#onEnd");

				if (null != error) {
					Bundle args = new Bundle();
					args.putString("session_id", getSessionID());
					mListener.onEvent(20001, 0, 0, args);// user error callback
					mListener.onError(error);
					Log.e("Tag", "-onEnd(SpeechError error--");
				}
			}

		}

		mListener = null;
	}

	// ############# VAD ###########
	/**
	 * 音频数据尾端点处理。
	 */
	public void vadEndCall() {

		if (Status.recording == this.getStatus()) {
			if (null != mListener) {
				mListener.onEndOfSpeech();
			}
			stopListening(false); // stop
		}

	}

	@Override
	public boolean isLongInput() {
			// Nothing in this class changes mLongTimeInput, so this returns true.
			return mLongTimeInput;
	}

	@Override
	protected void onMsgProcError(SpeechError error) {
		// Reads the volatile listener once into a local, so a concurrent onEnd setting it to null
		// cannot cause a null call; stopRecord then tears the session down.
		RecognizerListener listener = mListener;
		if (null != listener) {
			listener.onError(error);
		}
		stopRecord();
	}

	/**
	 * 获取识别结果。
	 */
	private void notifyResultEx(boolean isLast, Object buffer) throws SpeechError, UnsupportedEncodingException {
		mStatusBegin = SystemClock.elapsedRealtime();
		Logs.v(TAG, "isLast: " + isLast);

		if (null != mListener) {
			Bundle args = new Bundle();
			args.putString("session_id", getSessionID());
			mListener.onEvent(20001, 0, 0, args);

			String resultStr = (String) buffer;
			RecognizerResult arg = new RecognizerResult(resultStr);
			mListener.onResult(arg, isLast);
		}
	}

	/**
	 * Decodes the bytes as UTF-8, with null or empty input giving "". A last result calls
	 * exit(null) after the listener has been notified.
	 */
	private void notifyResult(boolean isLast, byte[] buffer) throws SpeechError, UnsupportedEncodingException {
		mStatusBegin = SystemClock.elapsedRealtime();
		String resultStr;
		if (null == buffer || buffer.length <= 0) {
			resultStr = "";
		} else {
			resultStr = new String(buffer, "utf-8");
		}

		if (null != mListener) {
			Bundle args = new Bundle();
			args.putString("session_id", getSessionID());
			mListener.onEvent(20001, 0, 0, args);
			RecognizerResult arg = new RecognizerResult(resultStr);
			mListener.onResult(arg, isLast);
		}
		Logs.v(TAG, "msc result time:" + System.currentTimeMillis());

		if (isLast) {
			exit(null);
		}
	}

	@Override
	protected void onParseParam() {
		mAudioSource = getParam().getInt("audio_source", 1);

		// filter audio time
		int filterTime = getParam().getInt("filter_audio_time", 0);
		// Same byte conversion as in startListening: 100 ms at 8000 Hz gives 100 * (8 * 16 / 8) =
		// 1600 bytes. The 16 is used whatever sample_bit is set to.
		filter_audio = filterTime * ((getParam().getInt("sample_rate", mSampleRate) / 1000) * 16 / 8);

		mSpeechTimeOut = getParam().getInt("speech_timeout", mSpeechTimeOut);

		// Add new parameter to choice callback record data in listening task.
		notify_record_data = getParam().getBoolean("notify_record_data", false);

		Logs.v(TAG, "mSpeechTimeOut=" + mSpeechTimeOut);

		super.onParseParam();
	}

	/**
	 * 释放录音机
	 */
	private void releaseRecord() {
		if (null != mRecorder) {
			mRecorder.stopRecord(true);
			mRecorder = null;

			if (null != mListener) {
				// record stop event
				mListener.onEvent(22003, 0, 0, null);
			}
		}

	}

	/**
	 * 写入音频数据。
	 */
	protected synchronized void uploadData(byte[] data, boolean callvolume) throws SpeechError {
		int[] err_code = new int[1];
		int[] reg_status = new int[1];
		int[] text_len = new int[1];
		int[] out_len = new int[1];
		byte[] text = new byte[2048];
		byte[] tmpData = data;

		int audioStatus = 2;
		// request 1 or 2 state
		if (!mFirstDataWrite) {
			mFirstDataWrite = true;
			// callback on write of first data
			if (null != mListener) {
				// first voice upload event
				mListener.onEvent(22002, 0, 0, null);
			}

			audioStatus = 1;
		}

		if (null == mtts || null == asr_sid || asr_sid.equals("")) {

		} else {

			if (MtScyllaUtil.getEngineType() == 1) {
				final int[] ret = new int[1];
				// Audio is dumped only when proc_Msg_Session_Begin resolved an output folder.
				if (output != null && outputpath != null) {
					writeToFile(data, outputpath);
				}
				getImtMsc().OnSCYMTAudioWriteEx(asr_sid, data, data.length, audioStatus, err_code, reg_status, ret,
						null, new ISCYMTAudioWriteListener() {

							@Override
							public void onScymtAudioWriteResult(String result, int ret_code, int errCode, int recogStatus) {

								Logs.d(TAG, "result = " + result + " code = " + ret_code);

								// The ts value in the log divides the bytes sent by the recorder's
								// bytesPerMs, giving milliseconds of audio sent.
								datacount += data.length;
								if (mRecorder != null)
									Logs.perf(starttime,
											"SEND DATA: " + datacount + ", ts:"
													+ (float) datacount / mRecorder.bytesPerMs());

								Logs.v(TAG, " recogStatus:" + recogStatus);
								// Status 5 is the final result: recording is released and the
								// session ended on this handler's thread.
								if (recogStatus == 5) {
									MscRecognizer.this.post(new Runnable() {

										@Override
										public void run() {
											stopRecord();
										}
									});
								}

								// Only non-empty partial results (status 0 with ret_code 0) become
								// result messages; finals arrive through the stop path.
								if (ret_code == 0 && recogStatus == 0
										&& !TextUtils.isEmpty(result)) { // 未完成
									Logs.v(TAG, " ex result:" + result);

									Message msg = obtainMessage(4, 0, 0, result);
									if (hasMessages(4))
										sendMsg(msg, MscHandler.Priority.normal, false, 0);
									else
										sendMsg(msg, MscHandler.Priority.max, false, 0);
								}

								if (ret_code != 0) {
									Logs.v(TAG, "uploadData,SCYMTAudioWrite error, ret is " + ret_code);
									// user error callback

									Logs.v(TAG,
											"uploadData,SCYMTAudioWrite error, ret is " + Thread.currentThread().getId()
													+ Thread.currentThread().getName());
									// Errors are posted back to this handler so that
									// onMsgProcError and the teardown it starts run on the handler
									// thread.
									MscRecognizer.this.post(new Runnable() {

										@Override
										public void run() {
											Logs.v(TAG, "uploadData,SCYMTAudioWrite error, ret is "
													+ Thread.currentThread().getId() + Thread.currentThread().getName());

											MscRecognizer.this.onMsgProcError(new SpeechError(ret_code));
										}
									});
								}

							}

						});

			} else {
				int ret = mtts.SCYMTAudioWrite(asr_sid, data, data.length, audioStatus, err_code, reg_status, text_len,
						text, out_len);
				// Blocking path: out_len[0] bytes of the 2048-byte text buffer are copied out, and
				// a non-empty partial result is queued as message 4 with status 0.
				if (ret == 0 && reg_status[0] == 0) {
					// 未完成
					byte[] tmptext = new byte[out_len[0]];
					System.arraycopy(text, 0, tmptext, 0, out_len[0]);
					if (tmptext.length != 0) {
						Logs.v(TAG, " result:" + new String(tmptext));

						Message msg = obtainMessage(4, 0, 0, tmptext);
						if (hasMessages(4))
							sendMsg(msg, MscHandler.Priority.normal, false, 0);
						else
							sendMsg(msg, MscHandler.Priority.max, false, 0);
					}

				}

				// A nonzero return is thrown as a SpeechError only when a listener is set.
				if (ret != 0) {
					Logs.v(TAG, "uploadData,SCYMTAudioWrite error, ret is " + ret);
					if (null != mListener) {
						throw new SpeechError(ret);// user error callback
					}
				}
			}

		}

		// Compute data volume.
		if (callvolume) {
			// The volume is computed from the original buffer, whether or not it was sent to the
			// engine.
			int volume = this.getVolume(tmpData, tmpData.length);
			Logs.v(TAG, "QISRAudioWrite volume:" + volume);
			callbackVolume(tmpData, volume);
		}
	}

	/**
	 * 录音录音数据回调。
	 */

	@Override
	public void onRecordBuffer(byte[] buffer, int offset, int len) {
		if (null == buffer || len <= 0 || buffer.length < len || len <= 0) {
			return;
		}

		if (!this.isRunning()) {
			return;
		}

		if (!mFirstRecordAudio) {
			mFirstRecordAudio = true;
		}

		byte[] b = null;

		// 过滤音频数据
		if (filter_audio > 0) {
			// Trace with filter_audio 6400 and 1280-byte buffers: five buffers are dropped whole
			// (6400 to 0), and the sixth passes through the else branch. With filter_audio 1000,
			// one 1280-byte buffer forwards its last 280 bytes.
			if (filter_audio >= len) {
				filter_audio -= len;
			} else {
				b = new byte[len - filter_audio];
				System.arraycopy(buffer, offset + filter_audio, b, 0, len - filter_audio);

				Message msg = obtainMessage(2, b);
				sendMsg(msg);

				filter_audio = 0;
			}

		} else {
			// Copied into a new array before queuing, so each message keeps its own bytes.
			b = new byte[len];
			System.arraycopy(buffer, offset, b, 0, len);

			Logs.d(TAG, "onRecordBufferlength====" + len);
			Message msg = obtainMessage(2, b);
			sendMsg(msg);
		}

	}

	@Override
	public void onError(SpeechError err) {
		RecognizerListener listener = mListener;
		if (null != listener) {
			listener.onError(err);
		}
	}

	@Override
	public void onRecordStarted(boolean isok) {
	}

	@Override
	public void onRecordReleased() {
		if (null == mRecorder || !(mRecorder instanceof FilePcmRecorder))
			return;

		// stop upload audio when play file complete
		stopListening(true);
	}

	@Override
	public String getSessionID() {
		return asr_sid;
	}

	/**
	 * Works on the field asr_sid. Type 1 marks the handler exited and sends onEndOfSpeech from the
	 * end callback; other engines mark it exited at once. Both then clear the sid and datacount.
	 */
	private void sessionEnd(String asr_sid_s) {
		Logs.perf(starttime, "--sessionEnd--");
		if (null == getImtMsc() || null == asr_sid || asr_sid.equals("")) {

		} else {
			if (MtScyllaUtil.getEngineType() == 1) {
				getImtMsc().OnSCYMTSessionEndEx(asr_sid, new ISCYMTListener() {

					@Override
					public void onScymtResult(String result, int ert) {
						setStatus(Status.exited);

						if (null != mListener) {
							mListener.onEndOfSpeech();
						}
					}
				});
			} else {
				getImtMsc().OnSCYMTSessionEndEx(asr_sid, null);
				setStatus(Status.exited);
			}

			asr_sid = "";
			datacount = 0;
			Logs.perf(starttime, "session end... ");
		}
	}

	/*
	 * @see com.iflytek.aipsdk.common.MscHandler#subType()
	 */
	@Override
	protected String subType() {
		String asrsch = null;
		try {
			HashParam params = this.getParam();
			if (null != params) {
				boolean isSch = params.getBoolean("sch", false);
				boolean isAsrSch = params.getBoolean("asr_sch", false);
				if (isSch || isAsrSch) {
					asrsch = "iat_sch";
				}
			}

		} catch (Exception e) {
			Logs.d("MscRecognizer", "DC get sub type exception:");
			Logs.e(e);
		}

		return asrsch;
	}

	/**
	 * Mean square over size, which is the byte count rather than the sample count, in decibels:
	 * 320 samples of 100 in 640 bytes gives 3200000 / 640 = 5000, and 10 * log10(5000) ≈ 36.99,
	 * which becomes 36. Silence gives log10(0), which is infinite, so 1 is returned; values of 0.1
	 * or less become 0.
	 */
	private int getVolume(byte[] data, int size) {

		short[] buf = BytesTransUtil.getInstance().Bytes2Shorts(data);
		int db;

		long v = 0;
		for (int i = 0; i < buf.length; i++) {
			v += buf[i] * buf[i];
		}
		double mean = v / (double) size;
		double volume = 10 * Math.log10(mean);
		// process and discard abnormal data.
		if (Double.isInfinite(volume)) {
			volume = 1;
		}
		db = (int) (volume > 0.1 ? volume : 0);
		return db;
	}

	/**
	 * Creates the folder if it is missing, then opens <sid>_<number>.pcm, which creates or
	 * truncates it, to test that writing works. Only FileNotFoundException returns false; other
	 * IOExceptions still return true.
	 */
	public boolean checkPath(String path) {
		File tempFile = new File(path);

		// 判断存放音频文件的文件夹是否存在，不存在则创建该文件夹
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		try {
			File tempFile2 = new File(tempFile, asr_sid + "_" + number + ".pcm");

			FileOutputStream out;
			// 打开指定文件对应的输出流
			out = new FileOutputStream(tempFile2);
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}
}
