package jp.obnotia.sc2.push;

public final class R {
    private R() {
        // intentionally empty
    }
}
