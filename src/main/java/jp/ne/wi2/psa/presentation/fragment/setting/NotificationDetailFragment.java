/*
 * Shows the detail of one notice, chosen by the NOTICE_ACTION_TYPE argument. The bundle is filled
 * in NotificationListFragment.getNoticeInfo. Both content containers are hidden first. Type "5"
 * then loads NOTICE_INFO_URL in a CanScrollWebView with JavaScript and multiple windows enabled,
 * and sends new-window requests to an external viewer. Type "1" shows the delivery time, title and
 * body as text. Any other value leaves both containers hidden. onDestroyView cleans up the WebView
 * only if this view created one.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.CustomWrapTextView;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationDetailFragment extends Fragment {

    /**
     * Tag for the error logged when a new-window URL cannot be opened.
     */
    private final String LOG_TAG = NotificationDetailFragment.class.getSimpleName();

    /**
     * Kept as a field so the deferred layout callback can set the body text.
     */
    private TextView notificationBody;

    /**
     * Assigned only in the "5" branch; it stays null for other action types, which is why
     * onDestroyView checks it.
     */
    private CanScrollWebView notificationWebView;

    public NotificationDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        // Only a WebView that was actually set up gets cleanupSelf before the view hierarchy is
        // released.
        if(null != notificationWebView){
            notificationWebView.cleanupSelf();
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Records a screen view each time the view is created.
        ReproHelper.shared().track(REvent.Notice.SCREEN_NOTICE_DETAIL);

        View v = inflater.inflate(R.layout.fragment_notification_detail, container, false);

        notificationBody = (TextView) v.findViewById(R.id.notification_detail_body);
        CustomTextView notificationDate = (CustomTextView) v.findViewById(R.id.notification_detail_date_label);
        CustomWrapTextView notificationTitle = (CustomWrapTextView) v.findViewById(R.id.notification_detail_title_label);

        View layoutHeader = v.findViewById(R.id.notification_detail_header);
        CustomTextView headerTitle = (CustomTextView) layoutHeader.findViewById(R.id.header_title);
        headerTitle.setText(R.string.notification_detail);
        View headerBackButton = layoutHeader.findViewById(R.id.header_back_button);
        // Back pops the fragment back stack, returning to the list that pushed this detail.
        headerBackButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                // フラグメントマネージャのバックスタックから、1つ前のフラグメントに戻す
                getFragmentManager().popBackStack();
            }
        });

        ((View)v.findViewById(R.id.notice_info_layout)).setVisibility(View.GONE);
        ((View)v.findViewById(R.id.notice_info_webView)).setVisibility(View.GONE);

        // Arguments must be set before display. Each getString defaults to "", so a missing
        // NOTICE_ACTION_TYPE matches no case and both containers stay hidden.
        Bundle args = getArguments();
        String noticeActionType = args.getString("NOTICE_ACTION_TYPE", "");
        switch (noticeActionType) {
           case "5":
            // WebView
            String url = args.getString("NOTICE_INFO_URL", "");
            notificationWebView = (CanScrollWebView)v.findViewById(R.id.notice_info_webView);
            notificationWebView.setVisibility(View.VISIBLE);
            notificationWebView.setWebViewClient(new WebViewClient());
            // Because multiple windows are enabled, a page's request for a new window lands here
            // instead of opening inside this view.
            notificationWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    try {
                        // Reads the href of the focused link into the message data under "url",
                        // then starts ACTION_VIEW with it and returns true. On any exception it
                        // logs the error and returns false, so no window is created.
                        Message href = view.getHandler().obtainMessage();
                        view.requestFocusNodeHref(href);
                        String url = href.getData().getString("url");
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                    return false;
                }
            });
            // JavaScript is enabled for the loaded page, and setSupportMultipleWindows makes
            // onCreateWindow above receive new-window requests.
            notificationWebView.getSettings().setJavaScriptEnabled(true);
            notificationWebView.getSettings().setSupportMultipleWindows(true);
            notificationWebView.loadUrl(url);
            break;
           case "1":
            // テキスト表示(簡易表示)
            (v.findViewById(R.id.notice_info_layout)).setVisibility(View.VISIBLE);
            // These keys are filled for type "1" by the list fragment; each falls back to "" when
            // absent.
            String infoTime = args.getString("NOTICE_INFO_TIME", "");
            final String infoTitle = args.getString("NOTICE_INFO_TITLE", "");
            final String infoBody = args.getString("NOTICE_INFO_BODY", "");

            // The date is set at once, while the title and body are set from global-layout
            // listeners once layout has run. Those listeners stay registered, so each later layout
            // pass sets the text again.
            notificationDate.setText(infoTime);

            // タイトル
            notificationTitle.getViewTreeObserver().addOnGlobalLayoutListener(() -> notificationTitle.setText(infoTitle));

            // 本文
            notificationBody.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // Skips the update if the field is null when the layout callback fires.
                if(null == notificationBody){
                    return;
                }

                notificationBody.setText(infoBody);
            });
            break;
        }

        return v;
    }
}
