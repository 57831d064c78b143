/*
 * Decides which app sharing this library acts as Master, and carries out the switch. checkMaster
 * reads the client list from the shared content providers through createClientList, sorted by
 * library version. It returns a MasterCheck holding the chosen new Master and the packages
 * currently in operating mode 1 (Master). changeOperationMode acts on that result: it either
 * promotes this app through startedMasterMode and changeMasterConfirmed, or asks other apps by
 * broadcast to step down or take over. Progress is recorded in the ProcessingEventBase status, and
 * alarms schedule a later Master check and a timeout for a pending handover.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/***********************************************************************
 * 管理用
 **********************************************************************/
public class IfUtil {
    /**
     * Master監視アラームのInterval(sec)
     */
    private static int MASTER_CHECK_TIME = 60 * 60;//1時間

    /**
     * LOG TAG
     */
    private static String LOG_TAG = IfUtil.class.getSimpleName();

    /**
     * Picks the new Master in two stages. First, if this app's own record has agreement 7 and the
     * current Master fails the new-consent check, this app wins outright. Otherwise the sorted
     * client list is scanned. The result always carries mOldMaster, the packages in mode 1 before
     * any change.
     */
    public static MasterCheck checkMaster(Context context) {
        Log.v(LOG_TAG, "checkMaster()");
        MasterCheck master_check;

        List<Client> client_info_list = createClientList(context);

        // This is the version of the first mode-1 client in list order, or 0 when there is none.
        // With no Master, any eligible client whose version is above 0 replaces it.
        int client_mgr_version = getMasterVersion(client_info_list);

        master_check = new MasterCheck();

        // This is an empty string when no enabled app is in mode 1, so the equality checks against
        // it later never match.
        String master = getMasterPackageName(context, client_info_list);

        Client client = Client.get(context, context.getPackageName());
        if (client != null) {
            //自身が新許諾取得済AND現Masterが旧許諾の場合、自動的にMasterが自身に切り替わる
            if (client.mAgreement == 7 && Util.isNewKlopAgreement(context, master) != 0) {
                Log.v(LOG_TAG, "自身が新許諾を取得した場合、現Masterが旧許諾であれば新Masterは自身に設定する");
                master_check.mNewMaster = context.getPackageName();
            }
        }

        // The scan runs when nothing was decided above, and also after self-promotion, because an
        // mNewMaster equal to this package passes too. The loop can then overwrite that choice.
        if (master_check.mNewMaster.isEmpty() || master_check.mNewMaster.equals(context.getPackageName())) {
            Log.v(LOG_TAG, "自身のMasterが確定していなければバージョン判定を実施する");
            // Only the first client that can locate and passes the new-consent check is examined,
            // because every branch below breaks. Example: a Master at version 3 and a first
            // eligible client at version 5 make that client the new Master; a client at version 3
            // or lower keeps the current Master.
            for (Client client_info : client_info_list) {
                //新許諾所持の場合のみ対象とする
                if (!client_info.canLocate(context) || Util.isNewKlopAgreement(context, client_info.mPackageName) != 0)
                    continue;

                // The permission checked belongs to the current Master, not to the candidate. If
                // the Master lacks location permission, the candidate takes over whatever its
                // version.
                if (!PermissionUtil.isLocationPermission(context, master)) {
                    //Masterに位置情報の権限が無い場合
                    master_check.mNewMaster = client_info.mPackageName;
                    break;
                }
                int client_version = Util.getLibVersion(client_info.mLibVersion);
                if (client_mgr_version < client_version) {
                    master_check.mNewMaster = client_info.mPackageName;
                    break;
                } else {
                    master_check.mNewMaster = master;
                    break;
                }
            }
        }

        // This includes mode-1 packages that are disabled or uninstalled, unlike
        // getMasterPackageName.
        master_check.mOldMaster = getMasterPackageList(client_info_list);

        Log.d(LOG_TAG, "### New Master : " + master_check.mNewMaster);
        Log.d(LOG_TAG, "### Old Master : " + master_check.mOldMaster);

        return master_check;
    }

    /**
     * Builds the candidate list from this app's stored client list. Each foreign entry is replaced
     * with the copy read from that package's own provider. Foreign entries that cannot be read, or
     * whose library version is not compatible, are dropped, while this app's own entry is kept as
     * stored.
     */
    public static List<Client> createClientList(Context context) {
        Log.v(LOG_TAG, "createClientList()");
        List<Client> client_info_list = new LinkedList<Client>();
        Client client_info;

        Log.d(LOG_TAG, "Master判定のためのCPリストを取得");
        //自アプリ内のクライアントリストを取得
        List<Client> cp_client_info_list = Client.gets(context);
        for (Client client : cp_client_info_list) {
            client_info = client;
            String package_name = client.mPackageName;

            if (context.getPackageName().equals(package_name) == false) {
                Log.v(LOG_TAG, "start getData from other content provider");
                client_info = Client.get(context, package_name, package_name);

                if (client_info != null && !KLoPLibProcessingEvent.isCompatible(client_info.mLibVersion)) {
                    Log.v(LOG_TAG, "互換性の無いVersionなのでMaster切替え対象にしない package=" + package_name);
                    client_info = null;
                }
                Log.v(LOG_TAG, "complete getData from other content provider");
            }
            if (client_info != null) {
                client_info_list.add(client_info);
            }
        }

        // Sorting puts entries without a version first, then the highest versions, so the first
        // mode-1 entry found later is the highest-versioned Master.
        Collections.sort(client_info_list, new VersionComparator());

        for (Client client : client_info_list) {
            Log.d(LOG_TAG, "### CP List PKG Name : " + client.mPackageName);
            Log.d(LOG_TAG, "### CP List LIB Ver : " + client.mLibVersion);
            Log.d(LOG_TAG, "### CP List Agreement : " + client.mAgreement);
            Log.d(LOG_TAG, "### CP List OperatingMode : " + client.mOperatingMode);
        }

        return client_info_list;
    }


    /**
     * External mode only marks this app as mode 3, sets state 1 and confirms without touching
     * other apps. Otherwise, with a new Master chosen, old Masters are asked to step down first.
     * Then this app either becomes Master, or, if the new Master was already a Master,
     * authenticates with it; if not, it asks the new Master to take over. mOldMaster is emptied at
     * the end of every non-external path.
     */
    public static void changeOperationMode(Context context, MasterCheck master_check
            , ClientAuthenticationListener listener, boolean force_auth, String authorization_token) {
        Log.v(LOG_TAG, "changeOperationMode()");

        // 外部KLoPの場合は自身のステータスのみ更新する
        if (IfUtil.isExternal(context)) {
            Log.d(LOG_TAG, "自身のステータスを外部KLoPに変更して Client情報を更新");
            Client.save(context, context.getPackageName(), context.getPackageName()
                    , -1, 3, null, null, -1);
            KLoPLibProcessingEvent.setKLoPLibState(1);
            changeMasterConfirmed(context, false);
            return;
        }

        if (Util.isEmpty(master_check.mNewMaster) == false) {
            final boolean self_master = changeMasterToSlave(context, master_check);

            // The library state is set to 2 before any request is sent whenever another package is
            // to be Master.
            if (context.getPackageName().equals(master_check.mNewMaster)) {
                startedMasterMode(context, master_check, listener, force_auth);

            } else {
                KLoPLibProcessingEvent.setKLoPLibState(2);
                if (self_master == true) {
                    clientAuthentication(context, master_check.mNewMaster, force_auth, authorization_token);
                } else {
                    changeSlaveToMaster(context, master_check.mNewMaster);
                }
            }
        } else {
            Client client = Client.get(context, context.getPackageName(), context.getPackageName());
            // With no new Master, the stored state is adopted only when this app's record exists
            // and its agreement is non-zero. With agreement 0 or no record, no state is set and no
            // alarm is armed.
            if (client != null && client.mAgreement != 0) {
                // 新Masterが決まらず、自身の許諾状態が設定済みの場合

                Log.v(LOG_TAG, "自身のステータスが不明（STATUS_UNSOLVED）のままだとイベント処理が出来ないので一先ずはDBの状態に合わせておく");
                KLoPLibProcessingEvent.setKLoPLibState(client.mOperatingMode);

                Log.v(LOG_TAG, "新たにMasterになれるアプリが居ない場合はMaster監視のアラームだけ仕掛けておく");
                setMasterCheckAlarm(context);
            }
        }

        master_check.mOldMaster.clear();
    }

    /**
     * Sets state 1 and stores this app as mode 1. Every other stored mode-1 entry is demoted to
     * mode 2. Slaves are re-authenticated unless force_auth is false and the new Master was
     * already among the old Masters. Without a listener the change is confirmed here; with one,
     * only updateList runs, and changeMasterConfirmed is not called from this method.
     */
    private static void startedMasterMode(Context context, MasterCheck master_check
            , ClientAuthenticationListener listener, boolean force_auth) {
        Log.v(LOG_TAG, "startedMasterMode()");

        KLoPLibProcessingEvent.setKLoPLibState(1);

        Log.d(LOG_TAG, "自身のステータスをMasterに変更して Client情報を更新");
        Client.save(context, context.getPackageName(), master_check.mNewMaster
                , -1, 1, null, null, -1);

        boolean reauth_slave = true;
        //新Master以外のMasterをSlaveに変更する
        List<Client> client_info_list = Client.gets(context);
        for (Client client_info : client_info_list) {
            String package_name = client_info.mPackageName;
            if (package_name.equals(master_check.mNewMaster))
                continue;

            int operating_mode = client_info.mOperatingMode;
            if (operating_mode == 1) {
                Log.d(LOG_TAG, "旧MasterのステータスをSlaveに変更して Client情報を更新 package=" + package_name);
                Client.save(context, context.getPackageName(), package_name
                        , -1, 2, null, null, -1);
            }
        }

        if (force_auth == false) {
            for (String old_master : master_check.mOldMaster) {
                if (master_check.mNewMaster.equals(old_master)) {
                    reauth_slave = false;
                    Log.d(LOG_TAG, "Masterは変わっていないのでSlaveの再認証要求は投げない設定にする");
                    break;
                }
            }
        } else {
            Log.d(LOG_TAG, "forceAuth のフラグが立っているときには必ず認証するモードに設定する");
        }

        if (listener == null) {
            Log.d(LOG_TAG, "最新のCPリスト取得済みのためCPリストの再更新は不要");
            changeMasterConfirmed(context, reauth_slave);
        } else {
            updateList(context, context.getPackageName(), listener);
        }
    }

    /**
     * Sends a step-down request to each non-empty old Master other than the new one. It returns
     * true when the new Master equals any old Master; empty entries count as neither.
     */
    private static boolean changeMasterToSlave(Context context, MasterCheck master_check) {
        Log.v(LOG_TAG, "changeMasterToSlave()");

        boolean self_master = false;
        for (int i = 0; i < master_check.mOldMaster.size(); i++) {
            if (Util.isEmpty(master_check.mOldMaster.get(i)) == false) {
                if (master_check.mNewMaster.equals(master_check.mOldMaster.get(i)) == false) {
                    //新Masterでない旧MasterへSlave変更を要求
                    Uri.Builder uriBuilder = KlopService.getUriBase("interface_request_change_slave");
                    uriBuilder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
                    uriBuilder.appendQueryParameter("fromPackage", context.getPackageName());
                    IntentUtil.sendActionCommunicate(context, master_check.mOldMaster.get(i), uriBuilder);
                } else {
                    //旧Master == 新Master
                    self_master = true;
                }
            }
        }
        return self_master;
    }

    /**
     * Asks the target to become Master and sets the wait status. It then arms a 15-second timeout
     * alarm whose URI names the target in toPackage.
     */
    private static void changeSlaveToMaster(Context context, String package_name) {
        Log.v(LOG_TAG, "changeSlaveToMaster()");

        // 新MasterへMaster変更を要求し、タイムアウト用のアラームを設定する
        Uri.Builder uriBuilder = KlopService.getUriBase("interface_request_change_master");
        uriBuilder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        uriBuilder.appendQueryParameter("fromPackage", context.getPackageName());
        IntentUtil.sendActionCommunicate(context, package_name, uriBuilder);

        ProcessingEventBase instance = ProcessingEventBase.getInstance(context);
        instance.setStatus(ProcessingEventBase.processState.STATUS_WAIT_CHANGE_MASTER_COMPLETE);

        uriBuilder = KlopService.getUriBase("interface_request_change_master_timeout");
        uriBuilder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        uriBuilder.appendQueryParameter("toPackage", package_name);

        AlarmUtil.setAlarm(context, 15, "com.lanretix.android.klop.ACTION_COMMUNICATE", uriBuilder.build());
    }

    /**
     * When force_auth is false and the stored Master already equals the target, authentication is
     * skipped and this app goes idle as Slave. Otherwise this app's agreement, package and POI
     * category ids are sent to the target along with the token, and the status waits for the
     * result. If this app has no stored record, the method returns and leaves the status
     * unchanged.
     */
    private static void clientAuthentication(Context context, String package_name, boolean force_auth, String authorization_token) {
        Log.v(LOG_TAG, "clientAuthentication()");

        String master = getMasterPackageName(context, Client.gets(context));
        if (force_auth == false) {
            if (master.equals(package_name)) {
                Log.d(LOG_TAG, "Masterは変わっていないため認証要求は投げない");

                ProcessingEventBase instance = ProcessingEventBase.getInstance(context);
                instance.setStatus(ProcessingEventBase.processState.STATUS_IDLE_SLAVE);
                return;
            } else {
                Log.d(LOG_TAG, "Masterが変わっているので認証要求を投げる");
            }

        } else {
            Log.d(LOG_TAG, "forceAuth のフラグが立っているときには必ず認証するモードに設定する");
        }

        Client cl = Client.get(context, context.getPackageName());
        if (cl == null) {
            Log.d(LOG_TAG, "cl == null");
            return;
        }

        Util.sendRequestAuthClient(context
                , package_name
                , cl.mAgreement
                , cl.mPackageName
                , cl.mPoiCategoryIds
                , authorization_token);

        ProcessingEventBase instance = ProcessingEventBase.getInstance(context);
        instance.setStatus(ProcessingEventBase.processState.STATUS_WAIT_AUTHENTICATE_SLAVE_RESULT);
    }

    /**
     * In the list read from the store, clears each entry's token, agreement, category ids, insert
     * time and library version, and demotes every other mode-1 entry to mode 2. That list is then
     * written to every other package's store; this app's own store is not written here. When
     * reauth_slave is set, each of those packages also gets a change-complete broadcast with
     * re_authenticate=true.
     */
    static void replaceAllClient(Context context, boolean reauth_slave) {
        Log.v(LOG_TAG, "replaceAllClient()");
        List<Client> client_info_list = Client.gets(context);
        for (Client client : client_info_list) {
            client.mIpdbToken = null;
            client.mAgreement = -1;
            client.mPoiCategoryIds = -1;
            client.mInsertTime = -1;
            client.mLibVersion = null;

            if (context.getPackageName().equals(client.mPackageName) == false) {
                if (client.mOperatingMode == 1) {
                    //操作モードの変更
                    client.mOperatingMode = 2;
                }
            }
        }
        for (Client client : client_info_list) {
            String package_name = client.mPackageName;
            if (context.getPackageName().equals(package_name) == false) {
                Log.d(LOG_TAG, "Slave に対して更新したCPリストをフィードバック：" + package_name);
                Client.replaceAll(context, package_name, client_info_list, false);

                //Slave の再認証が必要なら、各Slaveへ通達
                if (reauth_slave == true) {
                    Log.d(LOG_TAG, "Slave に対して再認証要求を発行");

                    Uri.Builder uriBuilder = KlopService.getUriBase("interface_complete_change_master");
                    uriBuilder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
                    uriBuilder.appendQueryParameter("re_authenticate", String.valueOf(true));
                    uriBuilder.appendQueryParameter("fromPackage", context.getPackageName());
                    IntentUtil.sendActionCommunicate(context, package_name, uriBuilder);

                } else {
                    Log.d(LOG_TAG, "再認証不要");
                }
            }
        }
    }

    /**
     * Static synchronized, so calls are serialized on the IfUtil class. Authentication is started
     * with the quality string "<package>.cplist". The returned client id is ignored by
     * startedMasterMode.
     */
    private synchronized static int updateList(Context context, String package_name, ClientAuthenticationListener listener) {
        Log.v(LOG_TAG, "updateList()");

        Log.d(LOG_TAG, "CPリスト更新のためのクライアント認証を実行");
        String quality = package_name + ".cplist";
        int client_id = Core.getInstance().authenticateApp(context, package_name, listener, quality, null);
        ProcessingEventBase instance = ProcessingEventBase.getInstance(context);
        instance.setStatus(ProcessingEventBase.processState.STATUS_WAIT_UPDATE_CP_LIST);
        return client_id;
    }

    /**
     * Final step for a Master. It pushes the client list to the other packages, except in external
     * mode, then starts location updates. It sets the idle-Master status and arms the
     * token-refresh alarm.
     */
    static void changeMasterConfirmed(Context context, boolean reauth_slave) {
        Log.d(LOG_TAG, "CPリスト取得の結果");

        if (IfUtil.isExternal(context) == false) {
            replaceAllClient(context, reauth_slave);
        }

        Log.d(LOG_TAG, "測位開始要求を発行");
        Core.getInstance().requestLocationUpdates(context);

        ProcessingEventBase instance = ProcessingEventBase.getInstance(context);
        instance.setStatus(ProcessingEventBase.processState.STATUS_IDLE_MASTER);

        Log.d(LOG_TAG, "自身のMasterが確定したのでトークン更新用のアラームを設定する");
        AlarmUtil.setUpdateTokenAlarm(context);
    }

    /**
     * DB上でMasterかつ有効なアプリのパッケージ名を取得する。
     *
     * @param context     アプリケーションコンテキスト
     * @param list_cp     プロセス間共有領域より取得した CP リスト
     * @return ファーストヒットした１アプリのパッケージ名。ヒットしなければ、空の String。
     */
    public static String getMasterPackageName(Context context, List<Client> list_cp) {
        String ret = "";
        for (Client client : list_cp) {
            if (client.mOperatingMode == 1) {
                String package_name = client.mPackageName;
                // A disabled or uninstalled Master is skipped, so a later mode-1 entry can be
                // returned instead.
                if (PackageManagerUtil.isEnabledApp(context, package_name)) {
                    ret = package_name;
                    break;
                }
                Log.d(LOG_TAG, "DB上はMasterだけどアンインストールされている"
                        + "か無効化されている " + "package=" + package_name);
            }
        }

        Log.v(LOG_TAG, "getMasterPackageName() return=" + ret);

        return ret;
    }

    /**
     * Every mode-1 package is included, enabled or not, in the order of the input list.
     */
    public static List<String> getMasterPackageList(List<Client> list_cp) {
        Log.v(LOG_TAG, "getMasterPackageList()");
        List<String> package_list = new ArrayList<String>();

        for (Client client : list_cp) {
            if (client.mOperatingMode == 1) {
                package_list.add(client.mPackageName);
            }
        }
        return package_list;
    }

    /**
     * With the list sorted by VersionComparator, this is the highest-versioned Master whose
     * version is set.
     */
    private static int getMasterVersion(List<Client> list_cp) {
        for (Client client : list_cp) {
            if (client.mOperatingMode == 1) {
                return Util.getLibVersion(client.mLibVersion);
            }
        }
        return 0;
    }

    public static boolean isExternal(Context context) {
        // An unset preference gives 0, which is not external; only the value 2 is.
        int library_type = Preference.getInt(context, "klop_type", 0);
        return library_type == 2;
    }

    static void setMasterCheckAlarm(Context context) {
        Log.v(LOG_TAG, "setMasterCheckAlarm()");
        Uri.Builder builder = KlopService.getUriBase("interface_request_check_master_enabled");
        builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        AlarmUtil.setAlarm(context, MASTER_CHECK_TIME, "com.lanretix.android.klop.ACTION_COMMUNICATE", builder.build());
    }

    static void cancelMasterCheckAlarm(Context context) {
        Log.v(LOG_TAG, "cancelMasterCheckAlarm()");
        // Uses the same action and URI as setMasterCheckAlarm so that it names the same alarm.
        Uri.Builder builder = KlopService.getUriBase("interface_request_check_master_enabled");
        builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_COMMUNICATE", builder.build());
    }

    /**
     * Client情報のVersion降順ソート用比較クラス（同一Versionはパッケージ名順）
     */
    private static class VersionComparator implements Comparator<Client> {

        @Override
        public int compare(Client obj1, Client obj2) {
            // A null client, or one without a version, is ordered first; when both are like this,
            // the result is still -1.
            if (obj1 == null || obj1.mLibVersion == null) {
                return -1;
            }
            if (obj2 == null || obj2.mLibVersion == null) {
                return 1;
            }

            // mLibVersion is compared by its numeric value from Util.getLibVersion first, and as a
            // String only when those are equal. After the sign flip below, "10.0" comes before
            // "9.0". When the versions
            // are equal and both package names are present, the names sort ascending instead.
            int v1 = Util.getLibVersion(obj1.mLibVersion);
            int v2 = Util.getLibVersion(obj2.mLibVersion);
            int r = v1 < v2 ? -1 : (v1 > v2 ? 1 : obj1.mLibVersion.compareTo(obj2.mLibVersion));
            // Reached with r equal to 0 while a package name is null, the else branch leaves r at
            // 0.
            if (r == 0 && obj1.mPackageName != null && obj2.mPackageName != null) {
                r = obj1.mPackageName.compareTo(obj2.mPackageName);
            } else {
                r = r * -1;
            }
            return r;
        }
    }
}
