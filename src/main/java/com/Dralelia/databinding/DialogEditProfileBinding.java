/*
 * Holds typed references to the edit-profile dialog's views under a ScrollView root: name, email
 * and phone inputs, a list for service options, and cancel and submit buttons. Callers reach it
 * through inflate, which inflates the layout and hands the root to bind, or through bind directly.
 * bind finds each child by id and builds the holder only if all six exist; otherwise it throws,
 * naming the first one absent.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dralelia.R;

public final class DialogEditProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCancelEdit;

  @NonNull
  public final MaterialButton btnSubmitEdit;

  @NonNull
  public final TextInputEditText editEmail;

  @NonNull
  public final TextInputEditText editName;

  @NonNull
  public final TextInputEditText editPhone;

  @NonNull
  public final RecyclerView editServiceOptionsRecycler;

  private DialogEditProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCancelEdit, @NonNull MaterialButton btnSubmitEdit,
      @NonNull TextInputEditText editEmail, @NonNull TextInputEditText editName,
      @NonNull TextInputEditText editPhone, @NonNull RecyclerView editServiceOptionsRecycler) {
    this.rootView = rootView;
    this.btnCancelEdit = btnCancelEdit;
    this.btnSubmitEdit = btnSubmitEdit;
    this.editEmail = editEmail;
    this.editName = editName;
    this.editPhone = editPhone;
    this.editServiceOptionsRecycler = editServiceOptionsRecycler;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached hierarchy with no parent; nothing is attached until the caller adds
    // getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params. The
    // explicit addView below then attaches it only when asked.
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    // If attachToParent is true, parent must not be null, or the addView call fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // Each lookup first assigns id, so after any break id names the view that was not found.
    missingId: {
      id = R.id.btn_cancel_edit;
      MaterialButton btnCancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelEdit == null) {
        break missingId;
      }

      id = R.id.btn_submit_edit;
      MaterialButton btnSubmitEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitEdit == null) {
        break missingId;
      }

      id = R.id.edit_email;
      TextInputEditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_name;
      TextInputEditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      TextInputEditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      // Example: if every view but this list exists, the first five lookups pass and id stays
      // R.id.edit_service_options_recycler. The message then carries that id's full resource name.
      id = R.id.edit_service_options_recycler;
      RecyclerView editServiceOptionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (editServiceOptionsRecycler == null) {
        break missingId;
      }

      return new DialogEditProfileBinding((ScrollView) rootView, btnCancelEdit, btnSubmitEdit,
          editEmail, editName, editPhone, editServiceOptionsRecycler);
    }
    // getResourceName gives the package, type and entry name, so the message names the view
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
