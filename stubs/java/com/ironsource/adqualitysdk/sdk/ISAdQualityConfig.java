package com.ironsource.adqualitysdk.sdk;

/*
 * Stand-in for the ironSource / Unity LevelPlay ad SDK (not served): a plain local ad source so
 * that the app's ad code runs. Every ad it is asked for is filled and, when shown, is displayed,
 * rewarded (rewarded ads) and closed at once. Nothing is fetched or shown for real.
 */
public class ISAdQualityConfig {
    final ISAdQualityInitListener listener;
    final ISAdQualityLogLevel logLevel;

    private ISAdQualityConfig(Builder builder) {
        listener = builder.listener;
        logLevel = builder.logLevel;
    }

    public static class Builder {
        private ISAdQualityInitListener listener;
        private ISAdQualityLogLevel logLevel;

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
