/*
 * Loads, validates and stores the app's catalog settings file, whose name depends on the platform
 * SDK level. loadCatalogFile first records the app package name in a shared static field, reads
 * the stored file under a lock shared with saveCatalogFile, and then parses the same bytes twice.
 * A DOM/XPath pass fills lists and maps, and a pull-parser pass collects flat type/value params
 * inside the element named after the package. updateParameters then range-checks those params into
 * a CatalogParameter and reports each outcome through a DebugIntent broadcast code. The helpers
 * around them track the file's modification time and the last download day in shared preferences.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static-only helper; every parse depends on mPackageName, which only loadCatalogFile sets, so
 * parseCatalogData and parse must run after it within the same load.
 */
public class CatalogUtils {

    /** クラス名 */
    private static final String TAG = "CatalogUtils";
    /** パッケージ名 */
    private static String mPackageName = "";

    /** カタログファイル排他制御用オブジェクト */
    private static final Object CATALOG_FILE_LOCK_OBJECT = new Object();

    /**
     *  カタログファイル名取得
     *
     *  @return カタログファイル名
     */
    public static String getCatalogName() {
        // The SDK level makes each platform release use its own file; for example, SDK_INT 33
        // gives "55_default_33.xml".
        final String fileName =
                "55_default_"
                        + Build.VERSION.SDK_INT
                        + ".xml";
        Log.d(TAG, "getCatalogName(): " + fileName);
        return fileName;
    }

    /**
     *  カタログファイル保存時間取得
     *
     *  @param context Context
     *  @return カタログファイル保存時間
     */
    private static long getCatalogSaveTime(Context context) {
        // The path is rebuilt the same way as in loadCatalogFile, so all these helpers look at the
        // one file that loading reads.
        final File file = new File(
                FileUtils.getLocalCatalogDir(context) + "/" + getCatalogName());
        // File.lastModified returns 0 when the file does not exist, and existCatalog relies on
        // that 0.
        final long lastModified = file.lastModified();
        Log.d(TAG, "getCatalogSaveTime(): " + lastModified);
        return lastModified;
    }

    /**
     *  カタログファイル保存日時取得
     *
     *  @param context Context
     *  @return カタログファイル保存日時（yyMMddフォーマット）
     */
    private static String getCatalogDate(Context context) {
        final File file = new File(
                FileUtils.getLocalCatalogDir(context) + "/" + getCatalogName());
        // The yyMMdd text is built from the same modification time as getCatalogSaveTime, using
        // the device's default time zone.
        final Date date = new Date(file.lastModified());
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.JAPAN);
        final String format = simpleDateFormat.format(date);
        Log.d(TAG, "getCatalogDate(): " + format);
        return format;
    }

    /**
     * カタログ存在確認
     *
     *         true:カタログあり false:カタログなし
     */
    public static boolean existCatalog(Context context) {
        // カタログファイル保存時間が0か否か
        final boolean retValue;
        // A nonzero modification time is taken as proof that the catalog file is present on disk.
        if (getCatalogSaveTime(context) != 0) {
            retValue = true;
        } else {
            retValue = false;
        }
        Log.d(TAG, "existCatalog(): " + retValue);
        return retValue;
    }

    /**
     * カタログファイル保存時間を保存
     *
     */
    public static void setCatalogSaveTime(Context context) {
        // カタログファイル保存時間を保存
        final String saveTime = String.valueOf(getCatalogSaveTime(context));
        // The modification time, as a decimal string, is stored as the catalog version so that
        // equalsCatalogSaveTime can later tell whether the file was replaced.
        SharedPreferencesUtils.setCatalogVersion(context, saveTime);
        Log.d(TAG, "setCatalogSaveTime(): "+ saveTime);
    }

    /**
     * カタログファイル保存時間比較
     *
     *        true:同じ保存時間 false:異なる保存時間
     */
    public static boolean equalsCatalogSaveTime(Context context) {
        Log.d(TAG, "equalsCatalogSaveTime()");
        // 保存しているカタログファイルの保存時間を取得
        final String prefSaveTime = SharedPreferencesUtils.getCatalogVersion(context);
        // The current file time is turned into text the same way as in setCatalogSaveTime, so an
        // unchanged file compares equal as a string. A missing file gives "0".
        final String fileSaveTime = String.valueOf(getCatalogSaveTime(context));
        // カタログのバージョンと一致しているか比較
        Log.d(TAG, "equalsCatalogSaveTime(): prefSaveTime:" + prefSaveTime + " fileSaveTime:" + fileSaveTime);
        // The stored value is dereferenced directly, so this relies on getCatalogVersion returning
        // a non-null string.
        return prefSaveTime.equals(fileSaveTime);
    }

    /**
     * 外部定義ファイルダウンロード終了契機処理
     *
     * 
     */
    public static void catalogFileSaveError(Context context) {
        // Runs when saving a downloaded catalog fails: it stops the service, resets the
        // catalog-error preferences, then cancels the reboot alarm, in that order.
        Log.d(TAG, "catalogFileSaveError(): 外部定義ファイルダウンロード終了契機 - 保存エラー");
        // サービスの動作終了
        MgrService.initializeDataAndStopService(context);
        // カタログエラー時のSharedPreferencesを初期化
        SharedPreferencesUtils.clearPreferenceCatalogError(context);
        // 再起動アラーム解除
        AlarmRebootChecker.cancelRebootAlarm(context);
        Log.d(TAG, "catalogFileSaveError(): OK");
    }

    /**
     *  カタログダウンロード日取得
     *
     *  @param context  Context
     *  @return 当日ダウンロードチェック結果 true：当日ダウンロード済み false：当日未ダウンロード
     */
    public static boolean checkTodayDownloadDate(Context context) {
        // The stored download time and the current time are each reduced to the start of their
        // day. Equal day starts mean a download already happened today, whatever the hour.
        final long catalogDownloadDate = SharedPreferencesUtils.getCatalogDownloadDate(context);
        final long currentTimeMillis = System.currentTimeMillis();
        final boolean result =
                TimeUtils.getDayStartTime(catalogDownloadDate) == TimeUtils.getDayStartTime(currentTimeMillis);
        Log.d(TAG, "checkTodayDownloadDate(): " + result);
        return result;
    }

    /**
     * Reads the list-type settings from the catalog with XPath. Paths are written with the
     * placeholder "パッケージ名", which is replaced by the package name, so the app's element must be
     * named after its own package. Any element without the expected attribute causes a null
     * dereference, which propagates as an exception.
     */
    private static CatalogParameter parseCatalogData(Context context, byte[] catalogFileData)
            throws Exception {
        Log.d(TAG, "parseCatalogData()");

        // The object is created fresh on each call. loadCatalogFile later fills its scalar fields
        // through updateParameters.
        CatalogParameter parameter = new CatalogParameter();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        // The caller's byte array is parsed as a whole DOM document. The stream only wraps memory,
        // so closing it releases nothing external.
        try(ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(catalogFileData)) {

            Document document = builder.parse(byteArrayInputStream);
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            // Model blacklist entries are optional: no matches give an empty array and no error.
            String pathLogCheckerModelBlacklist =
                    "/checker_android_cfg/パッケージ名/enable/model_blacklist/model";
            NodeList nodeListLogCheckerModelBlacklist = (NodeList) xPath.evaluate(
                    pathLogCheckerModelBlacklist.replace("パッケージ名", mPackageName), document,
                    XPathConstants.NODESET);
            // The array is sized to the node count so that index i lines up with item(i).
            parameter.paramModelBlacklist = new String[nodeListLogCheckerModelBlacklist.getLength()];
            for(int i = 0 ; i < nodeListLogCheckerModelBlacklist.getLength() ; i++) {
                Node node = nodeListLogCheckerModelBlacklist.item(i);
                NamedNodeMap namedNodeMap = node.getAttributes();
                parameter.paramModelBlacklist[i] =
                        namedNodeMap.getNamedItem("value").getNodeValue();
                Log.d(TAG, "parseCatalogData(): paramModelBlacklist[i]=" + parameter.paramModelBlacklist[i]);
            }

            // Priority entries map a package name (the value attribute) to an integer priority. A
            // repeated package name overwrites the earlier entry in the HashMap.
            String pathCheisPriorityPackageName =
                    "/checker_android_cfg/パッケージ名/cheis/priority/package_name";
            NodeList nodeListCheisPriorityPackageName = (NodeList) xPath.evaluate(
                    pathCheisPriorityPackageName.replace("パッケージ名", mPackageName),
                    document, XPathConstants.NODESET);
            parameter.paramCheisPriority = new HashMap<>();
            for(int i = 0 ; i < nodeListCheisPriorityPackageName.getLength() ; i++) {
                Node node = nodeListCheisPriorityPackageName.item(i);
                NamedNodeMap namedNodeMap = node.getAttributes();
                final String packageName =
                        namedNodeMap.getNamedItem("value").getNodeValue();
                // A non-numeric priority throws NumberFormatException out of this method, and no
                // debug broadcast is sent for it.
                final int priority = Integer.parseInt(
                        namedNodeMap.getNamedItem("priority").getNodeValue());
                // Only 1 to 999 inclusive is accepted; for example, priority 0 or 1000 sends
                // broadcast code 1 with the path template and aborts the whole load.
                if(priority < 1 || 999 < priority) {
                    DebugIntent
                            .sendCatalogLoadBroadcast(context, 1, pathCheisPriorityPackageName);
                    Log.e(TAG, "parseCatalogData(): priority = " + priority);
                    throw new Exception("Cheis priority is out of range.");
                }
                Log.d(TAG, "parseCatalogData(): nodeListCheisPriorityPackageName[i] value=" + packageName);
                Log.d(TAG, "parseCatalogData(): nodeListCheisPriorityPackageName[i] priority=" + priority);
                parameter.paramCheisPriority.put(packageName, priority);
            }

            // At least one APN must be listed; unlike the blacklist, an empty result is treated as
            // an error.
            String pathApnWhitelist =
                    "/checker_android_cfg/パッケージ名/common/apn_whitelist/apn";
            NodeList nodeListApnWhitelist = (NodeList) xPath.evaluate(
                    pathApnWhitelist.replace("パッケージ名", mPackageName), document,
                    XPathConstants.NODESET);
            // Code 1 is broadcast here too, with the unsubstituted path template as the parameter
            // name, before the load is aborted.
            if(nodeListApnWhitelist.getLength() == 0) {
                DebugIntent.sendCatalogLoadBroadcast(context, 1, pathApnWhitelist);
                Log.e(TAG, "parseCatalogData(): no whitelist");
                throw new Exception("APN whitelist is mandatory.");
            }
            parameter.paramApnWhitelist = new String[nodeListApnWhitelist.getLength()];
            for(int i = 0 ; i < nodeListApnWhitelist.getLength() ; i++) {
                Node node = nodeListApnWhitelist.item(i);
                NamedNodeMap namedNodeMap = node.getAttributes();
                parameter.paramApnWhitelist[i] =
                        namedNodeMap.getNamedItem("value").getNodeValue();
                Log.d(TAG, "parseCatalogData(): paramApnWhitelist[i]=" + parameter.paramApnWhitelist[i]);
            }

        }

        // Only the blacklist, priority map and APN whitelist are set here; the flat params come
        // from parse in a separate pass.
        return parameter;
    }

    /**
     * XMLPullParserでXMLを解析します。
     *
     * パッケージ名の重複や、ルートタグ以外の不正を検出します。
     *
     * @param parser XmlPullParserオブジェクト
     * @return 解析結果のハッシュマップ
     * @throws CatalogParseErrorException
     */
    private static HashMap<String, String> parse(XmlPullParser parser)
            throws CatalogParseErrorException, XmlPullParserException, IOException {
        // The document must start with a checker_android_cfg root. After that, only param elements
        // inside the element named after this package are collected. Elements outside it are
        // ignored except for the duplicate count.
        Log.d(TAG, "===================== parse start =====================");

        // The keys are param type attributes plus "version" from the root; a later param with the
        // same type overwrites an earlier one.
        HashMap<String, String> resultMap = new HashMap<>();

        // This flag is true while the parser is between the start and end tags of this app's
        // package element.
        boolean anotherTagFlag = false; // 自パッケージタグ内でtrue
        boolean rootTagFlag = false; // ルートタグでtrue
        // This flag is true from a param start tag until its end tag is processed, so that type
        // and value are stored only once per param.
        boolean param = false;
        // This holds the name of the latest start tag. A param is stored only if no other start
        // tag came between its start and its end.
        String tag = "";
        String type = null;
        String value = null;
        // The static field is copied once, so the whole pass compares against one name.
        final String packageName = mPackageName;
        // パッケージ名の重複チェックとして使用
        int packageCount = 0;

        // The loop advances with next() until END_DOCUMENT; text, comments and other events fall
        // through to the default case.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 開始タグの解析
                    tag = parser.getName();
                    // パッケージ名の重複チェック：最初の1個以外はエラーとする
                    if (tag.equals(packageName)) {
                        // The count covers start tags named after the package at any depth. For
                        // example, a second such element anywhere fails the whole parse.
                        packageCount++;
                        if (packageCount >= 2) {
                            throw new CatalogParseErrorException("PackgeName duplicate.");
                        }
                    }
                    // The first start tag seen must be the root; any other first element throws
                    // "no root tag".
                    if (!rootTagFlag) { // まだルートタグ解析前の場合
                        if (tag.equals("checker_android_cfg")) { // ルートタグ
                            // Only the root's first attribute is read, and it is kept only when it
                            // is named "version". A version placed in a later attribute is missed,
                            // and updateParameters then rejects the catalog.
                            String key = parser.getAttributeName(0); // versionのみ取得
                            String val = parser.getAttributeValue(0);
                            if (key.equals("version")) {
                                resultMap.put(key, val);
                            }
                            rootTagFlag = true;
                        } else {
                            throw new CatalogParseErrorException("no root tag"); // ルートタグじゃない場合例外
                        }
                    } else if (!anotherTagFlag) {
                        // Tags before the package element opens are skipped without being
                        // recorded.
                        if (tag.equals(packageName)) { // 自パッケージ名のタグ
                            anotherTagFlag = true;
                        }
                    } else { // パッケージ階層内の解析
                        if (tag.equals("param")) { // paramタグを解析
                            param = true;
                            // Type and value are reset per param so that a param lacking one
                            // attribute cannot inherit it from the previous param.
                            type = null;
                            value = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String key = parser.getAttributeName(i);
                                String val = parser.getAttributeValue(i);
                                if (key.equals("type")) {
                                    type = val;
                                } else if (key.equals("value")) {
                                    value = val;
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // 終了タグの解析
                    if (anotherTagFlag) {
                        if (param) {
                            if (tag.equals("param")) { // パラメータを保持
                                param = false;
                                // A param with an empty or missing type or value is dropped
                                // silently. For example, <param type="x"/> stores nothing.
                                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                                    resultMap.put(type, value);
                                }
                                Log.d(TAG, "parse: tag=" + tag + " type=" + type + " value=" + value);
                            }
                        }
                        // The end tag's own name is checked, rather than the tracked tag, to
                        // detect the close of the package element.
                        if (parser.getName().equals(packageName)) { // 当パッケージタグの終端
                            anotherTagFlag = false;
                        }
                        // Clearing the tag means a param end tag, once seen after a nested child's
                        // end, no longer matches "param".
                        tag = "";
                    }
                    break;
                default:
                    // Nothing to do.
                    break;
            }
        }

        Log.d(TAG, "===================== parse end =====================");
        return resultMap;
    }

    /**
     * カタログデータオブジェクト取得
     *
     *  @param context コンテキスト
     *  @return Amase設定オブジェクト
     *  @throws Exception when catalog parameters contains errors or catalog can not be loaded.
     */
    public static CatalogParameter loadCatalogFile(Context context) throws Exception {

        Log.d(TAG, "loadCatalogFile()");

        Log.d(TAG, "@@@ カタログロード開始");

        // パッケージ名の取得
        mPackageName = context.getPackageName();
        // An empty or null package name gets code 5, because every catalog path and tag match is
        // built from it.
        if(mPackageName == null || mPackageName.isEmpty()) {
            Log.d(TAG, "loadCatalogFile(): PackageNameErr: " + mPackageName);
            DebugIntent.sendCatalogLoadBroadcast(context,5,null);
            throw new Exception("PackageName error.");
        }

        // カタログファイルのパスを取得
        String filePath = FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName();

        // カタログファイルの存在チェック
        File file = new File(filePath);
        // A missing file gets code 3 and a FileNotFoundException, before any read is attempted.
        if(!file.exists()) {
            Log.d(TAG, "loadCatalogFile(): Catalog file does not exist.");
            DebugIntent.sendCatalogLoadBroadcast(context,3, null);
            throw new FileNotFoundException();
        }

        byte[] fileData;

        // The read holds the same lock as saveCatalogFile, so within this process it never
        // overlaps a save of the catalog.
        synchronized(CATALOG_FILE_LOCK_OBJECT) {
            try {
                // The exception is rethrown unchanged after broadcasting code 4, so callers still
                // see the original read failure.
                fileData = FileUtils.readKslAllBytes(context, filePath);
            }
            catch (Exception e) {
                DebugIntent.sendCatalogLoadBroadcast(context,4, null);
                throw e;
            }
        }

        Log.d(TAG, "loadCatalogFile(): Length = " + fileData.length);

        // カタログファイルを解析
        CatalogParameter parameter = parseCatalogData(context, fileData);

        // The Android pull parser is given a separate stream over the same bytes, because the DOM
        // pass has consumed its own.
        XmlPullParser parser = Xml.newPullParser();
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileData)) {
            // Closing a ByteArrayInputStream has no effect, so parse can still read the input
            // after this try block ends.
            parser.setInput(byteArrayInputStream, "UTF-8");
        }
        // Duplicate package elements or a wrong root surface here as CatalogParseErrorException.
        HashMap<String, String> catCatalogDatahMap = parse(parser);

        // 外部定義ファイル読み込み
        final String catalogDate = getCatalogDate(context);
        Log.d(TAG, "loadCatalogFile(): カタログデータ展開開始");

        // On success the parameter is marked loaded and code 0 is broadcast; otherwise the
        // catch-up below chooses an error code.
        if(updateParameters(catCatalogDatahMap, parameter) && !catalogDate.equals("0")){
            Log.d(TAG, "loadCatalogFile(): カタログデータ展開完了");
            Log.d(TAG, "@@@ カタログロード完了");
            parameter.catalogLoaded = true;
            DebugIntent.sendCatalogLoadBroadcast(context, 0, null);
        }
        else {
            Log.d(TAG, "loadCatalogFile(): カタログデータ展開エラー");
            // Code 2 is sent for cross-parameter consistency errors and code 1 for a single bad
            // parameter, each with the key name. Code 6 is sent when no key was recorded.
            if(parameter.catalogErrorParam != null) {
                if(parameter.isParamConsistencyError) {
                    DebugIntent.sendCatalogLoadBroadcast(context, 2, parameter.catalogErrorParam);
                }
                else {
                    DebugIntent.sendCatalogLoadBroadcast(context, 1, parameter.catalogErrorParam);
                }
            }
            else {
                DebugIntent.sendCatalogLoadBroadcast(context, 6, null);
            }
            // A failed check always ends in an exception, so callers never receive a parameter
            // object that is not marked loaded.
            throw new Exception("Catalog error.");
        }

        return parameter;
    }

    /**
     * カタログファイルを暗号化して保存します。
     *
     *  @param context コンテキスト
     *  @param filePath 保存先のパス
     *  @param data カタログデータ
     *
     *  @return true:成功, false:失敗
     */
    public static boolean saveCatalogFile(Context context, String filePath, String data) {
        // The lock is shared with the read in loadCatalogFile; the boolean from saveEncryptData is
        // returned as is.
        synchronized(CATALOG_FILE_LOCK_OBJECT) {
            return FileUtils.saveEncryptData(context, filePath, data);
        }
    }

    /**
     * @param catalogDataMap <key, value>（ Amase の制御が必要な各処理のパラメータ）
     * @return true：各パラメータのデータにエラーがない false：各パラメータのデータにエラーあり
     */
    private static boolean updateParameters(HashMap<String, String> catalogDataMap,
            CatalogParameter parameter) {

        // Checks run in a fixed order: on/off switches, numeric bounds, the LQC overrides,
        // version, address, then the two consistency checks. The first failure records the key in
        // catalogErrorParam and returns false.
        Log.d(TAG, "updateParameters()");

        // Amase機能停止のON/OFFチェック
        for (String key : CatalogConstants.CATALOG_PARAM_KEY_DATA_ON_OFF) {
            // An invalid or missing value is forced to ON by checkOnOffParamData rather than
            // rejected, so this loop does not stop the load.
            if (!checkOnOffParamData(catalogDataMap.get(key), key, parameter)) {
                Log.d(TAG, "updateParameters(): Error key = " + key);
                parameter.catalogErrorParam = key;
                return false;
            }
        }

        // 数値形式のパラメータのチェック
        int count = 0;
        // Key i of CATALOG_PARAM_KEY_DATA_BOUNDARY is checked against CATALOG_PARAM_BOUNDARY[i].
        // The two arrays must stay in the same order and length.
        for (String key : CatalogConstants.CATALOG_PARAM_KEY_DATA_BOUNDARY) {
            // skip to auto_log_delay_time
            if(!CommonUtils.isLqcAvailable() && "auto_log_delay_time".equals(key)) {
                // When LQC is unavailable, auto_log_delay_time is neither validated nor set. The
                // count still advances at the end of the loop, so later keys stay paired with
                // their own boundaries.
                Log.d(TAG, "updateParameters(): Skip to check parameter = " + "auto_log_delay_time");
            } else if (!checkIntParamData(catalogDataMap.get(key), key, CatalogConstants.CATALOG_PARAM_BOUNDARY[count], parameter)) {
                Log.d(TAG, "updateParameters(): Error key = " + key);
                parameter.catalogErrorParam = key;
                return false;
            }
            count++;
        }

        // check parameter depends on LQC
        if(CommonUtils.isLqcAvailable()) {
            // These four counts are overwritten after validation whenever LQC is available, so any
            // catalog values for them are replaced by 99999.
            parameter.paramLogKeepCount = 99999;
            parameter.paramAutoLogKeepDayCount = 99999;
            parameter.paramAutoLogPeriodicKeepDayCount = 99999;
            parameter.paramAutoLogGpsDayCount = 99999;
        }

        // カタログバージョンのチェック
        String version = catalogDataMap.get("version");
        if (version == null) {
            Log.d(TAG, "updateParameters(): CatalogVersion param null");
            parameter.catalogErrorParam = "version";
            return false;
        } else {
            // The dots are removed before the numeric check. For example, "1.2.3" becomes "123",
            // which must fall inside CHECKER_VERSION_BOUNDARY and fit its unit size.
            version = version.replace(".", "");
            if (checkIntParam(version, CatalogConstants.CHECKER_VERSION_BOUNDARY) == 0) {
                parameter.catalogVersion = version;
            } else {
                Log.d(TAG, "updateParameters(): CatalogVersion not check param success");
                parameter.catalogErrorParam = "version";
                return false;
            }
        }

        // The address is optional; without it an empty string is stored instead of leaving the
        // field unset.
        if (catalogDataMap.containsKey("auto_log_address")) {
            parameter.paramAutoLogAddress = catalogDataMap.get("auto_log_address");
            Log.d(TAG, "updateParameters(): auto_log_address = " + parameter.paramAutoLogAddress);
        } else {
            Log.d(TAG, "updateParameters(): Could not found auto_log_address parameter.");
            parameter.paramAutoLogAddress = "";
        }

        // 自動採取要求送信後、データ受信待ちを行うタイムアウト時間と採取終了判定時間の整合性をチェックします。
        if(parameter.paramAutoLogRequestTimeout >= parameter.paramAutoLogEndJudgeTime) {
            parameter.paramAutoLogRequestTimeout = 10;
            parameter.paramAutoLogEndJudgeTime = 30;
        }

        // Periodic retention may not exceed total retention. For example, keep 7 with periodic 14
        // fails with isParamConsistencyError set, which makes loadCatalogFile broadcast code 2.
        // With LQC both values are 99999, so this check passes.
        if (parameter.paramAutoLogKeepDayCount < parameter.paramAutoLogPeriodicKeepDayCount) {
            Log.d(TAG, "updateParameters(): paramAutoLogPeriodicKeepDayCount overflowing error");
            parameter.isParamConsistencyError = true;
            parameter.catalogErrorParam = "auto_log_periodic_keep_day_count";
            return false;
        }

        Log.d(TAG, "updateParameters()");
        return true;
    }

    /**
     * 各パラメータ機能のON/OFF状態の確認
     *
     * @param str
     * @param checkStr
     * @return
     */
    private static boolean checkOnOffParamData(String str, String checkStr,
            CatalogParameter parameter) {
        // This returns true for valid, invalid and missing values alike; only the value written
        // differs.
        boolean retVal = true;
        int checkResult = checkOnOffParam(str, checkStr);
        // Only an exact "ON" or "OFF" is taken from the catalog; for example, "on" or a missing
        // key leaves the feature ON.
        if (checkResult == 0) {
            // 確認したチェック文字列と機能パラメータを指定してデータを保持
            setOnOffParamData(str.equals("ON"), checkStr, parameter);
        } else {
            // ON固定とする。
            Log.d(TAG, "checkParamDataOnOff checkResult :" + checkResult);
            setOnOffParamData(true, checkStr, parameter);
        }
        return retVal;
    }

    /**
     * 各パラメータ機能のパラメータデータにONかOFFか異常値かを確認
     *
     * @param str
     * @param checkStr
     * @return 0：正常 1：不正 2：定義なし
     */
    private static int checkOnOffParam(String str, String checkStr) {
        // Returns 0 for "ON" or "OFF", 1 for any other text, and 2 when the key was absent from
        // the map.
        Log.d(TAG, "checkParamOnOff(): " + checkStr + " = " + str);
        // Amase機能停止のON/OFF状態の確認
        int retVal = 0; // 0：正常
        // 定義が存在しない？
        if (str == null) {
            Log.d(TAG, "checkParamOnOff(): Parameter is null.");
            retVal = 2; // 2：パラメータ定義なし
        }
        // ONかOFF以外？
        else if (!(str.equals("ON") ||
                str.equals("OFF"))) {
            retVal = 1; // 1：パラメータ異常
        }
        return retVal;
    }

    /**
     * 各パラメータ機能のオンオフ状態の設定
     *
     * @param data    オンオフ状態
     * @param checkStr 設定する機能
     */
    private static void setOnOffParamData(boolean data, String checkStr,
            CatalogParameter parameter) {

        // Keys not listed here are ignored, so an on/off key added to the constants also needs a
        // case here or its value is lost.
        switch (checkStr) {
            case "enable_log_checker":
                parameter.paramEnableLogChecker = data;
                break;
            case "enable_log_checker_passivelocation":
                parameter.paramEnableLogCheckerSharedLog = data;
                break;
            case "enable_log_checker_autolog":
                parameter.paramEnableLogCheckerAutoLog = data;
                break;
            case "enable_log_wifi":
                parameter.paramEnableLogWifi = data;
                break;
            case "enable_log_checker_userlog":
                parameter.paramEnableLogCheckerUserLog = data;
                break;
            case "enable_log_checker_outofservicelog":
                parameter.paramEnableLogCheckerOutOfServiceLog = data;
                break;
            case "enable_all":
                parameter.paramEnableAll = data;
                break;
            case "enable_log_checker_throughputlog":
                parameter.paramEnableLogTPLog = data;
                break;
            case "enable_taikan_enhance":
                parameter.paramEnableTaikanEnhance = data;
                break;
            case "enable_forced_voicelog_during_log_restrict_span_home":
                parameter.paramEnableForcedVoiceLogDuringRestrictSpanHome = data;
                break;
            case "enable_log_checker_nr_boost_log":
                parameter.paramEnableLogCheckerNrBoostLog = data;
                break;
            case "enable_log_checker_charge_boost_log":
                parameter.paramEnableLogCheckerChargeBoostLog = data;
                break;
            case "enable_load_balancing":
                parameter.paramEnableLoadBalancing = data;
                break;
        }
    }

    /**
     * 各パラメータ機能のパラメータの確認
     *
     * @param str
     * @param checkStr
     * @return true：正常 false：異常
     */
    private static boolean checkIntParamData(String str, String checkStr,
            int[] checkRange,
            CatalogParameter parameter) {
        // A valid number is stored through setIntParamData. Failures are fatal except for the two
        // keys with special handling below.
        int checkResult = checkIntParam(str, checkRange);
        if (checkResult == 0) {
            setIntParamData(Integer.parseInt(str), checkStr, parameter);
            return true;
        } else {
            // An invalid or missing checker_reboot_day is tolerated only when isAllFeatureEnabled
            // returns true, and the field then keeps its prior value.
            if (checkStr.equals("checker_reboot_day")) {
                if (parameter.isAllFeatureEnabled()) {
                    return true;
                }
                return false;
            } else if (checkStr.equals("not_auuser_count")) {
                if (checkResult == 2) {
                    parameter.paramNotJpUserCount = 30;
                    Log.d(TAG, "Get paramNotJpUserCount : " + parameter.paramNotJpUserCount);
                } else {
                    Log.d(TAG, "Get paramNotJpUserCount Error Param ");
                    parameter.paramNotJpUserCount = 0;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 各パラメータ機能のパラメータが整数かアルファベットかを確認
     *
     * @param str
     * @return 0：正常 1：異常 2：パラメータ無し
     */
    private static int checkIntParam(String str, int[] fileRange) {
        // fileRange holds the minimum, maximum and unit size. A value passes when min <= value <=
        // max and value is a multiple of the unit.
        String dataStr = str;
        // 0：正常 1：不正 2：パラメータ定義なし
        int retVal = 0;
        // Absence returns 2, separately from 1, so callers can apply a default to missing keys but
        // not to bad ones.
        if (dataStr == null) {
            Log.d(TAG, "checkIntParam(): Parameter is null.");
            retVal = 2;
        } else {
            int i = 0;
            // Text that does not parse as an int, including values beyond int range, returns 1.
            try {
                // 整数に変換
                i = Integer.parseInt(str);
            } catch (Exception e) {
                Log.w(TAG, e.getClass().toString(), e);
                // 整数じゃなかった場合(文字定義)は異常値と判断
                retVal = 1;
            }
            if (retVal == 0) {
                // 数値がファイル指定範囲内か判定
                if (!(i >= fileRange[0] && i <= fileRange[1])) {
                    Log.d(TAG, "checkIntParam(): Out of range.");
                    retVal = 1;
                } else {
                    int unitSize = fileRange[2];
                    // A unit size of 0 or less rejects every value, so it also avoids a modulo by
                    // zero.
                    if (unitSize > 0) {
                        if (i % unitSize != 0) {
                            Log.d(TAG, "checkIntParam(): Parameter is not compatible with unit size.");
                            retVal = 1;
                        }
                    } else {
                        Log.d(TAG, "checkIntParam(): Unit size is invalid.");
                        retVal = 1;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * 各パラメータ機能のパラメータを設定
     *
     * @param data
     * @param checkStr
     */
    private static void setIntParamData(int data, String checkStr, CatalogParameter parameter) {

        // Key matching is case-sensitive, so the catalog must use the same mixed case as these
        // labels, for example "Throughput_log_start_size_dl".
        switch (checkStr) {
            case "log_keep_count":
                parameter.paramLogKeepCount = data;
                break;
            case "log_keep_Wi-Fi_connect_count":
                parameter.paramLogKeepWifiConnectCount = data;
                break;
            case "log_keep_Wi-Fi_disconnect_count":
                parameter.paramLogKeepWifiDisconnectCount = data;
                break;
            case "log_restrict_span_count_home":
                parameter.paramLogRestrictSpanCountHome = data;
                break;
            case "log_end_judge_time":
                parameter.paramLogEndJudgeTime = data;
                break;
            case "log_send_fail_count":
                parameter.paramLogSendFailCount = data;
                break;
            case "log_send_num_per_day":
                parameter.paramLogSendNumParDay = data;
                break;
            case "linkloss_judge_time":
                parameter.paramLinkLossJudgeTime = data;
                break;
            case "taikan_keep_count":
                parameter.paramTaikanKeepCount = data;
                break;
            case "taikan_end_judge_time":
                parameter.paramTaikanEndJudgeTime = data;
                break;
            case "taikan_enhance_threshold":
                parameter.paramTaikanEnhanceThreshold = data;
                break;
            case "taikan_collect_restrict_span":
                parameter.paramTaikanCollectRestrictSpan = data;
                break;
            case "outofservicelog_keep_day_count":
                parameter.paramDailyLogCountOutOfService = data;
                break;
            case "gps_day_count":
                parameter.paramGpsDayCount = data;
                break;
            case "checker_reboot_day":
                parameter.paramCheckerRebootDay = data;
                break;
            case "not_auuser_count":
                parameter.paramNotJpUserCount = data;
                break;
            case "log_restrict_span_home":
                parameter.paramLogRestrictSpanHome = data;
                break;
            case "log_keep_day_count_home":
                parameter.paramLogKeepDayCountHome = data;
                break;
            case "passivelocation_accuracy_h":
                parameter.mSharedLogAccuracyH = data;
                break;
            case "passivelocation_restrict_span":
                parameter.mSharedLogRestrictSpan = data;
                break;
            case "passivelocation_keep_day_count":
                parameter.mSharedLogKeepDayCount = data;
                break;
            case "auto_log_restrict":
                parameter.paramAutoLogRestrict = data;
                break;
            case "auto_log_gps_day_count":
                parameter.paramAutoLogGpsDayCount = data;
                break;
            case "auto_log_keep_day_count":
                parameter.paramAutoLogKeepDayCount = data;
                break;
            case "auto_log_restrict_span":
                parameter.paramAutoLogRestrictSpan = data;
                break;
            case "auto_log_request_timeout":
                parameter.paramAutoLogRequestTimeout = data;
                break;
            case "auto_log_delay_time":
                parameter.paramAmaseAutoLogDelayTime = data;
                break;
            case "auto_log_end_judge_time":
                parameter.paramAutoLogEndJudgeTime = data;
                break;
            case "auto_log_protocol":
                parameter.paramAutoLogProtocol = data;
                break;
            case "auto_log_periodic_keep_day_count":
                parameter.paramAutoLogPeriodicKeepDayCount = data;
                break;
            case "throughput_log_keep_day_count":
                parameter.paramTPLogKeepDayCount = data;
                break;
            case "Throughput_log_start_size_dl":
                parameter.paramTPStartThresholdDL = data;
                break;
            case "Throughput_log_end_size_dl":
                parameter.paramTPEndThresholdDL = data;
                break;
            case "Throughput_log_start_size_ul":
                parameter.paramTPStartThresholdUL = data;
                break;
            case "Throughput_log_end_size_ul":
                parameter.paramTPEndThresholdUL = data;
                break;
            case "throughput_log_restrict_span":
                parameter.paramTPLogRestrictSpan = data;
                break;
            case "throughput_log_gps_day_count":
                parameter.paramTPLogGpsDayCount = data;
                break;
            case "throughput_log_timer":
                parameter.paramTPCollectionSpan = data;
                break;
            case "throughput_log_interval_time":
                parameter.paramTPMonitoringSpan = data;
                break;
            case "throughput_log_request_timeout":
                parameter.paramTPCollectionTimeout = data;
                break;
            case "throughput_log_valid_values_dl":
                parameter.paramTPInvalidValueDL = data;
                break;
            case "throughput_log_valid_values_ul":
                parameter.paramTPInvalidValueUL = data;
                break;
            case "nr_boost_log_restrict_span":
                parameter.paramNrBoostLogRestrictSpan = data;
                break;
            case "nr_boost_log_keep_day_count":
                parameter.paramNrBoostLogKeepDayCount = data;
                break;
            case "nr_boost_log_gps_day_count":
                parameter.paramNrBoostLogGpsDayCount = data;
                break;
            case "charge_boost_log_restrict_span":
                parameter.paramChargeBoostLogRestrictSpan = data;
                break;
            case "charge_boost_log_keep_day_count":
                parameter.paramChargeBoostLogKeepDayCount = data;
                break;
            case "charge_boost_log_gps_day_count":
                parameter.paramChargeBoostLogGpsDayCount = data;
                break;
            case "charge_boost_log_remaining_threshold":
                parameter.paramChargeBoostLogRemainingThreshold = data;
                break;
            // An unknown key is only logged. It was already range-checked, but no field receives
            // its value.
            default:
                Log.d(TAG, "setIntParamData(): Unknown key");
                break;
        }
    }

    /**
     * Thrown by parse when the root tag is not checker_android_cfg or the package element appears
     * more than once. It propagates out of loadCatalogFile without a debug broadcast.
     */
    public static class CatalogParseErrorException extends Exception {

        public CatalogParseErrorException(String message) {
            super(message);
        }
    }
}
