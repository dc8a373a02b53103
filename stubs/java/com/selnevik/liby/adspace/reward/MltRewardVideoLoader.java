// Stand-in for the SelneVik ad SDK, which Maven does not serve: a reward video loader that
// delivers a stand-in video through onAdLoad on the main thread, after loadAd has returned.
package com.selnevik.liby.adspace.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MltRewardVideoLoader
{
	private final MltRewardVideoAdListener listener;
	private final MltRewardOption option;

	public MltRewardVideoLoader(int adSpaceId, Context context, MltRewardVideoAdListener listener, MltRewardOption option)
	{
		this.listener = listener;
		this.option = option;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdLoad(new MltRewardVideo(listener, option));
				listener.onVideoCached();
			}
		});
	}
}
