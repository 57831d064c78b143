/*
 * Downloads the catalog definition file through DownloadXml and reports the result to the
 * manager-service side by package-local broadcasts. downloadCatalogFile builds the downloader,
 * gives it a last-modified time and a result listener, then starts it; the listener runs later
 * with the data. A null result means failure, an empty string means no update, and any other text
 * is saved to the local catalog directory before completion is announced. In the updated case
 * only, CheisService is then asked to reload the catalog. Each early exit first sends its own
 * distinct code through DebugIntent.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadXml;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class CatalogDownload {
    private static final String TAG = "CatalogDownload";

    /**
     * Set only while a download is running; the listener clears it, so cancel does nothing once a
     * result has arrived.
     */
    private DownloadXml mDownloadXml;

    /**
     * 外部定義ファイルのダウンロードを開始する.
     * @param context コンテキスト
     * @param sendType 送信要求種別
     */
    public void downloadCatalogFile(final Context context, final int sendType) {
        Log.d(TAG, "downloadCatalogFile()");
        Log.d(TAG, "@@@ カタログDL開始");

        mDownloadXml = new DownloadXml(context);
        // Stays -1 when isLqcAvailable() is true; otherwise the last-modified time stored in
        // preferences is passed to the downloader.
        long lastModifiedTime = -1;
        if (!CommonUtils.isLqcAvailable()) {
            lastModifiedTime = SharedPreferencesUtils.getCatalogLastModified(context);
        }
        mDownloadXml.setLastModified(lastModifiedTime);
        mDownloadXml.setResultListener(new DownloadXml.onResultListener() {
            @Override
            public void onDownloaded(String data) {
                Log.d(TAG, "onDownloaded()");
                Log.d(TAG, "@@@ カタログDL完了");
                mDownloadXml = null;

                // アプリサービスが存在しない場合は処理終了
                if (!CommonUtils.isMgrServiceAvailable(context)) {
                    // Nothing is saved or broadcast to the manager when its service is not
                    // available.
                    DebugIntent.sendCatalogDownloadEndBroadcast(context, 7, false);
                    return;
                }

                // A null result is the failure case: the error event is broadcast and nothing is
                // saved, and the completion event further down is not sent.
                if (data == null) {
                    Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - ダウンロードエラー");
                    DebugIntent.sendCatalogDownloadEndBroadcast(context, 3, false);
                    if (AppOption.isDebug()) {
                        Toast.makeText(context, "ダウンロードに失敗しました。サービスを起動できません。", Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                    intent.putExtra("event", "cfg_download_error");
                    // setPackage limits delivery to receivers in this app's own package.
                    intent.setPackage(context.getPackageName());
                    SendBroadcastWrapper.sendBroadcast(context, intent);
                    Log.d(TAG, "onDownloaded(): Communication failure");
                    return;
                }
                Log.d(TAG, "onDownloaded(): size = " + data.length());

                // An empty result means the file has not changed; any non-empty text counts as new
                // catalog content.
                boolean updated = (data.isEmpty()) ? false : true;
                if (updated) {
                    Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - 更新あり");
                    try {
                        String filePath = FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName();
                        // A false return and a thrown error are reported with different end codes
                        // (4 and 5). Both call catalogFileSaveError and return before the
                        // completion broadcast, so a save failure is never reported as completed.
                        if (!CatalogUtils.saveCatalogFile(context, filePath, data)) {
                            DebugIntent.sendCatalogDownloadEndBroadcast(context, 4, false);
                            CatalogUtils.catalogFileSaveError(context);
                            Log.d(TAG, "onDownloaded(): catalog file save failed");
                            return;
                        }
                    }
                    catch (Throwable t) {
                        Log.e(TAG, "onDownloaded()", t);
                        DebugIntent.sendCatalogDownloadEndBroadcast(context, 5, false);
                        CatalogUtils.catalogFileSaveError(context);
                        return;
                    }
                } else {
                    Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - 更新なし");
                }

                // Sent both when the catalog was updated and when it was not; it carries the
                // caller's sendType and the updated flag, so receivers can tell the two apart.
                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intent.putExtra("event", "cfg_download_completed");
                intent.putExtra("sendRequestType", sendType);
                intent.putExtra("updated", updated);
                intent.setPackage(context.getPackageName());
                SendBroadcastWrapper.sendBroadcast(context, intent);

                if(updated) {
                    // カタログ再読み込みと候補探索をサービスへ要求
                    try {
                        // The service is asked to reload the catalog and probe for candidates only
                        // after a successful save. A failure to start it is logged and swallowed,
                        // because the completion broadcast has already gone out.
                        Intent service_intent = new Intent(context, CheisService.class);
                        service_intent.putExtra("com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE", true);
                        service_intent.putExtra("com.lanretix.android.cheis.extra.RELOAD_CATALOG", true);
                        context.startService(service_intent);
                    } catch (Exception e) {
                        Log.e(TAG, "onDownloaded()", e);
                    }
                }
                Log.d(TAG, "onDownloaded(): updated = " + updated);
            }
        });

        // When execute returns false, only the end code 99 is sent; no manager event is sent from
        // here.
        if (mDownloadXml.execute(CatalogUtils.getCatalogName())) {
            Log.d(TAG, "downloadCatalogFile(): OK (外部定義ファイルダウンロード開始契機)");
        } else {
            // ダウンロードタスクを開始できなかった場合も終了を通知する
            DebugIntent.sendCatalogDownloadEndBroadcast(context, 99, false);
            Log.d(TAG, "downloadCatalogFile(): download task execute failed");
        }
    }

    /**
     * Asks DownloadXml to stop a download that is still running; it is skipped when no download is
     * pending.
     */
    public void cancel() {
        Log.d(TAG, "cancel()");
        if (mDownloadXml != null) {
            mDownloadXml.cancel();
        }
    }

}
