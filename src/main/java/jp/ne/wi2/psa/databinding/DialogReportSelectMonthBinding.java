/*
 * Wraps the dialog_report_select_month layout, whose root is itself a CheckedTextView. Unlike the
 * lookup-based bindings, bind searches no children: the root serves as both rootView and text1.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.ne.wi2.psa.R;

public final class DialogReportSelectMonthBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private DialogReportSelectMonthBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportSelectMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportSelectMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_report_select_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportSelectMonthBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, the only check is for a null root, and the exception
    // message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 and getRoot return the same object. A root of any other type fails this cast with a
    // ClassCastException.
    CheckedTextView text1 = (CheckedTextView) rootView;

    return new DialogReportSelectMonthBinding((CheckedTextView) rootView, text1);
  }
}
