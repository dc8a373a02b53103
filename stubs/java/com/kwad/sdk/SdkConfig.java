// Stand-in for the Kuaishou ad SDK, which Maven does not serve: its settings. The stand-in starts
// no ad service, so the builder keeps none of them.
package com.kwad.sdk;

public class SdkConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}
