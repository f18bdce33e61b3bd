/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

public class AdRequest {
    public final int spaceId;
    public final String rewardName;
    public final int rewardAmount;

    private AdRequest(Builder b) {
        spaceId = b.spaceId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
    }

    public static class Builder {
        private int spaceId;
        private String rewardName = "";
        private int rewardAmount;

        public Builder withSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewordName(String name) {
            this.rewardName = name;
            return this;
        }

        public Builder withRewordAmount(int amount) {
            this.rewardAmount = amount;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
