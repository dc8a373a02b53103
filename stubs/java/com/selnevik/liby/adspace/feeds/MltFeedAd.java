// Stand-in for the SelneVik ad SDK, which Maven does not serve: a loaded feed ad, whose view is
// blank.
package com.selnevik.liby.adspace.feeds;

import android.view.View;

public class MltFeedAd
{
	private final View adView;

	public MltFeedAd(View adView)
	{
		this.adView = adView;
	}

	public View getAdView()
	{
		return adView;
	}
}
