/*
 * Loads the push-notification history through the SC2PushNotificationHelper singleton and shows it
 * in a list, with a progress dialog while the request runs. Both result callbacks post to the main
 * looper. There they dismiss the dialog and pass the result, or an empty SC2AdPushList on failure,
 * to setNotificationList. setNotificationList builds the adapter, wires row taps and switches
 * between the list and the "none" text. A tap opens the item's landing-page URL in an external
 * viewer, and a click event is sent only when that launch did not throw.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.adapter.NotificationAdPushListAdapter;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.marketing.SC2AdPushList;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.marketing.SC2PushNotificationHelper;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationAdPushListFragment extends Fragment {

    /**
     * Tag passed to every Log call in this class.
     */
    private String LOG_TAG = NotificationAdPushListFragment.class.getSimpleName();

    private ApiAccessorImpl accessor;
    private HomeActivity activity;
    private NotificationAdPushListAdapter adapter;
    /**
     * Notice list from the most recent setNotificationList call; its size decides whether the list
     * or the empty-state text is visible.
     */
    private ArrayList<SC2AdPushList.SC2AdPush> notificationList;
    private ListView listView;
    private TextView textView;

    public NotificationAdPushListFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // listView and textView must be found before initNoticeList runs, because its callbacks
        // write to both.
        View v = inflater.inflate(R.layout.fragment_notification_push_list, container, false);

        listView = (ListView) v.findViewById(R.id.notification_list_list_view);
        textView = (TextView) v.findViewById(R.id.notification_push_list_none);

        accessor = ApiAccessorImpl.getInstance();

        // Cast to HomeActivity; it owns the progress and alert dialogs shown by the callbacks.
        activity = (HomeActivity) getActivity();

        initNoticeList();

        return v;
    }


    private void initNoticeList() {

        // Dismissed in both onSuccess and onFailed, so each request path closes the dialog it
        // opened.
        CustomProgressDialog.show(activity);
        SC2PushNotificationHelper.getInstance().getHistory(new SC2PushNotificationHelper.SC2PushCallback() {
            @Override
            public void onSuccess(SC2AdPushList pushList) {

                try {
                    final SC2AdPushList mPushList = pushList;
                    // The thread the helper calls back on is not assumed, so the dialog and list
                    // work is posted to the main looper, where views may be touched.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomProgressDialog.dismissDialog();
                            setNotificationList(mPushList);
                        }
                    });

                } catch (Exception e) {
                    Log.d(LOG_TAG, "handler post error. " + e.getMessage());
                }

            }

            @Override
            public void onFailed(String message) {
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomProgressDialog.dismissDialog();
                            CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.communication_error)).show();
                            // An empty result still goes through setNotificationList, so the
                            // adapter is reset and the empty-state check decides what is shown.
                            setNotificationList(new SC2AdPushList());
                        }
                    });

                } catch (Exception e) {
                    Log.d(LOG_TAG, "handler post error. " + e.getMessage());
                }
            }
        });







    }


    private void setNotificationList(SC2AdPushList pushList) {

        notificationList = pushList.getNoticeList();

        try {
            // The adapter gets the application context from PSAApp rather than the activity.
            adapter = new NotificationAdPushListAdapter(PSAApp.getContext());
            adapter.setNotificationList(pushList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disables the row and the whole list, then re-enables both 1000 ms later, so
                    // rapid repeat taps cannot open the URL twice.
                    view.setEnabled(false);
                    parent.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            view.setEnabled(true);
                            parent.setEnabled(true);
                        }
                    }, 1000);


                    //　詳細表示
                    Object obj = parent.getItemAtPosition(position);
                    // Rows that are not SC2AdPush objects are ignored.
                    if (obj instanceof SC2AdPushList.SC2AdPush) {
                        SC2AdPushList.SC2AdPush item = (SC2AdPushList.SC2AdPush)obj;
                        boolean result = openBrowser(item.getLpUrl());
                        // The click event is recorded only when openBrowser reports that the
                        // viewer was started.
                        if (result) {
                            SC2EventHelper.getInstance().sendEvent(SC2Event.NotificationEvent.CLICK, item.getScheduleId(), item.getNotice_id());
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Any exception during adapter setup is logged only, and the visibility switch below
            // still runs.
            Log.e(LOG_TAG, e.getMessage());
        }
        // For example, with 0 items the list is hidden and the "none" text is shown; with 1 or
        // more items the reverse.
        if (notificationList.size() <= 0) {

            listView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * ブラウザでURLを開く.
     */
    private boolean openBrowser(String lpUrl) {
        try {
            Uri uri = Uri.parse(lpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }




    /**
     * Replaces the content of menu_container with the given fragment, using slide animations, and
     * adds the change to the back stack so that Back returns here.
     */
    private void displayFragment(Fragment fragment) {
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
