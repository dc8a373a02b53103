// Stand-in for the ad SDK's log helper, which Maven does not serve: writes to android.util.Log.
package com.selnevik.common.utils;

import android.util.Log;

public class LogUtils
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
