// Stand-in for the SelneVik ad SDK's ad library, which Maven does not serve: a plain stand-in
// whose init starts no ad service.
package com.selnevik.liby.adlib;

import android.content.Context;

public class AdLibManager
{
	private static final AdLibManager INSTANCE = new AdLibManager();

	public static AdLibManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The app passes null for config.
	 */
	public void init(String mediaInfo, Object config, Context context)
	{
	}
}
