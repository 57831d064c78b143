/*
 * Builds a contact form that shows device and app details, fills in the user ID and email from an
 * account lookup, and posts the user's inquiry. onCreateView inflates the layout and writes the
 * read-only device lines. It also turns stored settings into a JSON-shaped summary, wires the
 * date/time pickers, spinner row and links, and starts getAccountInfo. The send handler checks the
 * inputs in a fixed order and stops at the first failure with a dialog; otherwise it packs every
 * value into a ContactDto, posts it and reacts to the returned response code. The view fields are
 * assigned in onCreateView before any listener or the account callback reads or writes them.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.ValidateUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.fragment.base.BaseInputFragment;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.contact.ContactDto;
import jp.ne.wi2.psa.service.logic.api.ApiAccessor;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.view.CloseKeyboardMethod;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomEditText;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * お問い合わせFragment
 *
 */
public class ContactUsFragment extends BaseInputFragment {

    /**
     * Tag for the debug logs written while building the view; the log in the send failure path
     * passes its own tag string instead.
     */
    private static final String LOG_TAG = "ContactUsFragment";
    /**
     * 連絡事項テキスト
     */
    private CustomEditText m_contactUsText;
    /**
     * 使用日時テキスト
     */
    private CustomEditText m_contactDayText;
    /**
     * 使用場所テキスト
     */
    private CustomEditText m_contentsAdressText;
    /**
     * メールアドレステキスト
     */
    private CustomEditText m_emailText;
    /**
     * 案件スピナー
     */
    private Spinner m_itemSpinner;
    /**
     * メールアドレス確認テキスト
     */
    private CustomEditText m_confirmEmailText;
    /**
     * SSIDテキスト
     */
    private CustomEditText m_ssidText;
    /**
     * 送信ボタン
     */
    private Button m_sendButton;
    /**
     * Filled by setAccountInfoToUI after the account lookup succeeds, and read back as user_id
     * when the form is sent.
     */
    private CustomEditText m_userIdText;
    /**
     * Display-only lines set once in onCreateView; the send handler reads carrier, model and OS
     * version again rather than taking them from these views.
     */
    private CustomEditText m_carrierText;
    private CustomEditText m_modelText;
    private CustomEditText m_osText;
    private CustomEditText m_osVerText;
    /**
     * Shows a hard-coded version literal that also appears in the send handler.
     */
    private CustomEditText m_appVersionText;
    /**
     * Holds the last dialog built by isRightEmail; it is assigned nowhere else.
     */
    private AlertDialog customAlertDialog;

    /**
     * Builds the whole screen and wires every listener. Locals captured here, such as the settings
     * summary and the TelephonyManager, are reused later by the send handler.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // ##ヘッダーの設定##
        CustomTextView title = root.findViewById(R.id.contact_us_header).findViewById(R.id.header_title);
        title.setText(R.string.title_contact_us);

        // 戻るボタンを押した場合
        root.findViewById(R.id.contact_us_header).findViewById(R.id.header_back_button).setOnClickListener(
                new CustomOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        ContactUsFragment.this.popBackStack();
                    }
                });

        // Read once here, so the settings summary built below is a snapshot taken at view
        // creation; later preference changes are not reflected until the view is rebuilt.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        CustomTextView contactUsUrl = root.findViewById(R.id.contact_us_check_when_no_wifi_connection);
        contactUsUrl.setHighlight(true);
        contactUsUrl.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                try {
                    // Opens the help URL in whatever app handles it; startActivity throws when no
                    // app can, and the catch only logs the message, so the tap then does nothing
                    // visible.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getString(R.string.url_contact_us_check_when_no_wifi_connection)));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d(LOG_TAG, e.getMessage());
                }

            }
        });

        m_osVerText = root.findViewById(R.id.device_info_osver);
        // Each device line pairs a fixed label with a value read when the view is created.
        m_osVerText.setText("OSバージョン: " + Build.VERSION.RELEASE);

        m_osText = root.findViewById(R.id.device_info_os);
        m_osText.setText("OS: Android");

        m_modelText = root.findViewById(R.id.device_info_model);
        m_modelText.setText("機種名(モデル): " + Build.MODEL);

        // Kept as a local that the send listener captures, so the carrier name is read again at
        // send time.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        m_carrierText = root.findViewById(R.id.device_info_carrier);
        m_carrierText.setText("キャリア名: " + tm.getSimOperatorName());

        m_userIdText = root.findViewById(R.id.user_id_text);

        m_appVersionText = root.findViewById(R.id.app_version_text);
        // The same literal is sent as app_version by the send handler, so both places must change
        // together.
        m_appVersionText.setText("2.0.1");

        String wifi_area_option = "";
        // Maps the stored radio index to a label: 0 through 3 each have a branch, while -1 (key
        // absent) or any other value falls to the final label. For example, a stored 2 fails the
        // first two tests and matches the third.
        if (preference.getInt("SETTING_WIFI_RADIO", -1) == 0) {
            wifi_area_option = "高キュリティエリア(Wi2eap)のみ利用";
        } else if (preference.getInt("SETTING_WIFI_RADIO", -1) == 1) {
            wifi_area_option = "全てのスポットを利用";
        } else if (preference.getInt("SETTING_WIFI_RADIO", -1) == 2) {
            wifi_area_option = "高セキュリティエリアを全て利用";
        } else if (preference.getInt("SETTING_WIFI_RADIO", -1) == 3) {
            wifi_area_option = "全てのスポットを利用";
        } else {
            wifi_area_option = "全てのスポットを利用しない";
        }

        String free_wifi_auto_connect = "";
        // Absent boolean settings default to false and therefore show OFF, here and in the two
        // checks below.
        if (preference.getBoolean("SETTING_FREE_WIFI", false)) {
            free_wifi_auto_connect = "ON";
        } else free_wifi_auto_connect = "OFF";

        String notification_setting = "";
        if (preference.getBoolean("SETTING_NOTIFICATION", false)) {
            notification_setting = "ON";
            Log.d(LOG_TAG,"SETTING_NOTIFICATION"+": "+notification_setting);
        } else {
            notification_setting = "OFF";
            Log.d(LOG_TAG,"SETTING_NOTIFICATION"+": "+notification_setting);
        }

        String auto_enryption = "";
        if (preference.getBoolean("SETTING_AUTO_ENCRYPTION", false)) {
            auto_enryption = "ON";
            Log.d(LOG_TAG,"SETTING_AUTO_ENCRYPTION"+": "+auto_enryption);

        } else {
            auto_enryption = "OFF";
            Log.d(LOG_TAG,"SETTING_AUTO_ENCRYPTION"+": "+auto_enryption);

        }
        // JSON-shaped text with five keys in a fixed order; values are inserted as-is, and
        // DEVICE_ID falls back to an empty string when unset. The send listener captures this
        // string and sends it unchanged as other_device_info.
        String other_device_info = "{"
                + "\"FreeWi-Fi自動接続\":\"" + free_wifi_auto_connect + "\","
                + "\"Wi-Fiエリアオプション\":\"" + wifi_area_option + "\","
                + "\"VPN/スポット接続時に通知\":\"" + notification_setting + "\","
                + "\"フリーWi-Fi自動接続保護(VPN)\":\"" + auto_enryption + "\","
                + "\"Device_id\":\"" + preference.getString("DEVICE_ID", "") + "\""

                + "}";

        // 案件スピナー、送信ボタン、メールアドレステキスト取得
        m_itemSpinner = (Spinner) root.findViewById(R.id.contact_item_text);
        // All input fields are looked up here, before any listener that reads them can fire.
        m_sendButton = (Button) root.findViewById(R.id.contact_send_button);
        m_emailText = (CustomEditText) root.findViewById(R.id.contact_us_mail_text);
        m_contactUsText = (CustomEditText) root.findViewById(R.id.contact_us_text);
        m_ssidText = (CustomEditText) root.findViewById(R.id.contact_ssid_text);

        m_confirmEmailText = (CustomEditText) root.findViewById(R.id.contact_us_confirm_mail_text);

        m_contentsAdressText = (CustomEditText) root.findViewById(R.id.contact_us_place_text);

        // 使用日時テキスト取得、日付ダイアログ表示
        m_contactDayText = (CustomEditText) root.findViewById(R.id.contact_us_day_text);
        // Opens a date picker and, once a date is set, a time picker; the field is written only
        // after both are confirmed, so cancelling either leaves the previous text.
        m_contactDayText.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {

                // Created on every tap, so both dialogs start at the current date and time.
                final Calendar calendar = Calendar.getInstance();
                final DatePickerDialog datePickerDialog =
                        new DatePickerDialog(getActivity(), R.style.DatePickerTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        TimePickerDialog.OnTimeSetListener timeSetListener =
                                                new TimePickerDialog.OnTimeSetListener() {
                                                    @Override
                                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                        // The picker's month is zero-based, hence the +1:
                                                        // month 0, hour 7 and minute 5 appear as 01 and
                                                        // 07:05 in the text.
                                                        m_contactDayText.setText(
                                                                String.format("%d/%02d/%02d  %02d:%02d", year, (month + 1), dayOfMonth, hourOfDay, minute));
                                                        // setHeight takes pixels and fixes the field's
                                                        // height once a value is shown.
                                                        m_contactDayText.setHeight(100);
                                                    }
                                                };
                                        // The initial time comes from the calendar taken when the
                                        // field was tapped, not when the date was chosen.
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        int minute = calendar.get(Calendar.MINUTE);
                                        TimePickerDialog timePickerDialog =
                                                new TimePickerDialog(getActivity(), R.style.DatePickerTheme, timeSetListener, hour, minute, false);
                                        timePickerDialog.show();
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                        );
                // 現在より未来の日付は選択不可にする
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                // The maximum is the current moment, so today stays selectable while later days
                // are blocked.
                datePickerDialog.show();

            }
        });
        // リソースから案件スピナーの表示を取得
        final List<String> contact_item_array =
                Arrays.asList(PSAApp.getInstance().getResources().getStringArray(R.array.spinner_items));
        // スピナー表示エリアクリック時にスピナーをクリック
        final LinearLayout layout = (LinearLayout) root.findViewById(R.id.input_item_layout);
        // Lets a tap anywhere in the row open the spinner's dropdown, not only a tap on the
        // spinner itself.
        layout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                m_itemSpinner.performClick();
            }
        });

        // Starts the account lookup while the view is still being built; its callback writes into
        // m_emailText and m_userIdText, which are assigned above.
        getAccountInfo();

        // お問い合わせのURLを記載
        CustomTextView contact_us_url = root.findViewById(R.id.contact_us_url);
        contact_us_url.setHighlight(true);
        contact_us_url.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Opens the contact URL taken from resources in an external viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getString(R.string.url_contact_us)));
                startActivity(intent);
            }
        });

        // 送信ボタンをクリック

        m_sendButton.setOnClickListener(new CustomOnClickListener() {

            // Checks run in a fixed order: item, content, empty email, email format, confirmation
            // match. The first failure shows one dialog and returns, so nothing is sent.
            @Override
            public void doClick(View v) {
                // 入力値を取得
                String email = m_emailText.getText().toString();
                String confirm_email = m_confirmEmailText.getText().toString();
                String contentAddress = m_contentsAdressText.getText().toString();
                String contactUsText = m_contactUsText.getText().toString();
                String ssidText = m_ssidText.getText().toString();
                // The selected entry is compared below against the resource array: index 0 is
                // treated as the unselected placeholder, while an entry not found in the array
                // gives -1 and passes.
                String itemList = m_itemSpinner.getSelectedItem().toString();
                String dayText = m_contactDayText.getText().toString();
                String user_id = m_userIdText.getText().toString();
                // OS version, carrier and model are read again here instead of being taken from
                // the display fields.
                String os_ver = Build.VERSION.RELEASE;
                String app_ver = "2.0.1";
                String carrier = tm.getSimOperatorName();
                String model = Build.MODEL;

                //案件スピナーで未選択の場合
                if (contact_item_array.indexOf(itemList) == 0) {
                    // 案件未選択のメッセージ表示
                    AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                            ResourceUtil.getString(R.string.contact_us_item_error));
                    alertDialog.show();
                    return;
                }
                //連絡事項の内容欄が空欄の場合
                if (contactUsText.length() == 0) {
                    // 内容未入力のメッセージ表示
                    AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                            ResourceUtil.getString(R.string.contact_us_content_error));
                    alertDialog.show();
                    return;
                }

                // メールアドレス確認
                // メール入欄が空欄の場合
                if (email.length() == 0) {
                    // メールアドレス未入力時のメッセージ表示
                    AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                            ResourceUtil.getString(R.string.contact_us_no_mail_error));
                    alertDialog.show();
                    return;
                }

                // isRightEmail shows its own dialog when it fails, so this branch returns without
                // another.
                if (!isRightEmail(email, getActivity())) {
                    return;
                }
                // メール確認欄と一致しない場合
                if (!email.equals(confirm_email)) {
                    // メール不一致時のメッセージ表示
                    AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                            ResourceUtil.getString(R.string.contact_us_mail_error));
                    // No return is needed here because sending happens only in the else branch.
                    alertDialog.show();

                } else {

                    // Shown before the call; the success and failure callbacks and the catch below
                    // each dismiss it.
                    CustomProgressDialog.show(getActivity());
                    // ApiAccessorの取得
                    ApiAccessor apiAccessor = ApiAccessorImpl.getInstance();
                    // 入力値をContactDto,モデルに格納
                    ContactDto contactDto = new ContactDto();
                    // The item is sent as its displayed text, not as its spinner index.
                    contactDto.contact_item = itemList;
                    contactDto.contact_text = contactUsText;
                    contactDto.email = email;
                    contactDto.use_place = contentAddress;
                    contactDto.use_ssid = ssidText;
                    contactDto.use_date = dayText;
                    contactDto.user_id = user_id;
                    contactDto.app_version = app_ver;
                    contactDto.os_version = os_ver;
                    contactDto.os_type = "Android";
                    contactDto.carrier = carrier;
                    contactDto.model = model;
                    // The settings snapshot built when the view was created.
                    contactDto.other_device_info = other_device_info;
                    try {
                        apiAccessor.callPostContactInfo(contactDto, new MainThreadCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Dismissed before the status is examined; the repeated dismiss
                                // calls in later branches come after this one.
                                CustomProgressDialog.dismissDialog();

                                // 成功時の処理
                                // ステータスコードを取得
                                String statusCode = JsonUtil.getString(jsonObject, "response_code");
                                // 200：問い合わせ成功
                                if (statusCode.equals("200")) {
                                    // The status is compared as a string, and only "200" counts as
                                    // sent. The activity check skips building a dialog once the
                                    // activity is gone.
                                    if (getActivity() != null && !getActivity().isDestroyed()) {
                                        AlertDialog alertDialog =
                                                CustomAlertDialog.createDefaultDialog(getActivity(),
                                                        ResourceUtil.getString(R.string.contact_us_send_daialog));
                                        // 送信完了後、前の画面に戻る
                                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Returns to the previous screen only after the user
                                                // closes the success dialog.
                                                getFragmentManager().popBackStack();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                } else if (statusCode.equals("400")) {
                                    if (getActivity() != null && !getActivity().isDestroyed()) {
                                        AlertDialog alertDialog =
                                                CustomAlertDialog.createDefaultDialog(getActivity(),
                                                        ResourceUtil.getString(R.string.error_unknown));
                                        alertDialog.show();
                                    }
                                    // Codes 400 and 401 show the same generic error, and the form
                                    // stays filled so the user can send again.
                                    return;
                                } else if (statusCode.equals("401")) {
                                    if (getActivity() != null && !getActivity().isDestroyed()) {
                                        CustomProgressDialog.dismissDialog();
                                        AlertDialog alertDialog =
                                                CustomAlertDialog.createDefaultDialog(getActivity(),
                                                        ResourceUtil.getString(R.string.error_unknown));
                                        alertDialog.show();
                                    }
                                } else {
                                    //その他はサーバエラー
                                    if (getActivity() != null && !getActivity().isDestroyed()) {
                                        // Any other code, including ones not listed, is reported
                                        // as a server error.
                                        CustomProgressDialog.dismissDialog();
                                        AlertDialog alertDialog =
                                                CustomAlertDialog.createDefaultDialog(getActivity(),
                                                        ResourceUtil.getString(R.string.error_server2));
                                        alertDialog.show();
                                    }
                                }
                            }

                            @Override
                            public void onFail(Exception exception) {
                                // Called when the request fails without a response; the user is
                                // asked to retry, and the inputs stay in place.
                                CustomProgressDialog.dismissDialog();

                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                    AlertDialog alertDialog =
                                            CustomAlertDialog.createDefaultDialog(getActivity(),
                                                    ResourceUtil.getString(R.string.error_connection_retry));
                                    alertDialog.show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Reached if callPostContactInfo throws synchronously; the progress dialog
                        // is closed and only a log entry is written, with no message shown.
                        CustomProgressDialog.dismissDialog();
                        Log.e("ContactUsFragment->callPostContactInfoApi()", "JSON", e);
                    }
                }
            }
        });

        // 入力欄以外の場所を触ったときにキーボードを確実に閉める
        CloseKeyboardMethod.setupUI(root.findViewById(R.id.fragment_change_user_info_body_layout));

        return root;
    }

    /**
     * Returns true only for a non-empty address that ValidateUtil.isEmail accepts. Both failures
     * show the same message, stored in customAlertDialog; when the activity is null or destroyed
     * the dialog is skipped, but false is still returned.
     */
    private boolean isRightEmail(String email, Activity activity) {
        if (TextUtils.isEmpty(email)) {
            if (activity != null && !activity.isDestroyed()) {
                customAlertDialog = CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.email_is_not));
                customAlertDialog.show();
            }
            return false;
        } else if (!ValidateUtil.isEmail(email)) {
            if (activity != null && !activity.isDestroyed()) {
                customAlertDialog = CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.email_is_not));
                customAlertDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Fetches the account with an empty AccountStatusDto and, on status "200", saves it and shows
     * it. The activity is captured at call time, so the checks below test that instance rather
     * than whatever the fragment holds when the reply arrives.
     */
    private void getAccountInfo() {
        AccountStatusDto accountStatusDto = new AccountStatusDto();
        Activity activity = getActivity();
        ApiAccessorImpl.getInstance()
                .callGetAccountInfoApi(accountStatusDto, new MainThreadCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Calls the shared dismiss even though getAccountInfo shows no progress
                        // dialog itself.
                        CustomProgressDialog.dismissDialog();
                        // ClientStatusVo is built from the response, and its status code string
                        // drives the branches below.
                        ClientStatusVo account = new ClientStatusVo(jsonObject);

                        String queryStatusCode = account.getStatus_code();

                        if (queryStatusCode.equals("200")) {
                            // Stores the account and then fills the user ID field, and the email
                            // field only if the user has not typed into it yet.
                            account.saveAccount();
                            setAccountInfoToUI(account);
                        } else if (queryStatusCode.equals("404")) {
                            //対象ユーザが存在しない場合
                            if (activity != null && !activity.isDestroyed()) {
                                // A 404 and every other non-200 code show the same generic error
                                // and leave the user ID and email fields untouched.
                                CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_unknown)).show();
                            }
                        } else {
                            if (activity != null && !activity.isDestroyed()) {
                                CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_unknown)).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // On failure the user ID field stays blank, so a later send carries an
                        // empty user_id.
                        CustomProgressDialog.dismissDialog();
                        if (activity != null && !activity.isDestroyed()) {
                            CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.communication_error)).show();
                        }
                    }
                });
    }

    /**
     * Keeps any email the user has already typed: only an empty field is filled. For example, if
     * an address was entered before the reply arrived, that text stays.
     */
    private void setAccountInfoToUI(ClientStatusVo account){
        if (TextUtils.isEmpty(m_emailText.getText())) {
            m_emailText.setText(account.getEmail());
        }
        // The user ID field is overwritten every time this runs.
        m_userIdText.setText(account.getUser_id());
    }
}
