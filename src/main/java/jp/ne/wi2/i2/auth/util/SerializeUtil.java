/*
 * Turns a Serializable into Java serialization bytes encoded as Base64, and back again. Either
 * direction returns null instead of throwing when it fails, and so does a restored object that is
 * not of the expected type.
 */
package jp.ne.wi2.i2.auth.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * オブジェクトとBase64文字列(Javaシリアライズ形式)の相互変換.
 */
public final class SerializeUtil {

	private SerializeUtil() {
	}

	/**
	 * @param object 変換するオブジェクト
	 * @return Base64文字列。変換できない場合はnull
	 */
	public static String serialize(Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			return null;
		}
		// The bytes are read only after the try has closed the object stream, because closing
		// flushes its buffered data into them.
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * @param base64 serializeの結果
	 * @param type 期待する型
	 * @return 復元したオブジェクト。復元できない場合や型が異なる場合はnull
	 */
	public static <T> T deSerialize(String base64, Class<T> type) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
			Object object = in.readObject();
			// A null read back fails isInstance, so it also gives null.
			return type.isInstance(object) ? type.cast(object) : null;
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			return null;
		}
	}
}
