// Stand-in for the SelneVik ad SDK, which Maven does not serve: the listener of a reward video.
package com.selnevik.liby.adspace.reward;

public interface MltRewardVideoAdListener
{
	void onError(int errCode, String errMsg);

	void onAdLoad(MltRewardVideo rewardVideo);

	void onVideoCached();

	void onAdShow();

	void onAdExpose();

	void onAdClick();

	void onReward(boolean rewardVerify, int rewardAmount, String rewardName);

	void onVideoComplete();

	void onAdClosed();
}
