/*
 * Holds the engine type in a static field fixed at ENGINE_TYPE_EX.
 */
package com.iflytek.aipsdk.common;

public class MtScyllaUtil {
	public static final int ENGINE_TYPE_OLD = 0;
	
	public static final int ENGINE_TYPE_EX = 1;

	
	private static int mEngineType = ENGINE_TYPE_EX;
	
	public static int getEngineType()
	{
		return mEngineType;
	}
}
