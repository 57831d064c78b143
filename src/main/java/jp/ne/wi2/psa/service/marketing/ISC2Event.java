package jp.ne.wi2.psa.service.marketing;

/**
 * SC2イベントインターフェイス
 */
public interface ISC2Event {
    /** イベント名称 */
    String getName();
    /** 送信可否判定 */
    boolean isValid();
}
