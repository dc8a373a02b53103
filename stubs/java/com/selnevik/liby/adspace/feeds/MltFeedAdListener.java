// Stand-in for the SelneVik ad SDK, which Maven does not serve: the listener of a feed ad.
package com.selnevik.liby.adspace.feeds;

public interface MltFeedAdListener
{
	void onFeedAdLoad(MltFeedAd feedAd);

	void onError(int code, String errorMsg);

	void onAdClicked();

	void onAdExposure();

	void onAdClosed();
}
