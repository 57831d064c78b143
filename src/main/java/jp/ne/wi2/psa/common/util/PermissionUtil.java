/*
 * Wraps ActivityCompat.checkSelfPermission for location, phone, Bluetooth and notification
 * permissions, each check returning true only when the permission is granted. The Bluetooth and
 * notification checks also return false on Android versions before those permissions exist, so
 * callers get a plain boolean without their own version test.
 */
package jp.ne.wi2.psa.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * パーミッション関連
 *
 */
public class PermissionUtil {
	/**
	 * The four request codes declared here all differ from one another, so none can be mistaken
	 * for another when compared.
	 */
	public static final int REQUEST_CODE_PERMISSION_FINE_LOCATION = 1;
	public static final int REQUEST_CODE_BLE_DETECTION_PERMISSION = 1001;
	public static final int REQUEST_CODE_POST_NOTIFICATIONS_PERMISSION = 4;

	public static final int REQUEST_CODE_PHONE_READ_PHONE_PERMISSION = 3;

	private PermissionUtil() {
	}

	/**
	 * 測位時 (Fine Location) のパーミッション確認
	 * @return true 有効 false 無効
	 */
	public static boolean checkLocationPermissions(Context context) {
		int permission_access_fine	 = ActivityCompat.checkSelfPermission(context
				, Manifest.permission.ACCESS_FINE_LOCATION);
		return permission_access_fine == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Coarse Location のパーミッション確認
	 */
	public static boolean checkCoarseLocationPermissions(Context context) {
		int permission_access_coarse	 = ActivityCompat.checkSelfPermission(context
				, Manifest.permission.ACCESS_COARSE_LOCATION);
		return permission_access_coarse == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * バックグラウンドでの位置情報制限
	 * @return true 有効 false 無効
	 */
	public static boolean checkBackgroundLocationPermissions(Context context) {
		int permission_access_background_location = ActivityCompat.checkSelfPermission(context
				, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		return permission_access_background_location == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkPhoneStatePermissions(Context context) {
		int permission_read_phone_state = ActivityCompat.checkSelfPermission(context
				, Manifest.permission.READ_PHONE_STATE);

		return permission_read_phone_state == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean checkPhoneNumbersPermissions(Context context) {
		int permission_read_phone_numbers = ActivityCompat.checkSelfPermission(context
				, Manifest.permission.READ_PHONE_NUMBERS);

		return permission_read_phone_numbers == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Android12におけるBT/WiFi検出のためのパーミッションチェック
	 */
	public static boolean checkBleDetectionPermissions(Context context) {
		// Below Android 12 (API 31) this is always false, even though those Bluetooth runtime
		// permissions do not apply there; callers that treat older versions differently must test
		// the version themselves.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return false;
		}

		// Both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted; one alone gives false.
		return (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
				Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * 位置情報精度判定 (Fine Location の許可有無)
	 *
	 */
	public static boolean isAccuracyLocation(Context context) {
		// Precise accuracy is judged by Fine Location alone; Coarse Location granted by itself
		// gives false here.
		return checkLocationPermissions(context);
	}

	// Android 13以上
	public static boolean checkPostNotificationsPermissions(Context context) {
		// The && short-circuits, so before API 33 the POST_NOTIFICATIONS check is never made and
		// false is returned.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
	}
}
