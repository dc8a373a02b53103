// Stand-in for the SelneVik ad SDK, which Maven does not serve: a feed ad loader that delivers a
// blank ad view through onFeedAdLoad on the main thread, after loadAd has returned.
package com.selnevik.liby.adspace.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MltFeedAdLoader
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final MltFeedAdListener listener;

	public MltFeedAdLoader(int adSpaceId, Context context, MltFeedAdListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	public void loadAd()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onFeedAdLoad(new MltFeedAd(new View(context)));
			}
		});
	}

	public void destroy()
	{
		handler.removeCallbacksAndMessages(null);
	}
}
