/*
 * Binds the contact form layout, whose root is a LinearLayout, to typed fields for each of its
 * required child views: edit texts, text views, layouts, a spinner, a send button and a nested
 * header binding. inflate builds the view tree and passes it to bind. bind looks up each child by
 * id in field order and builds the binding only when every lookup succeeds. The first view that is
 * not found ends the search, and its resource name goes into a NullPointerException. Every field
 * is final and set once by the private constructor, so a binding refers to a single view tree.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomEditText;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentContactUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appVersionLayout;

  @NonNull
  public final CustomEditText appVersionText;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Spinner contactItemText;

  @NonNull
  public final Button contactSendButton;

  @NonNull
  public final CustomEditText contactSsidText;

  @NonNull
  public final CustomTextView contactUsCheckWhenNoWifiConnection;

  @NonNull
  public final LinearLayout contactUsConfirmMailLayout;

  @NonNull
  public final CustomEditText contactUsConfirmMailText;

  @NonNull
  public final CustomEditText contactUsDayText;

  /**
   * Holds a binding, not a View. bind wraps the header view with CommonHeaderBinding.bind, so the
   * header's own children are reached through this object.
   */
  @NonNull
  public final CommonHeaderBinding contactUsHeader;

  @NonNull
  public final LinearLayout contactUsMailLayout;

  @NonNull
  public final CustomEditText contactUsMailText;

  @NonNull
  public final CustomEditText contactUsPlaceText;

  @NonNull
  public final CustomEditText contactUsText;

  @NonNull
  public final CustomTextView contactUsUrl;

  @NonNull
  public final LinearLayout contctUsContentsLayout;

  @NonNull
  public final CustomEditText deviceInfoCarrier;

  @NonNull
  public final LinearLayout deviceInfoLayout;

  @NonNull
  public final CustomEditText deviceInfoModel;

  @NonNull
  public final CustomEditText deviceInfoOs;

  @NonNull
  public final CustomEditText deviceInfoOsver;

  @NonNull
  public final LinearLayout fragmentChangeUserInfoBodyLayout;

  /**
   * Not looked up by id. bind fills it with the root view itself, so this field and rootView are
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout fragmentContactUsLayout;

  @NonNull
  public final LinearLayout inputItemLayout;

  @NonNull
  public final LinearLayout userIdLayout;

  @NonNull
  public final CustomEditText userIdText;

  /**
   * Private, so instances come only from bind, which has already checked each view for null. The
   * parameters follow the same order as the fields.
   */
  private FragmentContactUsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appVersionLayout, @NonNull CustomEditText appVersionText,
      @NonNull LinearLayout bottomLayout, @NonNull Spinner contactItemText,
      @NonNull Button contactSendButton, @NonNull CustomEditText contactSsidText,
      @NonNull CustomTextView contactUsCheckWhenNoWifiConnection,
      @NonNull LinearLayout contactUsConfirmMailLayout,
      @NonNull CustomEditText contactUsConfirmMailText, @NonNull CustomEditText contactUsDayText,
      @NonNull CommonHeaderBinding contactUsHeader, @NonNull LinearLayout contactUsMailLayout,
      @NonNull CustomEditText contactUsMailText, @NonNull CustomEditText contactUsPlaceText,
      @NonNull CustomEditText contactUsText, @NonNull CustomTextView contactUsUrl,
      @NonNull LinearLayout contctUsContentsLayout, @NonNull CustomEditText deviceInfoCarrier,
      @NonNull LinearLayout deviceInfoLayout, @NonNull CustomEditText deviceInfoModel,
      @NonNull CustomEditText deviceInfoOs, @NonNull CustomEditText deviceInfoOsver,
      @NonNull LinearLayout fragmentChangeUserInfoBodyLayout,
      @NonNull LinearLayout fragmentContactUsLayout, @NonNull LinearLayout inputItemLayout,
      @NonNull LinearLayout userIdLayout, @NonNull CustomEditText userIdText) {
    // The constructor only assigns; it does no lookup or checking, so the @NonNull promises on the
    // fields depend on bind.
    this.rootView = rootView;
    this.appVersionLayout = appVersionLayout;
    this.appVersionText = appVersionText;
    this.bottomLayout = bottomLayout;
    this.contactItemText = contactItemText;
    this.contactSendButton = contactSendButton;
    this.contactSsidText = contactSsidText;
    this.contactUsCheckWhenNoWifiConnection = contactUsCheckWhenNoWifiConnection;
    this.contactUsConfirmMailLayout = contactUsConfirmMailLayout;
    this.contactUsConfirmMailText = contactUsConfirmMailText;
    this.contactUsDayText = contactUsDayText;
    this.contactUsHeader = contactUsHeader;
    this.contactUsMailLayout = contactUsMailLayout;
    this.contactUsMailText = contactUsMailText;
    this.contactUsPlaceText = contactUsPlaceText;
    this.contactUsText = contactUsText;
    this.contactUsUrl = contactUsUrl;
    this.contctUsContentsLayout = contctUsContentsLayout;
    this.deviceInfoCarrier = deviceInfoCarrier;
    this.deviceInfoLayout = deviceInfoLayout;
    this.deviceInfoModel = deviceInfoModel;
    this.deviceInfoOs = deviceInfoOs;
    this.deviceInfoOsver = deviceInfoOsver;
    this.fragmentChangeUserInfoBodyLayout = fragmentChangeUserInfoBodyLayout;
    this.fragmentContactUsLayout = fragmentContactUsLayout;
    this.inputItemLayout = inputItemLayout;
    this.userIdLayout = userIdLayout;
    this.userIdText = userIdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received, the same object as fragmentContactUsLayout.
    return rootView;
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no container to build layout params from, so the
    // root's layout attributes are dropped until the caller attaches it with params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root get layout params that fit parent,
    // while the code below controls whether it is actually added.
    View root = inflater.inflate(R.layout.fragment_contact_us, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    // bind runs after the view is attached, so if a required child is missing, the exception is
    // thrown with root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentContactUsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after the block it names the view whose lookup failed.
    int id;
    // Every path through this block either returns the finished binding or breaks out, so the code
    // after it runs only when some lookup returned null.
    missingId: {
      id = R.id.app_version_layout;
      // findChildViewById searches rootView's descendants and returns null when none has this id.
      // The result is cast to the declared type on assignment, so a view of another type under
      // this id throws ClassCastException instead of breaking out.
      LinearLayout appVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (appVersionLayout == null) {
        break missingId;
      }

      id = R.id.app_version_text;
      CustomEditText appVersionText = ViewBindings.findChildViewById(rootView, id);
      if (appVersionText == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing, only the first in this
      // order is reported.
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.contact_item_text;
      // The layout must hold a Spinner under this id, because the lookup is typed as Spinner.
      Spinner contactItemText = ViewBindings.findChildViewById(rootView, id);
      if (contactItemText == null) {
        break missingId;
      }

      id = R.id.contact_send_button;
      Button contactSendButton = ViewBindings.findChildViewById(rootView, id);
      if (contactSendButton == null) {
        break missingId;
      }

      id = R.id.contact_ssid_text;
      CustomEditText contactSsidText = ViewBindings.findChildViewById(rootView, id);
      if (contactSsidText == null) {
        break missingId;
      }

      id = R.id.contact_us_check_when_no_wifi_connection;
      CustomTextView contactUsCheckWhenNoWifiConnection = ViewBindings.findChildViewById(rootView, id);
      if (contactUsCheckWhenNoWifiConnection == null) {
        break missingId;
      }

      id = R.id.contact_us_confirm_mail_layout;
      LinearLayout contactUsConfirmMailLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactUsConfirmMailLayout == null) {
        break missingId;
      }

      id = R.id.contact_us_confirm_mail_text;
      CustomEditText contactUsConfirmMailText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsConfirmMailText == null) {
        break missingId;
      }

      id = R.id.contact_us_day_text;
      CustomEditText contactUsDayText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsDayText == null) {
        break missingId;
      }

      id = R.id.contact_us_header;
      // Looked up as a plain View, because its typed wrapper comes from CommonHeaderBinding on the
      // next step.
      View contactUsHeader = ViewBindings.findChildViewById(rootView, id);
      if (contactUsHeader == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining lookups, so the header is bound even if
      // a later lookup then breaks out and no FragmentContactUsBinding is built.
      CommonHeaderBinding binding_contactUsHeader = CommonHeaderBinding.bind(contactUsHeader);

      id = R.id.contact_us_mail_layout;
      LinearLayout contactUsMailLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactUsMailLayout == null) {
        break missingId;
      }

      id = R.id.contact_us_mail_text;
      CustomEditText contactUsMailText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsMailText == null) {
        break missingId;
      }

      id = R.id.contact_us_place_text;
      CustomEditText contactUsPlaceText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsPlaceText == null) {
        break missingId;
      }

      id = R.id.contact_us_text;
      CustomEditText contactUsText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsText == null) {
        break missingId;
      }

      id = R.id.contact_us_url;
      CustomTextView contactUsUrl = ViewBindings.findChildViewById(rootView, id);
      if (contactUsUrl == null) {
        break missingId;
      }

      id = R.id.contct_us_contents_layout;
      LinearLayout contctUsContentsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contctUsContentsLayout == null) {
        break missingId;
      }

      id = R.id.device_info_carrier;
      CustomEditText deviceInfoCarrier = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoCarrier == null) {
        break missingId;
      }

      id = R.id.device_info_layout;
      LinearLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoLayout == null) {
        break missingId;
      }

      id = R.id.device_info_model;
      CustomEditText deviceInfoModel = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoModel == null) {
        break missingId;
      }

      id = R.id.device_info_os;
      CustomEditText deviceInfoOs = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoOs == null) {
        break missingId;
      }

      id = R.id.device_info_osver;
      CustomEditText deviceInfoOsver = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoOsver == null) {
        break missingId;
      }

      id = R.id.fragment_change_user_info_body_layout;
      LinearLayout fragmentChangeUserInfoBodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentChangeUserInfoBodyLayout == null) {
        break missingId;
      }

      // The root fills this field with no lookup, so it cannot be missing. id is not changed here,
      // and the cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout fragmentContactUsLayout = (LinearLayout) rootView;

      id = R.id.input_item_layout;
      LinearLayout inputItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputItemLayout == null) {
        break missingId;
      }

      id = R.id.user_id_layout;
      LinearLayout userIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (userIdLayout == null) {
        break missingId;
      }

      id = R.id.user_id_text;
      CustomEditText userIdText = ViewBindings.findChildViewById(rootView, id);
      if (userIdText == null) {
        break missingId;
      }

      // Reached only after every lookup above returned non-null. The root is cast again for
      // rootView, so rootView and fragmentContactUsLayout are one object.
      return new FragmentContactUsBinding((LinearLayout) rootView, appVersionLayout,
          appVersionText, bottomLayout, contactItemText, contactSendButton, contactSsidText,
          contactUsCheckWhenNoWifiConnection, contactUsConfirmMailLayout, contactUsConfirmMailText,
          contactUsDayText, binding_contactUsHeader, contactUsMailLayout, contactUsMailText,
          contactUsPlaceText, contactUsText, contactUsUrl, contctUsContentsLayout,
          deviceInfoCarrier, deviceInfoLayout, deviceInfoModel, deviceInfoOs, deviceInfoOsver,
          fragmentChangeUserInfoBodyLayout, fragmentContactUsLayout, inputItemLayout, userIdLayout,
          userIdText);
    }
    // id still holds the failed lookup, and getResourceName turns it into the full resource name
    // of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding ends here with nothing returned, so a layout missing any one required view gives no
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
