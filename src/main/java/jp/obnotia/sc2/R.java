package jp.obnotia.sc2;

@SuppressWarnings({"all", "unused"})
public final class R {
    private R() {
    }
}
