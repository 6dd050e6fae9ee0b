/*
 * Exposes the seven id-bearing views of the activity_settings layout as final, non-null fields,
 * alongside an optional SettingsViewModel. The inflate overloads build the tree from
 * R.layout.activity_settings, and bind wraps one already inflated. The concrete subclass finds the
 * views and passes them to the constructor here. The four SwitchMaterial fields, the save button
 * and the version label are only referenced, so any syncing of switch state with the model happens
 * in calling code.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.SettingsViewModel;

/**
 * Binding for activity_settings, with one view field per id plus a SettingsViewModel variable.
 */
public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView appVersionLabel;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final SwitchMaterial switchGpsTracking;

  @NonNull
  public final SwitchMaterial switchNotifications;

  @NonNull
  public final SwitchMaterial switchSound;

  @NonNull
  public final SwitchMaterial switchVibration;

  @Bindable
  protected SettingsViewModel mViewModel;

  /**
   * Stores the found views. _localFieldCount goes to ViewDataBinding. The four SwitchMaterial
   * parameters share a type, so only position decides which switch lands in which field.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appVersionLabel, ImageButton btnBack, MaterialButton btnSave,
      SwitchMaterial switchGpsTracking, SwitchMaterial switchNotifications,
      SwitchMaterial switchSound, SwitchMaterial switchVibration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appVersionLabel = appVersionLabel;
    this.btnBack = btnBack;
    this.btnSave = btnSave;
    this.switchGpsTracking = switchGpsTracking;
    this.switchNotifications = switchNotifications;
    this.switchSound = switchSound;
    this.switchVibration = switchVibration;
  }

  /**
   * The subclass provides the body; null clears the model.
   */
  public abstract void setViewModel(@Nullable SettingsViewModel viewModel);

  @Nullable
  public SettingsViewModel getViewModel() {
    // Returns the last stored model, or null.
    return mViewModel;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's current default component and delegates to the deprecated
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_settings, attaching to root only when
    // attachToRoot is true, and returns the resulting binding.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tree is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false flag: nothing is attached.
    return ViewDataBinding.<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false, component);
  }

  public static ActivitySettingsBinding bind(@NonNull View view) {
    // Wraps an existing activity_settings root view without inflating anything.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the library's binding for R.layout.activity_settings is this class.
    return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
  }
}
