/*
 * Lists all notices from the ApiAccessorImpl backend. It counts entries whose read flag is "0"
 * into the HomeActivity badge and asks MenuListFragment to refresh. A "mark all read" button calls
 * the API, stores FIRST_NOTIFICATION_READ = "1" in default preferences and reloads. Tapping a
 * notice whose pre flag is false fetches its info and dispatches on the action type: "1" and "5"
 * push NotificationDetailFragment, "2" opens a browser, "3" hands the URL to the activity, and "4"
 * appends a session ID first. A tap on a pre-flagged notice only marks it read locally. A fragment
 * given through setPushFragment is opened on top once, when the view is created.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.adapter.NotificationListAdapter;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeInfoVo;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeListVo;
import jp.ne.wi2.psa.service.logic.vo.api.SessionIdVo;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationListFragment extends Fragment {

    private final String LOG_TAG = NotificationListFragment.class.getSimpleName();
    /**
     * API singleton, assigned in onCreateView and used by every request method below.
     */
    private ApiAccessorImpl accessor;
    /**
     * Cast host activity; it owns the dialogs, the unread badge and moveInternalURL.
     */
    private HomeActivity activity;
    private NotificationListAdapter adapter;
    /**
     * Shared by the load callbacks, the badge count and the click listener, which indexes it by
     * row position.
     */
    private ArrayList<NoticeListVo.NoticeVo> notificationList;
    private ListView listView;
    private TextView textView;
    /**
     * Fragment to open over this list on the next forPushNotification call; it is reset to null
     * once used.
     */
    private Fragment pushFragment = null;

    public NotificationListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_list, container, false);

        // Views and accessor must be ready before initNoticeList, because its callbacks use all of
        // them.
        listView = (ListView) v.findViewById(R.id.notification_list_list_view);
        textView = (TextView) v.findViewById(R.id.notification_list_none);

        accessor = ApiAccessorImpl.getInstance();
        activity = (HomeActivity) getActivity();

        initNoticeList();

        Button readed = (Button) v.findViewById(R.id.notification_list_readed);
        readed.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                // Tracks the tap before the request is sent.
                ReproHelper.shared().track(REvent.Notice.ACTION_NOTIFY_READED);

                CustomProgressDialog.show(activity);
                // These callbacks update dialogs and views directly without posting to another
                // thread.
                accessor.callAllNoticeReaded(new MainThreadCallback() {
                    @Override
                    public void onFail(Exception e) {
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.communication_error)).show();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // The callback does not read the JSON body; any success dismisses the
                        // dialog and continues.
                        CustomProgressDialog.dismissDialog();

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // commit writes synchronously. The same key is also set when a pre-flagged
                        // notice is tapped.
                        editor.putString("FIRST_NOTIFICATION_READ", "1");
                        editor.commit();

                        // Reloads from the server so read flags and the badge reflect the mark-all
                        // result.
                        initNoticeList();
                    }
                });
            }
        });

        forPushNotification();

        return v;
    }


    private void initNoticeList() {

        // Every outcome of this request dismisses the progress dialog before changing the list.
        CustomProgressDialog.show(activity);
        accessor.callGetNoticeListAll(new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.communication_error)).show();
                // On network failure the list is reset to an empty NoticeListVo, so adapter and
                // listener stay attached.
                setNotificationList();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                NoticeListVo noticeListVo = new NoticeListVo(json);
                String status = noticeListVo.getStatusCode();
                // Status "200" and "204" are both rendered from the response. Any other code shows
                // error_notice_other and falls back to an empty list.
                switch (status) {
                    case "200":
                        setNotificationList(noticeListVo);
                        break;
                    case "204":
                        setNotificationList(noticeListVo);
                        break;
                    default:
                        CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_notice_other)).show();
                        setNotificationList();
                }

                // notificationList comes from NoticeListVo.getNoticeList and is checked here
                // before counting.
                if(null != notificationList) {
                    // For example, three notices with read flags "0", "1", "0" give a badge count
                    // of 2; an empty list gives 0.
                    int count = 0; // 未読数カウント用
                    for (NoticeListVo.NoticeVo notice : notificationList) {
                        if ("0".equals(notice.getRead_flg())) {
                            count++;
                        }
                    }
                    // Passes the count to the activity badge; the menu list is then told to
                    // refresh its badge numbers as well.
                    activity.setUnreadMessageBadge(count);

                    // メニューリストのバッチ数更新
                    MenuListFragment.fragment.updateMenuList();
                }
            }
        });
    }

    /**
     * One listener instance shared by both setNotificationList variants, so taps behave the same
     * after a reload.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Disables the row and the list for 1000 ms to absorb repeated taps; the Handler runs
            // on the looper of the thread that handles the click.
            view.setEnabled(false);
            parent.setEnabled(false);
            final View mView = view;
            final AdapterView<?> mParent = parent;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mView.setEnabled(true);
                    mParent.setEnabled(true);
                }
            }, 1000);

            // Tracked for every tap, before the branch on the pre flag.
            ReproHelper.shared().track(REvent.Notice.ACTION_NOTICE_DETAIL);

            // position indexes notificationList directly, which requires the adapter rows to keep
            // the order of that list.
            if(!notificationList.get(position).getPre_flg()) {
                // API呼び出し(通知情報取得)
                getNoticeInfo(notificationList.get(position).getNotice_id());

            } else {
                // 既読処理を行う。
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                // This branch sends no request; it stores the preference, marks the item read in
                // memory and redraws the rows.
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("FIRST_NOTIFICATION_READ", "1");
                editor.commit();
                notificationList.get(position).readAsMark();
                // Redraws rows from the same list, so the changed read state shows without a
                // reload.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Builds an empty NoticeListVo for the failure and error paths, so the adapter never holds
     * stale data.
     */
    private void setNotificationList() {
        NoticeListVo noticeListVo = new NoticeListVo();
        notificationList = noticeListVo.getNoticeList();

        adapter = new NotificationListAdapter(PSAApp.getContext());
        adapter.setNotificationList(noticeListVo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Renders the parsed response. The adapter and notificationList both come from the same
     * NoticeListVo, which keeps row positions and list indexes in step.
     */
    private void setNotificationList(NoticeListVo noticeListVo) {
        notificationList = noticeListVo.getNoticeList();

        adapter = new NotificationListAdapter(PSAApp.getContext());
        adapter.setNotificationList(noticeListVo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    // 通知情報取得
    private void getNoticeInfo(String notice_id) {
        // Progress stays up until this notice-info request returns.
        CustomProgressDialog.show(activity);
        accessor.callGetNoticeInfo(notice_id, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                // This failure path uses getActivity() for the dialog, while other paths use the
                // stored activity field.
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                NoticeInfoVo noticeInfoVo = new NoticeInfoVo(json);
                String status = noticeInfoVo.getStatusCode();

                switch (status) {
                    case "200":
                        // Only the first entry of the info list is used; an empty list shows
                        // error_notice_none.
                        if(noticeInfoVo.getNoticeInfoList().size() > 0) {
                            ArrayList<NoticeInfoVo.Notice> noticeInfo = noticeInfoVo.getNoticeInfoList();
                            NoticeInfoVo.Notice notice = noticeInfo.get(0);
                            String url = notice.getUrl();

                            Bundle bundle = new Bundle();
                            NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();

                            // The detail fragment branches on this value, so it is stored before
                            // the type switch below.
                            bundle.putString("NOTICE_ACTION_TYPE", notice.getActionType());

                            // Action types with no case here do nothing after the dialog closes.
                            switch (notice.getActionType()) {
                                // テキスト
                                case "1":
                                    // Types "1" and "5" build the same bundle;
                                    // NotificationDetailFragment uses NOTICE_ACTION_TYPE to choose
                                    // text or WebView.
                                    bundle.putString("NOTICE_INFO_TIME", notice.getDeliverydate());
                                    bundle.putString("NOTICE_INFO_TITLE", notice.getTitle());
                                    bundle.putString("NOTICE_INFO_BODY", notice.getMessage());
                                    bundle.putString("NOTICE_INFO_URL", notice.getUrl());
                                    notificationDetailFragment.setArguments(bundle);
                                    displayFragment(notificationDetailFragment);
                                    break;
                                // 別ブラウザ
                                case "2":
                                    // Opens the notice URL in an external viewer.
                                    openUrl(url);
                                    break;
                                // アプリ中継
                                case "3":
                                    // Passes the URL to HomeActivity.moveInternalURL unchanged.
                                    activity.moveInternalURL(url);
                                    break;
                                // アプリ中継(sessionIDを付加して移動)
                                case "4":
                                    // Needs a session-ID request first, so the URL is opened from
                                    // that request's callback.
                                    moveSessionUrl(url);
                                    break;
                                // WebView
                                case "5":
                                    bundle.putString("NOTICE_INFO_TIME", notice.getDeliverydate());
                                    bundle.putString("NOTICE_INFO_TITLE", notice.getTitle());
                                    bundle.putString("NOTICE_INFO_BODY", notice.getMessage());
                                    bundle.putString("NOTICE_INFO_URL", notice.getUrl());
                                    notificationDetailFragment.setArguments(bundle);
                                    displayFragment(notificationDetailFragment);
                                    break;
                            }

                        } else {
                            CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_notice_none)).show();
                        }
                        break;

                    // A "400" status is treated as "notice not found", the same message as an
                    // empty info list.
                    case "400":
                        CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_notice_none)).show();
                        break;

                    default:
                        CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_notice_other)).show();
                }

            }
        });
    }

    /**
     * forPushNotification runs from onCreateView, so a fragment set before that is opened as soon
     * as this view is created.
     */
    public void setPushFragment(Fragment fragment) {
        pushFragment = fragment;
    }

    /**
     * Replaces menu_container with pushFragment, adds the change to the back stack, then clears
     * the field so the same fragment is not pushed again when the view is recreated.
     */
    public void forPushNotification() {
        // NotificationListFragmentも同時に開く
        if (pushFragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_container, pushFragment)
                    .addToBackStack(null)
                    .commit();
            pushFragment = null;
        }
    }

    // セッションID付与URLを開く。
    private void moveSessionUrl(final String url) {
        // Fetches a session ID, then opens the URL that SessionIdVo.getSessionIdUrl builds from
        // url and that response.
        CustomProgressDialog.show(activity);
        accessor.callGetSessionIdApi(new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                SessionIdVo sessionIdVo = new SessionIdVo(json);
                String status_code = sessionIdVo.getStatus_code();

                // Only "200" opens the URL; every other status shows the communication error.
                switch (status_code) {
                    case "200":
                        openUrl(sessionIdVo.getSessionIdUrl(url));
                        break;
                    default:
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
                }

            }
        });
    }

    /**
     * ブラウザでURLを開く.
     */
    private void openUrl(String url) {
        // Unlike openBrowser in the push list, failures here are logged only and the caller is not
        // told.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void displayFragment(Fragment fragment) {
        // Returns without navigating when the fragment has no activity, for example when a
        // response arrives after detach.
        if (getActivity() == null) {
            return;
        }
        // Replaces the content of menu_container with slide animations and adds the change to the
        // back stack, so the detail fragment's popBackStack returns to this list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.no_anim,
                        0,
                        R.anim.slide_out_right
                )
                .replace(R.id.menu_container, fragment)
                .addToBackStack(null)
                .commit();
    }

}
