/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

public class TapAdConfig {
    public static class Builder {
        public Builder withMediaId(long id) {
            return this;
        }

        public Builder withMediaName(String name) {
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
            return new TapAdConfig();
        }
    }
}
