// Stand-in for the SelneVik ad SDK, which Maven does not serve: the listener of a splash ad.
package com.selnevik.liby.adspace.base;

public interface SelneVikListener
{
	void onError(int code, String errorMsg);

	void onAdClosed();

	void onAdClicked();

	void onAdExposure();

	void onLoaded(MltNativeAd nativeAd);
}
