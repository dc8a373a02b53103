// Stand-in for the SelneVik ad SDK, which Maven does not serve: a plain stand-in that starts no
// ad service and asks for no permission.
package com.selnevik.liby;

import android.app.Activity;
import android.content.Context;

public class SelneVikSDK
{
	public static void init(Context context, String appId)
	{
	}

	public static void requestPermissionIfNecessary(Activity activity)
	{
	}
}
