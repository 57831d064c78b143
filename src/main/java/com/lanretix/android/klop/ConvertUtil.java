/*
 * Static helpers that convert values to text and back. They cover fixed-decimal number text, Java
 * serialization to and from bytes, lowercase hex, comma- and tab-joined lists, colon-separated
 * key/value lines, and timestamps in the shared date pattern. The methods keep no state apart from
 * the shared format objects. Several pairs read back what the other writes: hexDump with
 * hexStrToBytes, listToString with stringToList, MapToString with StringToMap, and objectToBytes
 * with bytesToObject.
 */
package com.lanretix.android.klop;

import android.location.Location;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 変換ユーティリティ
 */
public class ConvertUtil {
	private static final String TAG = "ConvertUtil";

	// datetimeフォーマット
	static final SimpleDateFormat fDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
	// timeフォーマット
	static final SimpleDateFormat fTime = new SimpleDateFormat("HH:mm:ss", Locale.JAPAN);

	// 小数点設定
	private static final DecimalFormatSymbols sSymbols = new DecimalFormatSymbols(Locale.JAPAN);

	/**
	 * 緯度経度フォーマット
	 * @param value 緯度経度
	 * @return フォーマット後文字列
	 */
	static String formatLatLng(final double value) {
		// The pattern gives at least one integer digit, exactly eight fraction digits and no
		// grouping, so 35.6812 becomes "35.68120000".
		final String pattern = "#0.00000000";
		final DecimalFormat fLatlng = new DecimalFormat(pattern, sSymbols);
		return fLatlng.format(value).replace(',', '.');
	}

	/**
	 * 汎用フォーマット
	 * @param value 値
	 * @return フォーマット後文字列
	 */
	static String formatValue(final double value) {
		// Two fraction digits with DecimalFormat's default half-even rounding: 2.5 gives "2.50"
		// and 0.125 gives "0.12".
		final String pattern = "#0.00";
		final DecimalFormat fValue = new DecimalFormat(pattern, sSymbols);
		return fValue.format(value).replace(',', '.');
	}

	/**
	 * オブジェクトをシリアライズしてbyte配列に変換する
	 * @param obj オブジェクト
	 * @return byte配列
	 */
	static byte[] objectToBytes(final Object obj) throws IOException {
		Log.v(TAG, "objectToBytes()");
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final ObjectOutput output;

		output = new ObjectOutputStream(baos);
		// obj and every object it reaches must be Serializable, or writeObject throws
		// NotSerializableException.
		output.writeObject(obj);
		final byte[] bytes = baos.toByteArray();
		output.close();
		baos.close();

		return bytes;
	}

	/**
	 * byte配列をオブジェクトに変換する
	 * @param bytes byte配列
	 * @return Object オブジェクト
	 */
	static Object bytesToObject(final byte[] bytes) throws OptionalDataException, StreamCorruptedException, ClassNotFoundException, IOException {
		Log.v(TAG, "bytesToObject()");
		if (bytes == null) {
			Log.d(TAG, "bytesToObject() bytes = null");
			return null;
		}

		// A class that is not loadable raises ClassNotFoundException, and malformed bytes raise
		// StreamCorruptedException or another IOException.
		return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

	/**
	 * byte配列の文字列化。
	 * ハッシュ用
	 * @param bytes byte配列
	 * @return 文字列
	 */
	static String hexDump(final byte[] bytes) {
		Log.v(TAG, "hexDump()");

		final StringBuilder stringBuilder = new StringBuilder();
		// bytes must not be null. Each byte becomes two lowercase hex digits, with negatives
		// written as unsigned, so {10, -1} gives "0aff".
		for (final byte one : bytes) {
			stringBuilder.append(String.format("%02x", Byte.valueOf(one)));
		}
		return stringBuilder.toString();
	}

	/**
	 * 文字列をbyte配列化。
	 * ハッシュ用
	 * @param str 文字列
	 * @return byte配列
	 */
	static byte[] hexStrToBytes(final String str) {
		Log.v(TAG, "hexStrToBytes()");

		// 2で割り切れない場合はnullに
		final int len = str.length();
		// An odd length can't form whole bytes, so null is returned instead of an array.
		if (len % 2 != 0) {
			return null;
		}

		final byte[] bytes = new byte[len/2];

		for (int ii = 0; ii < bytes.length; ii++) {
			// Each pair of characters is parsed in base 16 and narrowed to a byte, so "0aff"
			// yields {10, -1}. A non-hex pair throws NumberFormatException.
			bytes[ii] = (byte) Integer.parseInt(str.substring(ii*2, (ii+1)*2), 16);
		}

		return bytes;
	}

	/**
	 * List(java.util.ArrayList)をCSVに変換する
	 * @param list StringのList
	 */
	static String listToCsv(final List<String> list) {
		Log.v(TAG, "listToCsv() list=" + list);

		// 要素をカンマで連結する
		return TextUtils.join(",", list);
	}

	/**
	 * CSVをList(java.util.List)に変換する
	 * @param csv CSV文字列
	 */
	static List<String> csvToList(final String csv) {
		Log.v(TAG, "csvToList()");

		// split drops trailing empty fields, so "a,b,," gives [a, b]. The list is fixed-size, so
		// add or remove throws UnsupportedOperationException.
		return Arrays.asList(csv.split(","));
	}

	/**
	 * List(java.util.ArrayList)をString("a\tb\tc")に変換する
	 * @param list StringのList
	 */
	static String listToString(final Collection<String> list) {
		// Both null and an empty collection give null, not an empty string; stringToList turns
		// null back into an empty list.
		if (list == null || list.size() == 0) {
			return null;
		}

		final StringBuffer buffer = new StringBuffer();

		for (final String one : list) {
			// A tab goes before every element and the leading one is cut off, so [a, b] builds
			// "\ta\tb" and returns "a\tb".
			buffer.append("\t");
			buffer.append(one);
		}
		Log.v(TAG, "listToString() return=" + buffer.substring(1));

		return buffer.substring(1);
	}

	/**
	 * String("a\tb\tc")をList(java.util.ArrayList)に変換する
	 * @param str タブ区切り文字列
	 */
	static ArrayList<String> stringToList(final String str) {
		final ArrayList<String> list = new ArrayList<String>();

		if (str == null) {
			return list;
		}

		// The elements are copied into an ArrayList so the result can grow, unlike the list from
		// csvToList.
		list.addAll(Arrays.asList(str.split("\t")));
		return list;
	}

	/**
	 * StringをMapに変換する
	 * @param str 文字列
	 */
	static Map<String, String> StringToMap(final String str) {
		Log.v(TAG, "StringToMap()");

		final BufferedReader br = new BufferedReader(new StringReader(str));
		final Map<String, String> map = new HashMap<String, String>();

		String line;
        try {
        	while ((line = br.readLine()) != null) {
        		// Only the first colon separates key from value, so "a:1:2" gives key "a" and
        		// value "1:2". A later duplicate key replaces the earlier value.
        		final int sep = line.indexOf(":");

        		// A line without a colon ends parsing at once. The map keeps the pairs read before
        		// it, and later lines are ignored.
        		if (sep == -1) {
        			Log.v(TAG, "変換失敗");
        			br.close();
        			return map;
        		}

				final String key = line.substring(0, sep);
        		final String value = line.substring(sep+1);

        		map.put(key, value);
        	}
        	br.close();
		} catch (final IOException e) {
			Log.v(TAG, "変換失敗");
		}

		return map;
	}

	/**
	 * Map(java.util.Map)をStringに変換する
	 * @param map Map
	 */
	static String MapToString(final Map<String, String> map) {
		Log.v(TAG, "MapToString()");

		final StringWriter sw = new StringWriter();
		MapToWriter(map, sw);
		return sw.getBuffer().toString();
    }

	/**
	 * Map(java.util.Map)をWriterに変換する
	 * @param map Map
	 */
	static void MapToWriter(final Map<String, String> map, final Writer writer) {
		Log.v(TAG, "MapToWriter()");

		final BufferedWriter bw;
		if (writer instanceof BufferedWriter) {
			bw = (BufferedWriter)writer;
		} else {
			bw = new BufferedWriter(writer);
		}
    	Iterator<?> iterator;
        try {
            // newLine runs as the loop update, so every entry, the last one included, ends with a
            // line separator. An empty map writes nothing.
            for (iterator = map.keySet().iterator(); iterator.hasNext(); bw.newLine()) {
                final Object key = iterator.next();
                final Object value = map.get(key);
                // Concatenation writes a null value as the text "null", which StringToMap reads
                // back as that string. A key containing a colon is split at that colon when read
                // back.
                bw.write(key + ":" + value);
            }

            bw.flush();
            // Closing bw also closes the caller's writer, so the caller can't write to it after
            // this call.
            bw.close();
		} catch (final IOException e) {
			Log.v(TAG, "変換失敗");
		}
    }

    // ミリ秒時刻を指定のフォーマットに変換する
	static String getTime(final long time) {
		// Formats milliseconds since the epoch in the default time zone with fDate's "yyyy/MM/dd
		// HH:mm:ss" pattern.
		return fDate.format(new Date(time));
	}

	// android.location.Locationを指定のフォーマットに変換する
	static String getTime(final Location location) {
		return fDate.format(new Date(location.getTime()));
	}

	// 現在時間を指定のフォーマットに変換する
	static String getTime() {
		return fDate.format(new Date(System.currentTimeMillis()));
	}
}
