/*
 * Declares the issue report row binding, exposing date, description, status and type text views as
 * public final fields set once in the constructor. Its static inflate overloads all reach
 * inflateInternal with the issue report layout, and both bind overloads reach ViewDataBinding.bind
 * with that layout. The component-free forms pass DataBindingUtil's default component.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public abstract class ItemIssueReportBinding extends ViewDataBinding {
  @NonNull
  public final TextView issueDate;

  @NonNull
  public final TextView issueDescription;

  @NonNull
  public final TextView issueStatus;

  @NonNull
  public final TextView issueType;

  /**
   * The four views are passed in parameter order, not layout order, and are stored without checks.
   */
  protected ItemIssueReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView issueDate, TextView issueDescription, TextView issueStatus, TextView issueType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.issueDate = issueDate;
    this.issueDescription = issueDescription;
    this.issueStatus = issueStatus;
    this.issueType = issueType;
  }

  @NonNull
  public static ItemIssueReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the row to root; false only uses root for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemIssueReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemIssueReportBinding>inflateInternal(inflater, R.layout.item_issue_report, root, attachToRoot, component);
  }

  @NonNull
  public static ItemIssueReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemIssueReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent.
    return ViewDataBinding.<ItemIssueReportBinding>inflateInternal(inflater, R.layout.item_issue_report, null, false, component);
  }

  public static ItemIssueReportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemIssueReportBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns whatever binding the component and layout ID resolve to, cast to this type.
    return (ItemIssueReportBinding)bind(component, view, R.layout.item_issue_report);
  }
}
