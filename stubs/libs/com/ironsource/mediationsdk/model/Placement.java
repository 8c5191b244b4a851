/* Stand-in for ironSource's Placement: the reward name and amount of a rewarded placement. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
