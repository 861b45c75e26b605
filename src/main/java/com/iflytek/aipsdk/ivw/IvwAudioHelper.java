/*
 * Runs offline wake-word detection by driving the native local_ivw engine. initIvw parses the
 * parameter string, initializes the engine and picks a loader by "res": 0 reads the three
 * resources from assets, 1 from file paths. The loader registers them, creates an instance into
 * sid, starts it with a WakeUpListener and reports the outcome through IvwAudioInitListener. Audio
 * comes from the caller via startAudio or from the microphone via startRecord, whose buffers are
 * posted to AudioHandler and written to the engine. Wake events go to IvwAudioListener, and
 * destroy releases the engine instance and the recorder.
 */
package com.iflytek.aipsdk.ivw;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.record.PcmRecorder;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.local_ivw.ivwListener;
import com.iflytek.local_ivw.local_ivw;
import com.iflytek.util.Logs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地唤醒帮助类
 */
public class IvwAudioHelper {
	private final String TAG = IvwAudioHelper.class.getSimpleName();
	/**
	 * Needed only by getAssetByteData to reach the app's assets.
	 */
	Context context;

	public IvwAudioHelper(Context context) {
		this.context = context;
	}

	/**
	 * The three resource blobs stay referenced after loading; each length is what is passed to the
	 * engine.
	 */
	private byte[] mlp_resource = null;
	private byte[] filler_resource = null;
	private byte[] keyword_resource = null;
	/**
	 * Raw "key=value;" string from initIvw, parsed into mrHashParam during loadWakeRes.
	 */
	private String newParams;

	/**
	 * Engine instance id; stays null until a loader gets past the resource steps, and destroy and
	 * AudioHandler test it for emptiness.
	 */
	private String sid;
	private IvwAudioListener mListener;
	private IvwAudioInitListener ivwAudioInitListener;
	HashParam mrHashParam = new HashParam();
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds this helper, and wakeUp runs on that thread.
	 */
	AudioHandler audioHandler = new AudioHandler();

	/**
	 * 加载唤醒资源
	 */
	private void loadWakeRes() {
		mrHashParam.putMultiParam(newParams);
		// A non-zero result is only printed; loading still goes on.
		int ret = local_ivw.wIvwInit(null);
		if (0 != ret) {
			String error = "SCYBIOMTInitialize error, errno is " + ret;
			System.out.println(error);
		}
		// When "res" is missing or is neither 0 nor 1, no loader runs and the init listener is
		// never called.
		if (mrHashParam.getInt("res", -1) == 0) {
			getAssetIvwRes(mrHashParam.getString("mlp_resource"), mrHashParam.getString("filler_resource"), mrHashParam.getString("keyword_resource"));
		} else if (mrHashParam.getInt("res", -1) == 1) {
			loadIvwRes(mrHashParam.getString("mlp_resource"), mrHashParam.getString("filler_resource"), mrHashParam.getString("keyword_resource"));
		}
	}

	/**
	 * 从 assets文件夹 中获取保存的唤醒资源
	 */
	private void getAssetIvwRes(String mlp_resource, String filler_resource, String keyword_resource) {
		// Code -2 means a path is missing or a file could not be read; -1 means the engine
		// rejected a step. The message text is the same for every failure, so only the code tells
		// them apart.
		if (mlp_resource == null || filler_resource == null || keyword_resource == null) {
			if (ivwAudioInitListener != null) {
				ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
			}
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("唤醒资源为空"));
			return;
		}
		this.mlp_resource = getAssetByteData(mlp_resource);
		this.filler_resource = getAssetByteData(filler_resource);
		this.keyword_resource = getAssetByteData(keyword_resource);
		// getAssetByteData returns null for any read failure, so a missing asset ends up in the
		// else branch with code -2.
		if (this.mlp_resource != null && this.filler_resource != null && this.keyword_resource != null) {
			// The three resources are added in a fixed order, and the first non-zero result stops
			// loading before the instance is created.
			int ret = local_ivw.wIvwResourceadd(1000, "IVW_MLP", this.mlp_resource, 1, this.mlp_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + "the IVW_MLP is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("IVW_MLP唤醒资源加载异常"));
				return;
			}
			ret = local_ivw.wIvwResourceadd(2000, "IVW_FILLER", this.filler_resource, 1, this.filler_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + "the IVW_FILLER is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("IVW_FILLER唤醒资源加载异常"));
				return;
			}
			ret = local_ivw.wIvwResourceadd(3000, "IVW_KEYWORD", this.keyword_resource, 1, this.keyword_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + "the IVW_KEYWORD is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("IVW_KEYWORD唤醒资源加载异常"));
				return;
			}
			// sid is assigned before wIvwStart is checked, so a failed start still leaves a
			// non-empty sid that destroy will release.
			sid = local_ivw.wIVWCreantinst("xxxxvxnn");
			WakeUpListener mListener = new WakeUpListener();
			int result = local_ivw.wIvwStart(sid, "func_wake_up", mListener);
			if (result != 0) {
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("wIvwStart唤醒资源加载异常"));
				return;
			}
			if (result == 0) {
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("success", 0);
				}
			}
		} else {
			if (ivwAudioInitListener != null) {
				ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
			}
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetIvwRes] " + new Exception("唤醒资源为空"));
			return;
		}
	}

	/**
	 * 从 文件夹 中获取保存的唤醒资源
	 */
	private void loadIvwRes(String mlp_resource, String filler_resource, String keyword_resource) {
		if (mlp_resource == null || filler_resource == null || keyword_resource == null) {
			if (ivwAudioInitListener != null) {
				ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
			}
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("唤醒资源为空"));
			return;
		}
		// Same sequence as getAssetIvwRes, except that the bytes are read from absolute file
		// paths.
		this.mlp_resource = getFileByteData(mlp_resource);
		this.filler_resource = getFileByteData(filler_resource);
		this.keyword_resource = getFileByteData(keyword_resource);
		if (this.mlp_resource != null && this.filler_resource != null && this.keyword_resource != null) {
			int ret = local_ivw.wIvwResourceadd(1000, "IVW_MLP", this.mlp_resource, 1, this.mlp_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + "the IVW_MLP is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("IVW_MLP唤醒资源加载异常"));
				return;
			}
			ret = local_ivw.wIvwResourceadd(2000, "IVW_FILLER", this.filler_resource, 1, this.filler_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + "the IVW_FILLER is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("IVW_FILLER唤醒资源加载异常"));
				return;
			}
			ret = local_ivw.wIvwResourceadd(3000, "IVW_KEYWORD", this.keyword_resource, 1, this.keyword_resource.length);
			if (0 != ret) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + "the IVW_KEYWORD is " + ret);
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("IVW_KEYWORD唤醒资源加载异常"));
				return;
			}
			sid = local_ivw.wIVWCreantinst("xxxxvxnn");
			WakeUpListener mListener = new WakeUpListener();
			if (local_ivw.wIvwStart(sid, "func_wake_up", mListener) != 0) {
				if (ivwAudioInitListener != null) {
					ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -1);
				}
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("wIvwStart唤醒资源加载异常"));
				return;
			}
			if (ivwAudioInitListener != null) {
				ivwAudioInitListener.onIvwAudioInit("success", 0);
			}
		} else {
			if (ivwAudioInitListener != null) {
				ivwAudioInitListener.onIvwAudioInit("Waking resource is empty", -2);
			}
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][loadIvwRes] " + new Exception("唤醒资源为空"));
			return;
		}
	}

	/**
	 * 本地唤醒初始化
	 * @param params
	 *            FORMAT
	 *            params = res=0;mlp_resource=...;filler_resource=...;keyword_resource=...;
	 *            Explain
	 *            res：0 加载assets文件夹中的资源；1 加载文件路径中的资源
	 *            mlp_resource：IVW_MLP 资源的路径
	 *            filler_resource：IVW_FILLER 资源的路径
	 *            keyword_resource：IVW_KEYWORD 资源的路径
	 * @param lIvwListener 初始化结果回调
	 */
	public void initIvw(String params, IvwAudioInitListener lIvwListener) {
		// The listener is stored before loading so the loaders can report into it synchronously
		// within this call.
		this.newParams = params;
		this.ivwAudioInitListener = lIvwListener;
		loadWakeRes();
	}

	/**
	 * 用外部数据开始唤醒
	 */
	public void startAudio(byte[] csaudio, IvwAudioListener lIvwListener) {
		// Writes the caller's bytes immediately on the calling thread, with no sid check, so it
		// relies on initIvw having succeeded; a null array throws on its length.
		this.mListener = lIvwListener;
		wakeUp(csaudio);
	}

	/**
	 * Count of leading recorded bytes still to be dropped before audio is forwarded; at 0 every
	 * buffer passes through whole.
	 */
	private int filter_audio = 0;

	/**
	 * 开启录音流程
	 */
	public void startRecord(IvwAudioListener lIvwListener) {
		this.mListener = lIvwListener;
		start();
	}

	/**
	 * 初始化开始唤醒流程
	 */
	private void start() {
		//本地唤醒录音
		recorder = new PcmRecorder(16000, 16, 1);
		try {
			// A SpeechError from startRecording is only logged, and the listener is not told.
			recorder.startRecording(pcmRecordListener);
		} catch (SpeechError e) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][start] " + e.getMessage());
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (recorder != null) {
			recorder.stopRecord(true);
			// Clearing the field lets a later startRecord build a fresh recorder and makes a
			// repeated stopRecord harmless.
			recorder = null;
		}
	}

	/**
	 * 释放相关资源
	 */
	public void destroy() {
		// Engine teardown runs only when an instance id exists; the recorder is stopped either
		// way.
		if (!TextUtils.isEmpty(sid)) {
			local_ivw.wIvwDestoryinst(sid);
			local_ivw.wIvwResourcedel(-1,"IVW_MLP");
			local_ivw.wIvwUninit();
		}
		stopRecord();
	}

	/**
	 * 写入音频数据进行唤醒
	 */
	private void wakeUp(byte[] csaudio) {
		local_ivw.wIvwAudiowrite(sid, csaudio, csaudio.length);
	}

	class AudioHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Buffers that arrive before initialization has set sid are dropped rather than
			// written.
			if (!TextUtils.isEmpty(sid)) {
				wakeUp((byte[]) msg.obj);
			}
		}
	}

	private PcmRecorder recorder;

	/**
	 * 录音回调
	 */
	PcmRecorder.PcmRecordListener pcmRecordListener = new PcmRecorder.PcmRecordListener() {

		@Override
		public void onRecordStarted(boolean success) {

		}

		@Override
		public void onRecordReleased() {
		}

		@Override
		public void onRecordBuffer(byte[] buffer, int offset, int length) {
			// Only non-empty buffers whose array holds at least length bytes are forwarded.
			if (buffer != null && length > 0 && buffer.length >= length && length > 0) {
				if (filter_audio > 0) {
					// Example: with 500 bytes to skip and 320-byte buffers, the first buffer is
					// dropped and 180 remain; the next sends its last 140 bytes and resets the
					// count to 0.
					if (filter_audio >= length) {
						filter_audio = filter_audio - length;
					} else {
						// The slice is copied into a new array so the posted message owns bytes
						// that are independent of the recorder's buffer.
						byte[] csAudio = new byte[length - filter_audio];
						System.arraycopy(buffer, offset + filter_audio, csAudio, 0, length - filter_audio);
						Message msg = Message.obtain();
						msg.arg1 = 1;
						msg.obj = csAudio;
						audioHandler.sendMessage(msg);
						filter_audio = 0;
					}
				} else {
					byte[] csAudio = new byte[length];
					System.arraycopy(buffer, offset, csAudio, 0, length);
					Message msg = Message.obtain();
					msg.arg1 = 1;
					msg.obj = csAudio;
					audioHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Errors are forwarded as bare codes, and only when a listener is set; with none they
			// are not even logged.
			if (mListener != null) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][onError]  onError = " + error.getErrorCode());
				mListener.onError(error.getErrorCode());
			}
		}
	};

	/**
	 * Wall-clock time in milliseconds of the latest wake event, set by WakeUpListener.
	 */
	private long ivwCurrentTime;

	/**
	 * 本地唤醒回调
	 */
	class WakeUpListener implements ivwListener {

		@Override
		public void onMVWWakeup(String status, int score) {
			// The timestamp is taken before the listener check, so it updates even when no
			// IvwAudioListener is attached.
			ivwCurrentTime = System.currentTimeMillis();
			if (mListener != null) {
				mListener.onWakeUp(status, score);
			}
		}
	}

	/**
	 * 从 assets文件夹 中获取文件并读取数据
	 */
	private byte[] getAssetByteData(String fileNme) {
		// Any exception, such as a missing asset, is logged and leaves the result null, which the
		// caller reports as code -2.
		byte[] result = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(fileNme);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int ch;
			// Reads one byte per call until end of stream, then collects everything in the output
			// stream.
			while ((ch = in.read()) != -1) {
				outStream.write(ch);
			}
			result = outStream.toByteArray();
			outStream.close();

		} catch (Exception e) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetByteData] e=" + e);
		} finally {
			// The input stream is closed here on both the success and the failure path.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getAssetByteData] e=" + e);
				}
			}
		}
		return result;
	}

	/**
	 * 获取文件并读取数据
	 */
	private byte[] getFileByteData(String fileNme) {
		byte[] data = null;
		File file = new File(fileNme);
		// A path that does not exist returns null without any logging.
		if (file.exists()) {
			// The buffer is sized from the file length cast to int, and a single read fills it.
			data = new byte[(int) file.length()];
			FileInputStream fis = null;
			DataInputStream dis = null;
			try {
				fis = new FileInputStream(file);
				dis = new DataInputStream(fis);
				dis.read(data, 0, data.length);
			} catch (IOException e) {
				// On a read error the partly filled array is discarded and null is returned.
				data = null;
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getFileByteData] e=" + e);
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (dis != null) {
						dis.close();
					}
				} catch (IOException e) {
					Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getFileByteData] e=" + e);
				}
			}
		}
		return data;
	}
}
