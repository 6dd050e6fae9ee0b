/*
 * Holds typed references to the change-password dialog's views: three password inputs plus a
 * cancel and a submit button under a LinearLayout root. Both inflate overloads end in bind. bind
 * resolves every child by id, then either builds the holder or throws, naming the first view it
 * could not find.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dralelia.R;

public final class DialogChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelPassword;

  @NonNull
  public final MaterialButton btnSubmitPassword;

  @NonNull
  public final TextInputEditText confirmPassword;

  @NonNull
  public final TextInputEditText currentPassword;

  @NonNull
  public final TextInputEditText newPassword;

  private DialogChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelPassword, @NonNull MaterialButton btnSubmitPassword,
      @NonNull TextInputEditText confirmPassword, @NonNull TextInputEditText currentPassword,
      @NonNull TextInputEditText newPassword) {
    this.rootView = rootView;
    this.btnCancelPassword = btnCancelPassword;
    this.btnSubmitPassword = btnSubmitPassword;
    this.confirmPassword = confirmPassword;
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and stays detached, so the caller must add getRoot to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the parent's layout params apply to the
    // root. Attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // Lookups run in a fixed order, and id always holds the id being searched when a break
    // happens.
    missingId: {
      id = R.id.btn_cancel_password;
      MaterialButton btnCancelPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPassword == null) {
        break missingId;
      }

      id = R.id.btn_submit_password;
      MaterialButton btnSubmitPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitPassword == null) {
        break missingId;
      }

      id = R.id.confirm_password;
      TextInputEditText confirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.current_password;
      TextInputEditText currentPassword = ViewBindings.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.new_password;
      TextInputEditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      return new DialogChangePasswordBinding((LinearLayout) rootView, btnCancelPassword,
          btnSubmitPassword, confirmPassword, currentPassword, newPassword);
    }
    // Example: if only current_password is missing, the first three lookups succeed and id is
    // R.id.current_password. getResourceName turns that into the full resource name (package, type
    // id, entry current_password), which ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
