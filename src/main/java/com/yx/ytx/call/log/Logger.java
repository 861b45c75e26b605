/*
 * A static logging helper. Each level method drops empty input, checks openLog, and records the
 * caller's stack frame in a thread-local. It then prefixes the text with [file:method:line], sends
 * it to Logcat when showLog is set, and appends it to a per-tag daily file when writeLogEnabled is
 * set. recordCaller must run on the same thread before formatMessage, since buildMessage reads
 * that thread-local.
 */
package com.yx.ytx.call.log;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.yx.ytx.call.client.USDKCallClient;
import com.belromex.call.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	/**
	 * 设置不显示日志 (默认true:显示)
	 * 
	 * @param show
	 *            是否显示日志
	 */
	public static void setShowLog(boolean show) {
		// This only controls Logcat output. File writing depends on writeLogEnabled.
		showLog = show;
	}

	/**
	 * 调试日志输出接口
	 */
	public static void debug(String tag, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}
		if (!openLog) {
			return;
		}
		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.d(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	public static void verbose(String tag, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}
		if (!openLog) {
			return;
		}

		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.v(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	/**
	 * Always uses the default tag, so only info is checked for emptiness.
	 */
	public static void info(String info) {
		String tag = defaultTag;
		if (TextUtils.isEmpty(info)) {
			return;
		}

		if (!openLog) {
			return;
		}

		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.i(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	public static void infoWithTag(String tag, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}

		if (!openLog) {
			return;
		}

		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.i(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	public static void infoWithPrefix(String tag, String prefix, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}

		// A null prefix becomes the text "null", and an empty prefix leaves a leading space.
		info = prefix + " " + info;

		if (!openLog) {
			return;
		}

		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.i(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	public static void error(String tag, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}
		if (!openLog) {
			return;
		}
		recordCaller(new Throwable().getStackTrace());
		String msg = formatMessage(info, STACK_DEPTH);
		if (showLog) {
			Log.e(tag, msg);
		}
		if (isWriteLogEnabled()) {
			writeToFile(tag, msg);
		}
	}

	private static boolean isWriteLogEnabled() {
		return writeLogEnabled;
	}

	private static String buildMessage(String info) {
		StringBuffer buffer = new StringBuffer();
		// The result looks like "[USDKDialPlateBody.java:init:120]DIALPLATE keys.size()=12".
		StackTraceElement caller = callerFrame.get();
		buffer.append("[").append(caller.getFileName()).append(":")
				.append(caller.getMethodName()).append(":").append(caller.getLineNumber())
				.append("]").append(info);
		return buffer.toString();
	}

	// 记录调用日志方法的文件名、方法名和行号
	private static void recordCaller(StackTraceElement[] sts) {
		// sts[0] is the level method that created the Throwable, so sts[1] is its caller. If this
		// is called from any other depth, the wrong frame is recorded.
		callerFrame.set(sts[1]);
	}

	private static String formatMessage(String info, int stackDepth) {
		return buildMessage(info);
	}

	/**
	 * Synchronized on the class, so writes from different threads do not interleave. This also
	 * shields the shared dateFormat. It does not check openLog.
	 */
	synchronized public static void writeToFile(String tag, String msg) {
		if (TextUtils.isEmpty(tag))
			return;
		String logDir = FileHelper.getStoragePath() + "/" + USDKCallClient.getUSDKLogDir();
		try {

			File logPath = new File(logDir);

			// Failing to create either directory drops the message silently.
			if (logPath.exists() == false) {
				if (!logPath.mkdirs()) {
					return;
				}
			}

			File tagPath = new File(logDir + "/" + tag);
			if (tagPath.exists() == false) {
				if (!tagPath.mkdirs()) {
					return;
				}
			}

			// There is one file per tag per calendar day: <storage>/<log
			// dir>/<tag>/<yyyyMMdd>.txt.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			java.util.Date now = new java.util.Date();
			String fileName = sdf.format(now);

			File logFile = new File(logPath + "/" + tag + "/" + fileName
					+ ".txt");

			if (logFile.exists()) {
				// Once a day's file passes maxFileSize, it is deleted and restarted, losing its
				// earlier entries. The check runs before writing, so a file can go past the limit
				// by one entry.
				if (logFile.length() > maxFileSize) {
					logFile.delete();
					if (!logFile.createNewFile()) {
						return;
					}
				}
			} else {
				if (!logFile.createNewFile()) {
					return;
				}
			}

			StringBuilder logSB = new StringBuilder();
			// Each line is a millisecond timestamp, three spaces, the message, and CRLF.
			logSB.append(dateFormat.format(new Date(System.currentTimeMillis())))
					.append("   ").append(msg).append("\r\n");
			RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
			try {
				// Seeking to the current length makes the write an append.
				long filepointer = logFile.length();
				raf.seek(filepointer);
				// getBytes uses the platform's default charset.
				raf.write(logSB.toString().getBytes());
			} finally {
				raf.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static String describeThread(String message) {
		String threadInfo = message + " ";
		threadInfo += ("ThreadId = " + Thread.currentThread().getId() + " ");
		threadInfo += ("ThreadName = " + Thread.currentThread().getName() + " ");
		threadInfo += ("ProcessId = " + android.os.Process.myPid() + " ");
		threadInfo += ("Thread count = " + Thread.activeCount());

		String result = "";
		return result + threadInfo;
	}

	/**
	 * Logs the current flags, with the size limit turned into readable units for the given
	 * context.
	 */
	public static void logBuildConfig( Context context) {
		infoWithTag(USDKCallClient.TAG_USDK, "BIZ_BUILD SHOW_LOG=" + showLog);
		infoWithTag(USDKCallClient.TAG_USDK, "BIZ_BUILD OPEN_LOG=" + openLog);
		infoWithTag(USDKCallClient.TAG_USDK, "BIZ_BUILD NEED_WRITE_LOG_FLAG=" + writeLogEnabled);
		String fileSizeFormat = Formatter.formatFileSize(context,maxFileSize );
		infoWithTag(USDKCallClient.TAG_USDK, "BIZ_BUILD FILE_MAX=" + fileSizeFormat);
	}

	private static int STACK_DEPTH = 4;
	private static String defaultTag = USDKCallClient.TAG_USDK;
	private static String prefix = "";

	/**
	 * Being per thread means a concurrent logger cannot replace the frame between recordCaller and
	 * buildMessage.
	 */
	private static final ThreadLocal<StackTraceElement> callerFrame = new ThreadLocal<StackTraceElement>();

	private static boolean showLog = true;
	private static boolean openLog = true;
	private static boolean writeLogEnabled = true;
	/**
	 * 4194304 bytes is 4 × 1024 × 1024, or 4 MiB.
	 */
	private static long maxFileSize = 4194304L;
	/**
	 * SimpleDateFormat is not thread-safe, and it is used only inside the synchronized
	 * writeToFile.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

	private static StringBuilder buffer = new StringBuilder();
}
