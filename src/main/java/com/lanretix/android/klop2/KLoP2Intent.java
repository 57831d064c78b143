package com.lanretix.android.klop2;

/**
 * KLoP2Manager.requestAction()で各モジュールへ渡す要求
 */
public class KLoP2Intent {
}
