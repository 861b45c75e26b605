/*
 * Static storage and file helpers. They pick a storage root, check free space, copy files and
 * streams, delete directory trees, and read or write text. getStoragePath feeds
 * isStorageAvailable, getStorageDir and writeText, and getStorageDir in turn feeds hasEnoughSpace.
 * Errors are printed, not thrown, so callers get empty results or partly written output instead of
 * exceptions.
 */
package com.belromex.call.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件读写操作类
 * 
 */
public class FileHelper {
	public static final String TAG = "FileWriterAndReadHelper";

	/**
	 * Recursive binary search over an ascending array within the inclusive range [start, end]; it
	 * returns the index found or -1. Searching 7 in {1,3,7,9} over 0..3: middle 1 holds 3 < 7,
	 * then 2..3 gives middle 2, which is found.
	 */
	public static int binarySearch(int srcValue, int[] array, int start, int end) {
		int result = -1;
		if (start <= end) {
			int middle = (start + end) / 2;
			if (array[middle] == srcValue) {
				result = middle;
			} else if (array[middle] < srcValue) {
				result = binarySearch(srcValue, array, middle + 1, end);

			} else if (array[middle] > srcValue) {
				result = binarySearch(srcValue, array, start, middle - 1);
			}
		}

		return result;
	}

	/**
	 * Each char code is written in binary without leading zeros and followed by a space; "AB"
	 * gives "1000001 1000010 ".
	 */
	public static String toBinaryString(String s) {
		StringBuffer buffer = new StringBuffer();
		char[] res = s.toCharArray();
		for (int i = 0; i < res.length; i++) {
			int value = res[i];
			buffer.append(Integer.toBinaryString(value)).append(" ");
		}
		return buffer.toString();
	}

	public static String getStoragePath() {

		String mounttedState = Environment.getExternalStorageState();
		File externalStorageDir = null;
		String rootPath = "";
		// If this call fails, externalStorageDir stays null and the mounted branch below is
		// skipped.
		try {
			externalStorageDir = Environment.getExternalStorageDirectory();
		} catch (Exception e) {
		}
		if (mounttedState.equals(Environment.MEDIA_MOUNTED) && externalStorageDir != null) {
			// 判断是否有外部存储
			File path = new File(externalStorageDir.getAbsolutePath());
			if (!path.exists()) {
				path.mkdirs();
			}
			rootPath = path.getAbsolutePath();
		} else {
			// 没有外部存储查找USB设备
			rootPath = "";
			// Without mounted external storage, /mnt is scanned for entries whose path contains
			// the external storage path but isn't equal to it. Each match gets a yyyyMMdd
			// subfolder created, and the last match wins.
			File mntDir = new File("/mnt");
			File[] listDirs = mntDir.listFiles();
			if (listDirs != null) {
				String mPoint;
				for (int i = 0; i < listDirs.length; i++) {

					mPoint = listDirs[i].getAbsolutePath();
					if (!(mPoint.equals(externalStorageDir.getAbsolutePath())) && mPoint
							.contains(externalStorageDir.getAbsolutePath())) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String date = sdf.format(new Date());
						File path = new File(mPoint + "/" + date);
						if (!path.exists()) {
							path.mkdirs();
						}
						rootPath = path.getAbsolutePath();
					}
				}
			} else {
				rootPath = "";
			}
		}
		// A non-empty root gets a trailing slash so callers can append file names directly; ""
		// means no storage was found.
		if (rootPath == null || rootPath.length() == 0) {
			rootPath = "";
		} else {
			rootPath += "/";
			if (rootPath == null || rootPath.length() == 0) {
				rootPath = "";
			}
		}
		return rootPath;
	}

	public static boolean isStorageAvailable() {
		return getStoragePath().length() > 0;
	}

	public static String getStorageDir(Context context) {
		String dir = getStoragePath();
		if (TextUtils.isEmpty(dir)) {
			// Falls back to the app's private data folder, built from the package name.
			dir = "/data/data/" + context.getPackageName() + "/";
		}
		return dir;
	}

	/**
	 * 判断存储路径是否还有1M的存储空间
	 * 
	 */
	public static boolean hasEnoughSpace(Context context) {
		boolean result = false;
		try {
			StatFs stat = new StatFs(getStorageDir(context));
			// The block size is cast to long before multiplying so large volumes don't overflow
			// int; for example 4096 × 1,000,000 blocks is more than int can hold. The result must
			// be strictly more than 1 MiB.
			long availableSpace = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			if (availableSpace > (1024 * 1024))
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 文件拷贝
	 * 
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			File file = new File(oldPath);
			// If the source is missing, nothing happens and no destination file is created.
			if (file.exists()) {
				is = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					fs.write(buffer, 0, length);
				}
				fs.flush();
				fs.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// These closes cover the case where an exception skipped the explicit closes; closing
			// an already closed stream has no effect under the Closeable contract.
			closePrinting(fs);
			closePrinting(is);
		}
	}

	/**
	 * 流的拷贝
	 * 
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		// If either stream is null, nothing is done. Both streams are closed afterwards, so the
		// caller can't reuse them.
		if (is != null && os != null) {
			byte[] buffer = new byte[1024];
			try {
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件夹删除
	 * 
	 * @param dir
	 *            目录路径
	 */
	public static void deleteRecursively(File dir) {
		// Children are deleted before their directory, because File.delete removes only empty
		// directories. Failed deletions are ignored.
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else {
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					if (null == files || files.length == 0) {
						dir.delete();
					} else {
						for (File myFile : files) {
							deleteRecursively(myFile);
						}
						dir.delete();
					}
				}
			}
		}
	}

	/**
	 * 写文件
	 * 
	 * @param msg
	 *            写的内容
	 */

	public static void writeText(String file, String msg) {
		FileWriter fr = null;
		BufferedWriter bw = null;
		try {
			// The name is appended to the storage root. FileWriter without append mode replaces
			// any existing content.
			fr = new FileWriter(getStoragePath() + file);
			bw = new BufferedWriter(fr);
			bw.write(msg);
			bw.flush();

			fr.close();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closePrinting(fr);
			closePrinting(bw);
		}

	}

	/** Closes a stream that may not have been opened; a failure to close is only printed. */
	private static void closePrinting(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读文件
	 * 
	 */
	public static String readText(String filePath) {
		StringBuilder msg = new StringBuilder();
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			String readline = "";
			// Every line gets "\n" appended, so CRLF endings come back as LF. After an error, the
			// text read so far is returned.
			while ((readline = br.readLine()) != null) {
				msg.append(readline).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return msg.toString();
	}

}
