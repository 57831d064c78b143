package com.lanretix.android.cheis.log;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;

/**
 * 1件のログの出力データ：測定結果、詳細ログ、エリア品質情報と通信方式。
 */
public class CMLogData {

    /** 測定結果 */
    public CMLogResult result;
    /** 詳細ログ */
    public List<CMLogDetail> detail;
    /** データ通信の有効状態 */
    public boolean mDataEnable;
    /** 測定時のエリア品質情報 */
    public AreaQualityInfo areaQualityInfo;
    /** 通信方式 */
    public int commSystem;
}
