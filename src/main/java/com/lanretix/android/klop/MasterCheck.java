/*
 * Result holder whose new master starts as an empty string and whose old-master list starts empty,
 * not null.
 */
package com.lanretix.android.klop;

import java.util.ArrayList;
import java.util.List;

/**
 * Master判定（IfUtil.checkMaster）の結果：新Masterのパッケージ名と旧Masterの一覧
 */
public class MasterCheck {
    String mNewMaster = "";
    List<String> mOldMaster = new ArrayList<>();
}
