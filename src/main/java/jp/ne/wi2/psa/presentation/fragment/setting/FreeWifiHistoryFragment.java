/*
 * Shows the free Wi-Fi connection history saved as a JSON array under "FREE_WIFI_HISTORY" in
 * default shared preferences and parsed with Gson into NotificationBean items. Entries are sorted
 * newest first, and tapping one opens its landing-page URL in an external app. A missing or empty
 * history shows a placeholder instead of the list. The delete button hides the list and stores an
 * empty string, which parses to null on the next load and so shows the placeholder.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.adapter.WifiListAdapter;
import jp.ne.wi2.psa.adapter.bean.NotificationBean;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * フリーWi-Fi接続履歴の画面を生成する。
 */
public class FreeWifiHistoryFragment extends Fragment {

    /**
     * Filled in onCreateView and sorted in place before it is handed to the adapter, so row index
     * i in the click handler matches notificationList.get(i).
     */
    private ArrayList<NotificationBean> notificationList;

    private WifiListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Tracked every time the view is created, including when returning from the back stack.
        ReproHelper.shared().track(REvent.Notice.SCREEN_FREEWIFI_CONNECTLOG);
        final View view = inflater.inflate(R.layout.fragment_free_wifi_history, container, false);
        final ListView listView = view.findViewById(R.id.free_wifi_history_list_view);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        Gson gson = new Gson();
        // A missing key defaults to "", and Gson returns null for empty input, so both "never
        // saved" and "deleted" end as a null list.
        notificationList = gson.fromJson(prefs.getString("FREE_WIFI_HISTORY", ""), new TypeToken<List<NotificationBean>>() {
        }.getType());

        // ヘッダーを設定する
        View includeView = view.findViewById(R.id.notification_header);
        CustomTextView textView = includeView.findViewById(R.id.header_title);
        textView.setText(R.string.free_wifi_history);

        // 戻るボタンの設定
        includeView.findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Null and empty lists both take the placeholder branch below.
        if (notificationList != null && notificationList.size() > 0) {
            // リストビューを設定する
            Collections.sort(notificationList, new Comparator<NotificationBean>() {
                @Override
                public int compare(NotificationBean lhs, NotificationBean rhs) {
                    return rhs.getTime().compareTo(lhs.getTime());
                }
            });

            adapter = new WifiListAdapter(getContext());
            adapter.setWifiList(notificationList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                    // Disables the tapped row for 1000 ms so a quick double tap cannot open the
                    // page twice; the Handler posts back to the thread it was created on.
                    view.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 1000);
                    // 日本語のURLがなければデフォルトのURLを開く
                    if (StringUtil.isNotBlank(notificationList.get(i).getJaLpUrl())) {
                        Uri webPage = Uri.parse(notificationList.get(i).getJaLpUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                        startActivity(intent);
                    } else if (StringUtil.isNotBlank(notificationList.get(i).getDefaultLpUrl())) {
                        Uri webPage = Uri.parse(notificationList.get(i).getDefaultLpUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Empty-state display: the list is hidden and the "none" view shown in its place.
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.free_wifi_history_none).setVisibility(View.VISIBLE);
        }

        // 履歴を削除
        CustomTextButton deleteButton = view.findViewById(R.id.free_wifi_history_delete);
        deleteButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                ReproHelper.shared().track(REvent.Notice.ACTION_FREEWIFI_CONNECTLOG_DELETE_HISTORY);
                // Only the stored value and the visibility change; notificationList and the
                // adapter keep their items until the screen is rebuilt.
                listView.setVisibility(View.GONE);
                view.findViewById(R.id.free_wifi_history_none).setVisibility(View.VISIBLE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // An empty string is stored rather than the key being removed; the load path
                // treats both the same.
                editor.putString("FREE_WIFI_HISTORY", "");
                editor.commit();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
