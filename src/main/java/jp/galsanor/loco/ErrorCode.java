/*
 * Fixed catalogue of the library's error conditions, each pairing a numeric code with an English
 * message. The leading digit groups the codes by area: 1 for API keys, 2 for device hardware and
 * location, 3 for network and JSON parsing, 4 for log generation and log settings, 5 for MQTT, 6
 * for the local database and 7 for HTTPS sending, with 90000 as the catch-all. describe() joins
 * the code and message into one line of text.
 */
package jp.galsanor.loco;

public enum ErrorCode {
	/**
	 * Problems with the API key are in the 10000 range.
	 */
	BCLERROR_APIKEYNOTFOUND(10001, "API key isn\u2019t specified."),
	BCLERROE_INVALIDAPIKEY(10002, "Invalid API key."),
	/**
	 * Codes in the 20000 range cover whether Bluetooth, GPS and location services are available
	 * and enabled on the device.
	 */
	BCLERROR_BLUETHOOTHENABLE(20001, "Bluetooth hasn\u2019t been enabled."),
	BCLERROR_BLUETHOOTHSUPPORT(20002, "Bluetooth isn\u2019t supported on your device."),
	BCLERROR_GPSENABLE(20004, "GPS hasn't been enabled."),
	BCLERROR_GPSSUPPORT(20005, "GPS isn't supported on your device."),
	BCLERROR_GPSSTARTUP(20006, "GPS startup failed"),
	BCLERROR_LOCATIONINFO(20007, "Location service can not be used."),
	/**
	 * Codes in the 30000 range cover connectivity, server replies and JSON parsing, with 30005 to
	 * 30010 naming the key whose parse failed.
	 */
	BCLERROR_OFFLINE(30001, "Your device is offline."),
	BCLERROR_COMMUNICATION(30002, "Unable to connect to the server."),
	BCLERROR_APISERVER(30003, "API server error."),
	BCLERROR_JSONPARSE(30004, "Failed to parse JSON."),
	BCLERROR_JSONPARSEACTION(30005, "JSON parsing of the action key failed."),
	BCLERROR_JSONPARSEDATA(30006, "JSON parsing of Data key failed."),
	BCLERROR_JSONPARSELOCALE(30007, "JSON parse of Locales key failed."),
	BCLERROR_JSONPARSECLUSTER(30008, "JSON parsing of Clusters key failed."),
	BCLERROR_JSONPARSEREGION(30009, "JSON parsing of Regions key failed."),
	BCLERROR_JSONPARSEBEACON(30010, "JSON parsing of Beacons key failed."),
	/**
	 * Codes 40001 to 40005 report that a log entry of the named kind could not be built.
	 */
	BCLERROR_GENERATEBEACONLOG(40001, "BeaconLog generation failed"),
	BCLERROR_GENERATEEVENTLOG(40002, "EventLog generation failed"),
	BCLERROR_GENERATEBATTERYLOG(40003, "BatteryLog generation failed"),
	BCLERROR_GENERATEDEVICELOG(40004, "DeviceLog generation failed"),
	BCLERROR_GENERATEREGIONLOG(40005, "RegionLog generation failed"),
	/**
	 * The interval and buffer-size codes state their accepted ranges only in the message text, 1
	 * through 3600 and 1000 through 100000; the enum itself checks nothing.
	 */
	BCLERROR_BEACONLOGINTERVAL(40006, "BeaconLog transmission interval must be 1 through 3600."),
	BCLERROR_EVENTLOGINTERVAL(40007, "EventLog transmission interval must be 1 through 3600."),
	BCLERROR_BATTERYLOGINTERVAL(40008, "BatteryLog transmission interval must be 1 through 3600."),
	BCLERROR_REGIONLOGINTERVAL(40009, "RegionLog transmission interval must be 1 through 3600."),
	BCLERROR_BEACONLOGSIZE(40010, "BeaconLog buffer size must be 1000 through 100000."),
	BCLERROR_EVENTLOGSIZE(40011, "EventLog buffer size must be 1000 through 100000."),
	BCLERROR_BATTERYLOGSIZE(40012, "BatteryLog buffer size must be 1000 through 100000."),
	BCLERROR_REGIONLOGSIZE(40013, "RegionLog buffer size must be 1000 through 100000."),
	/**
	 * Event log keys and values are each limited to 255 characters.
	 */
	BCLERROR_EVENTLOGKEYSIZE(40014, "EventLog Key must be not greater than 255 characters."),
	BCLERROR_EVENTLOGVALUESIZE(40015, "EventLog Value must be not greater than 255 characters."),
	/**
	 * Device log settings use 40016 and 40017, after the event log codes, with the same ranges as
	 * the other log kinds.
	 */
	BCLERROR_DEVICELOGINTERVAL(40016, "DeviceLog transmission interval must be 1 through 3600."),
	BCLERROR_DEVICELOGSIZE(40017, "DeviceLog buffer size must be 1000 through 100000."),
	/**
	 * Codes in the 50000 range cover MQTT; 50004 to 50008 match the HTTPS send codes 70004 to
	 * 70008 for the same five log kinds.
	 */
	BCLERROR_MQTTEXCEPTION(50000, "MQTT Error."),
	BCLERROR_MQTTCERTIFICATE(50002, "MQTT certification failed."),
	BCLERROR_MQTTBROKER(50003, "MQTT connection failed."),
	BCLERROR_MQTTSENDBEACONLOG(50004, "MQTT transmission failed. (beacon log)"),
	BCLERROR_MQTTSENDEVENTLOG(50005, "MQTT transmission failed. (event log)"),
	BCLERROR_MQTTSENDBATTERYLOG(50006, "MQTT transmission failed. (battery log)"),
	BCLERROR_MQTTSENDDEVICELOG(50007, "MQTT transmission failed. (device log)"),
	BCLERROR_MQTTSENDREGIONLOG(50008, "MQTT transmission failed. (region log)"),
	/**
	 * Codes in the 60000 range cover the local database, including writes per table,
	 * initialisation, migration and file cleanup.
	 */
	BCLERROR_DATABASE(60000, "Database error."),
	BCLERROR_SETCLUSTERFAILED(60001, "Database operation failed. (clusters)"),
	BCLERROR_SETBEACONFAILED(60002, "Database operation failed. (beacons)"),
	BCLERROR_SETACTIONFAILED(60003, "Database operation failed. (actions)"),
	BCLERROR_SETREGIONFAILED(60004, "Database operation failed. (regions)"),
	BCLERROR_SETLOCALEFAILED(60005, "Database operation failed. (locales)"),
	BCLERROR_SETLOCOPARAMFAILED(60006, "Database operation failed. (loco params)"),
	BCLERROR_INITIALIZEFAILED(60007, "Database initialize failed."),
	BCLERROR_MIGRATIONFAILED(60008, "Database migration failed."),
	BCLERROR_DELETEDBFILEFAILED(60009, "Failed to delete old database-related files."),
	BCLERROR_HTTPSENDBEACONLOG(70004, "HTTPS transmission failed. (beacon log)"),
	BCLERROR_HTTPSENDEVENTLOG(70005, "HTTPS transmission failed. (event log)"),
	BCLERROR_HTTPSENDBATTERYLOG(70006, "HTTPS transmission failed. (battery log)"),
	BCLERROR_HTTPSENDDEVICELOG(70007, "HTTPS transmission failed. (device log)"),
	BCLERROR_HTTPSENDREGIONLOG(70008, "HTTPS transmission failed. (region log)"),
	/**
	 * Catch-all code, also used when starting ranging throws a RemoteException.
	 */
	BCLERROR_UNKNOWN(90000, "Unknown error.");

	/**
	 * Numeric code, distinct for every constant and independent of the ordinal.
	 */
	public final int code;
	public final String message;

	private ErrorCode(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * For example, BCLERROR_OFFLINE gives "30001 Your device is offline."
	 */
	public final String describe() {
		return code + " " + message;
	}
}
