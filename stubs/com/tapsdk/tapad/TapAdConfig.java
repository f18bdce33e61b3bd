/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

public class TapAdConfig {
    public final long mediaId;
    public final String mediaName;

    private TapAdConfig(Builder b) {
        mediaId = b.mediaId;
        mediaName = b.mediaName;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName;

        public Builder withMediaId(long id) {
            mediaId = id;
            return this;
        }

        public Builder withMediaName(String name) {
            mediaName = name;
            return this;
        }

        public Builder withMediaKey(String key) {
            return this;
        }

        public Builder withMediaVersion(String version) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder withGameChannel(String channel) {
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
