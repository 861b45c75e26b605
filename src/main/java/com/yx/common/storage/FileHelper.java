/*
 * Builds the directories used for SDK files: a root folder on external storage when one is found,
 * a fallback under the app's data directory, and a head-image cache folder inside the chosen base.
 * getHeadCacheFile names each cached avatar by the encoded user id, so a different user id maps to
 * a different file, and hasHeadCache only checks that this file exists. The root and cache getters
 * create missing directories as a side effect.
 */
package com.yx.common.storage;

import android.content.Context;
import android.os.Environment;

import com.yx.common.util.EncodeUtils;

import java.io.File;

public class FileHelper
{
	public static final String FILE_TAG = "FileWriterAndReadHelper";
	public static final String ROOT_DIR_NAME = "UxinSDK";// UxinSDK(文件的目录)
	public static final String HEAD_CACHE_DIR = "HeadCache";// 头像缓存用的 文件cache

	/**
	 * 根目录
	 */
	public static String getRootDir() 
	{
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// 路径是外部设备 (内部sdcard)(外部sdcard)(U盘)
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			File dir = new File(baseDir + File.separator + ROOT_DIR_NAME);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		} 
		else
		{
			// 路径是外部设备 (内部sdcard)(外部sdcard)
			File[] sdcards = new File("/mnt").listFiles();
			if (sdcards != null)
			{
				for (int i = 0; i < sdcards.length; i++) 
				{
					File file = sdcards[i];
					String absolutePath = file.getAbsolutePath();
					String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					if (!absolutePath.equals(baseDir))
					{
						if (absolutePath.contains(baseDir))
						{
							File dir = new File(absolutePath + File.separator + ROOT_DIR_NAME);
							if (!dir.exists())
							{
								dir.mkdirs();
							}
							path = dir.getAbsolutePath();
						}
					}
				}
			}
		}

		// An empty result is the signal getBaseDir uses to switch to the app's data directory.
		if (path == null || path.length() == 0)
		{
			return "";
		}

		return path;
	}
	
	/**
	 * 基础目录
	 */
	public static String getBaseDir(Context context)
	{
		String dir = getRootDir();
		if(dir.length()==0)
		{
			// Used only when no external root was found; unlike the external root, this directory
			// is not created here.
			dir = "/data/data/"+context.getPackageName() + File.separator;
		}
		return dir;
	}

	/**
	 * 头像缓存目录
	 */
	public static String getHeadCacheDir(Context context)
	{
		// The returned path ends with a separator so getHeadCacheFile can append the encoded user
		// id directly.
		String path = getBaseDir(context) + File.separator+HEAD_CACHE_DIR+File.separator;
		File file = new File(path);
		if(!file.exists())
		{
			file.mkdirs();
		}
		return path;
	}
	
	/**
	 * head缓存文件,当获取的userid有变化,缓存的头像名称也不一样
	 */
	public static String getHeadCacheFile(Context context,String userId)
	{
		return getHeadCacheDir(context)+EncodeUtils.encode(userId);
	}
	
	/**
	 * 是否已经缓存头像信息
	 */
	public static boolean hasHeadCache(Context context,String userId)
	{
		File file = new File(getHeadCacheFile(context, userId));
		return file.exists();
	}
}
