/*
 * Loads settings from an XML file into a static map keyed by the Key enum and answers boolean
 * lookups from that map. The map starts empty, so getBoolean returns false until readConfigFile
 * succeeds. Only tags whose names match a Key constant are kept, using the text right after the
 * start tag as the value.
 */
package com.lanretix.android.klop;

import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * KLoPアプリの設定ファイルを扱うクラス
 *
 */
class KlopConfig {
	/** ログタグ */
	private static final String TAG = "KlopConfig";

	/**
	 * ファイルパス(prod)
	 */
	static final String KLOP_CONFIG_PATH = "/system/etc/kddi_klop_config.xml";

	/**
	 * ファイルパス(debug)
	 */
	static final String KLOP_CONFIG_DEBUG_PATH
    		= Log.DIR + "kddi_klop_config.xml";

	/** 設定ファイルから読み出した内容を格納する */
	private static HashMap<Key, String> mMap = new HashMap<Key, String>();

	/**
	 * 設定Key値一覧
	 */
	static enum Key {
		/** PH1が選択されているか */
		IS_PH1_POSITIONING("IS_PH1_POSITIONING");

		/** キーの文字列 */
		private String mKey = null;

		/**
		 * 引数でkey名を指定可能なコンストラクタ
		 *
		 * @param key keyに対応する設定ファイル内のタグ名
		 */
		Key(String key) {
			Log.v(TAG, "Key = " + key);
			mKey = key;
		}
		/**
		 * keyから文字列を取得する
		 *
		 * @return 文字列
		 */
		public String getKey()  {
			Log.v(TAG, "getKey()");
			return mKey;
		}

	    /**
	     * 文字列からEnumオブジェクトを検索して返す。<br>
	     *
	     * @param key 文字列
	     * <br>
	     * @return 一致した場合、Key
	     *         見つからない場合、null
	     */
		public static Key createEnum(final String key)  {
			Log.v(TAG, "createEnum() Key=" + key);
			// Scans every constant in turn; an unknown tag name gives null, which the parser
			// treats as a tag to ignore.
			for (Key value : values()) {
		        if (value.getKey().equals(key)) {
		        	Log.v(TAG, "createEnum() ret=" + value);
		            return value;
		        }
			}
			Log.v(TAG, "createEnum() ret=null");
			return null;
        }

	};

	/** コンストラクタ private */
	private KlopConfig() {
		Log.v(TAG, "KlopConfig()");
	}

	/**
	 * prod環境のファイルから設定を読み込む。
	 *
	 * @return true：読み出しに成功<br>
	 *         false：読み出しに失敗
	 */
	static boolean readConfigFile() {
		return readConfigFile(KLOP_CONFIG_PATH);
	}

	/**
	 * 指定のパスにあるファイルから設定を読み込む。
	 * 
	 * @return true：読み出しに成功<br>
	 *         false：読み出しに失敗
	 */
	private static boolean readConfigFile(final String configFilePath) {
		Log.v(TAG,  "readConfigFile() start:" + configFilePath);
		boolean iSSuccess = false;
		FileReader fileReader = null;
		// Parsed values go into a local map that replaces mMap only after the whole document has
		// been read, so an error partway through leaves the earlier settings in place.
		HashMap<Key, String> tmpMap = new HashMap<Key, String>();

		try {
			fileReader = new FileReader(configFilePath);
			XmlPullParser xmlData;
			xmlData = Xml.newPullParser();
			xmlData.setInput(fileReader);
			int eventType = xmlData.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG :// タグの開始
					Key key = Key.createEnum(xmlData.getName());
	                // The event after a start tag is read here. For
	                // <IS_PH1_POSITIONING>true</IS_PH1_POSITIONING> it is TEXT "true", which is
	                // stored; a repeated tag overwrites the earlier value.
	                eventType = xmlData.next();
	                if (eventType == XmlPullParser.TEXT && key != null) {// 次が文字列
                		Log.d(TAG, "Get config value : tag name = "
                    		 + key.getKey() + ", value = " + xmlData.getText());
                		tmpMap.put(key, xmlData.getText());
	                }
	                // When the next event is not text, such as a nested start tag, continue skips
	                // the next() below so the switch handles that event instead of losing it.
	                if (eventType != XmlPullParser.TEXT) {
	                	continue;
	                }
					break;
				default:
					break;
				}
				eventType = xmlData.next();
			}
			// 全て読み込みに成功したらmMapに記録
			mMap = tmpMap;

			iSSuccess = true;
		} catch (FileNotFoundException e) {
			Log.e(TAG , "設定ファイルが存在しないのでPH2ロジックで測位をする機種");
		} catch (IOException e) {
			Log.e(TAG , "設定ファイルの読み込みに失敗したのでPH2ロジックで測位を"
					+ "する機種とする");
		} catch (XmlPullParserException e) {
			Log.e(TAG , "設定ファイルの読み込みに失敗したのでPH2ロジックで測位を"
					+ "する機種とする");
		} finally {
			// ファイル閉じ
			if(fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					Log.e(TAG, e);
				}
			}
		}

		Log.v(TAG, "readConfigFile() finish");
		return iSSuccess;
	}

	/**
	 * bool値を取得する。
	 *
	 * @param key 設定KEY
	 *
	 * @return 設定値が"true"の場合true、それ以外（未設定を含む）の場合false
	 */
	static boolean getBoolean(final Key key) {
		Log.v(TAG, "getBoolean() Key=" + key);
		boolean ret = false;
		String value = mMap.get(key);
		if(value != null) {
			// The comparison is exact and case-sensitive, so "True", or "true" with surrounding
			// whitespace, gives false.
			ret = value.equals("true");
		}

		Log.v(TAG, "getBoolean() ret=" + ret);
		return ret;
	}
}
