// Stand-in for the SelneVik ad SDK, which Maven does not serve: the options of a reward video.
// The stand-in plays no video, so it keeps only the reward's name and amount, which its
// onReward reports.
package com.selnevik.liby.adspace.reward;

public class MltRewardOption
{
	private final String rewardName;
	private final int rewardAmount;

	private MltRewardOption(Builder builder)
	{
		rewardName = builder.rewardName;
		rewardAmount = builder.rewardAmount;
	}

	public String getRewardName()
	{
		return rewardName;
	}

	public int getRewardAmount()
	{
		return rewardAmount;
	}

	public static class Builder
	{
		private String rewardName;
		private int rewardAmount;

		public Builder setOrientation(int orientation)
		{
			return this;
		}

		public Builder setSkipLongTime(boolean skipLongTime)
		{
			return this;
		}

		public Builder setUserId(String userId)
		{
			return this;
		}

		public Builder setRewardName(String rewardName)
		{
			this.rewardName = rewardName;
			return this;
		}

		public Builder setRewardAmount(int rewardAmount)
		{
			this.rewardAmount = rewardAmount;
			return this;
		}

		public MltRewardOption build()
		{
			return new MltRewardOption(this);
		}
	}
}
