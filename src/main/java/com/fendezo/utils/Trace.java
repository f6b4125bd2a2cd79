/*
 * Logs its arguments joined with no separator under one tag; a null argument prints as null.
 */
package com.fendezo.utils;

import android.util.Log;

/**
 * @brief	日志输出, 每次调用写一行
*/
public final class Trace
{
	private static final String TAG = "Trace";
	
	public static void info(Object... agv)
	{
		Log.i(TAG, Join(agv));
	}
	
	public static void error(Object... agv)
	{
		Log.e(TAG, Join(agv));
	}
	
	private static String Join(Object[] agv)
	{
		StringBuilder sb = new StringBuilder();
		for ( Object o : agv )
		{
			sb.append(o);
		}
		return sb.toString();
	}
}
