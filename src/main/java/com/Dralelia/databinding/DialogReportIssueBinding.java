/*
 * Holds typed references to the report-issue dialog's two views: a text input for the description
 * and a Spinner for the issue type, under a LinearLayout root. inflate creates the layout and
 * passes its root to bind. bind looks both views up by id and throws, naming whichever is missing
 * first.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.dralelia.R;

public final class DialogReportIssueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText issueDescriptionInput;

  @NonNull
  public final Spinner issueTypeSpinner;

  private DialogReportIssueBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText issueDescriptionInput, @NonNull Spinner issueTypeSpinner) {
    this.rootView = rootView;
    this.issueDescriptionInput = issueDescriptionInput;
    this.issueTypeSpinner = issueTypeSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReportIssueBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReportIssueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_report_issue, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportIssueBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // The description input is checked before the spinner, so if both are missing the error names
    // issue_description_input.
    missingId: {
      id = R.id.issue_description_input;
      TextInputEditText issueDescriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (issueDescriptionInput == null) {
        break missingId;
      }

      id = R.id.issue_type_spinner;
      // Example: with the description found but no spinner, id is R.id.issue_type_spinner when the
      // block is left, and the message ends in that name.
      Spinner issueTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (issueTypeSpinner == null) {
        break missingId;
      }

      return new DialogReportIssueBinding((LinearLayout) rootView, issueDescriptionInput,
          issueTypeSpinner);
    }
    // Turns the numeric id into its full resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
