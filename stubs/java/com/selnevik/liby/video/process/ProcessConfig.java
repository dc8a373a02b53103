// Stand-in for the SelneVik ad SDK's process settings, which Maven does not serve: the app runs
// in one process.
package com.selnevik.liby.video.process;

public class ProcessConfig
{
	public static boolean isMultiProcess()
	{
		return false;
	}
}
