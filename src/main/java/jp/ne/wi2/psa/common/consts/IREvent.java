package jp.ne.wi2.psa.common.consts;

/**
 * An analytics event sent through ReproHelper.track: its event name and its category.
 */
public interface IREvent {
    String getName();

    String getCategory();
}
