/*
 * Declares the service option row binding: a checkbox plus icon, label and status text views, held
 * as public final fields. Static inflate methods route through inflateInternal with the service
 * option layout, and bind routes through ViewDataBinding.bind with the same layout.
 * DataBindingUtil's default component is filled in when none is given.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public abstract class ItemServiceOptionBinding extends ViewDataBinding {
  /**
   * The only view here that is not a TextView; optionIcon is typed as a TextView, not an image
   * view.
   */
  @NonNull
  public final CheckBox optionCheckbox;

  @NonNull
  public final TextView optionIcon;

  @NonNull
  public final TextView optionLabel;

  @NonNull
  public final TextView optionStatus;

  protected ItemServiceOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox optionCheckbox, TextView optionIcon, TextView optionLabel, TextView optionStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionCheckbox = optionCheckbox;
    this.optionIcon = optionIcon;
    this.optionLabel = optionLabel;
    this.optionStatus = optionStatus;
  }

  @NonNull
  public static ItemServiceOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemServiceOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemServiceOptionBinding>inflateInternal(inflater, R.layout.item_service_option, root, attachToRoot, component);
  }

  @NonNull
  public static ItemServiceOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the two-argument overload, which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemServiceOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemServiceOptionBinding>inflateInternal(inflater, R.layout.item_service_option, null, false, component);
  }

  public static ItemServiceOptionBinding bind(@NonNull View view) {
    // Binds a view that is already inflated; inflate is the path when no row view exists yet.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemServiceOptionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemServiceOptionBinding)bind(component, view, R.layout.item_service_option);
  }
}
