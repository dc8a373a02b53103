// Stand-in for the SelneVik ad SDK, which Maven does not serve: a splash ad loader that shows no
// ad and reports it closed on the main thread, so the splash screen moves on.
package com.selnevik.liby.adspace.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.selnevik.liby.adspace.base.SelneVikListener;

public class MltSplashAdLoader
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SelneVikListener listener;

	public MltSplashAdLoader(int adSpaceId, Context context, ViewGroup container, SelneVikListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdClosed();
			}
		});
	}

	public void destroy()
	{
		handler.removeCallbacksAndMessages(null);
	}
}
