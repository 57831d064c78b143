package com.unity3d.mediation;

import java.util.List;

/*
 * Stand-in for the ironSource / Unity LevelPlay ad SDK (not served): a plain local ad source so
 * that the app's ad code runs. Every ad it is asked for is filled and, when shown, is displayed,
 * rewarded (rewarded ads) and closed at once. Nothing is fetched or shown for real.
 */
public class LevelPlayInitRequest {
    final String appKey;
    final List<LevelPlay.AdFormat> adFormats;

    private LevelPlayInitRequest(Builder builder) {
        appKey = builder.appKey;
        adFormats = builder.adFormats;
    }

    public static class Builder {
        private final String appKey;
        private List<LevelPlay.AdFormat> adFormats;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> adFormats) {
            this.adFormats = adFormats;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(this);
        }
    }
}
