/*
 * Stores settings in one private SharedPreferences file, and saves or loads whole objects as .dat
 * files in the base directory from FileHelper. putValue and getValue pick the typed
 * SharedPreferences call from the runtime class's simple name, so they handle only String,
 * Integer, Boolean, Float and Long. Object files are written on a new background thread and read
 * on the calling thread. Both sides hold FILE_LOCK, so a load never sees a half-written file. A
 * load right after saveObjectAsync may still run before the write, and then reads the older file
 * or none.
 */
package com.yx.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public class SharedPrefHelper
{
	private static final String PREF_FILE_NAME = "UxinCallSdkSharedPreference";
	/**
	 * Guards every read and write of the .dat files, shared between the writer threads and loading
	 * callers.
	 */
	private static final Object FILE_LOCK = new Object();
	public static String TYPE_STRING = "String";
	public static String TYPE_INTEGER = "Integer";
	public static String TYPE_BOOLEAN = "Boolean";
	public static String TYPE_FLOAT = "Float";
	public static String TYPE_LONG = "Long";

	public static void putValue(Context context, String key, Object value)
	{
		// A null value throws NullPointerException here; a value of any other type (a Double, say)
		// matches no branch and commits an empty edit, leaving the key as it was.
		String type = value.getClass().getSimpleName();
		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit();

		if (TYPE_STRING.equals(type))
		{
			edit.putString(key, (String) value);
		}
		else if (TYPE_INTEGER.equals(type))
		{
			edit.putInt(key, (Integer) value);
		}
		else if (TYPE_BOOLEAN.equals(type))
		{
			edit.putBoolean(key, (Boolean) value);
		}
		else if (TYPE_FLOAT.equals(type))
		{
			edit.putFloat(key, (Float) value);
		}
		else if (TYPE_LONG.equals(type))
		{
			edit.putLong(key, (Long) value);
		}

		// commit writes synchronously, so this call blocks until the preferences are saved.
		edit.commit();
	}

	public static Object getValue(Context context, String key, Object defaultObject)
	{
		// The default's class decides which typed getter runs; getValue(ctx, "k", "") calls
		// getString and returns "" when the key is absent. A default of any other type returns
		// null, and asking for a type different from the stored one makes SharedPreferences throw
		// ClassCastException.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);

		if (TYPE_STRING.equals(type))
		{
			return sp.getString(key, (String) defaultObject);
		}
		else if (TYPE_INTEGER.equals(type))
		{
			return sp.getInt(key, (Integer) defaultObject);
		}
		else if (TYPE_BOOLEAN.equals(type))
		{
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		else if (TYPE_FLOAT.equals(type))
		{
			return sp.getFloat(key, (Float) defaultObject);
		}
		else if (TYPE_LONG.equals(type))
		{
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}
	
	/**
	 * 存储对象
	 * @param context 应用程序上下文
	 * @param fileName  文件名(注:文件名不可有特殊字符,下面将文件扩展名写死为.dat并对文件是否存在进行现场判断),必要的操作是线程同步
	 */
	public static synchronized void saveObjectAsync(final Context context,final Object object,final String fileName)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The path is built on the worker thread when it runs, not when saveObjectAsync is
				// called.
				String filePath = FileHelper.getBaseDir(context)+File.separator+fileName+".dat";
				File f = new File(filePath);
				synchronized (FILE_LOCK)
				{
					FileOutputStream fos = null;
					try
					{
						if(!f.exists())
						{
							f.createNewFile();
						}
						
						// FileOutputStream truncates earlier contents, so each save replaces the
						// whole file.
						fos = new FileOutputStream(f);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(object);
						// Closing the object stream flushes the serialized data and also closes
						// fos; the finally block covers the case where an exception skipped this.
						oos.close();
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (fos != null)
						{
							try
							{
								fos.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 读取先前在本地保存的 对象
	 * @param context 应用程序上下文
	 * @param fileName 文件名(注:文件名不可有特殊字符,下面将文件扩展名写死为.dat并对文件是否存在进行现场判断)
	 */
	public static Object loadObject(Context context,String fileName)
	{
		Object object = null;
		// Must build the same path as saveObjectAsync, so fileName has to match the name used when
		// saving.
		String filePath = FileHelper.getBaseDir(context)+File.separator+fileName+".dat";
		File f = new File(filePath);
		synchronized (FILE_LOCK)
		{
			if(f.exists())
			{
				InputStream in = null;
				try
				{
					in = new FileInputStream(f);
					// The folder is shared storage and only strings are saved to it, so a file
					// holding an object of any class is refused instead of being built.
					ObjectInputStream ois = new ObjectInputStream(in)
					{
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException
						{
							// Strings are read without resolving a class, so they load normally;
							// this InvalidClassException is an IOException, caught below, leaving
							// the result null.
							throw new InvalidClassException(desc.getName(), "not a saved string");
						}
					};
					object = ois.readObject();
					ois.close();
					in.close();
				} catch(StreamCorruptedException e)
				{
					e.printStackTrace();
				}catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				} finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Null covers a missing file, an unreadable stream and rejected content alike; callers
		// cannot tell these apart.
		return object;
	}
}
