// Stand-in for the SelneVik ad SDK, which Maven does not serve: a reward video that shows nothing
// and reports, on the main thread, that it played to the end and closed. No ad server checks the
// reward, so onReward says it is unverified.
package com.selnevik.liby.adspace.reward;

import android.os.Handler;
import android.os.Looper;

public class MltRewardVideo
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MltRewardVideoAdListener listener;
	private final MltRewardOption option;
	private boolean shown;

	MltRewardVideo(MltRewardVideoAdListener listener, MltRewardOption option)
	{
		this.listener = listener;
		this.option = option;
	}

	/**
	 * 0: no expiry.
	 */
	public long getExpireTimestamp()
	{
		return 0;
	}

	public boolean hasShown()
	{
		return shown;
	}

	public void showAd()
	{
		shown = true;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdShow();
				listener.onAdExpose();
				listener.onVideoComplete();
				listener.onReward(false, option.getRewardAmount(), option.getRewardName());
				listener.onAdClosed();
			}
		});
	}
}
