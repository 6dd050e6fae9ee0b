/*
 * Declares the typed handle for the activity_edit_profile layout, exposing its back button,
 * progress bar and service-options list along with an EditProfileViewModel slot. The inflate and
 * bind helpers pass R.layout.activity_edit_profile to the library, which returns the concrete
 * subclass. Overloads without a component fetch DataBindingUtil's default one and forward to the
 * deprecated overloads.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralelia.R;
import com.dralelia.ui.viewmodels.EditProfileViewModel;

public abstract class ActivityEditProfileBinding extends ViewDataBinding {

  /**
   * Set only through the subclass's setViewModel, and null until then.
   */
  @Bindable
  protected EditProfileViewModel mViewModel;

  public final ImageButton btnBack;
  public final ProgressBar loading;
  public final RecyclerView serviceOptionsRecycler;

  /**
   * Views arrive in alphabetical order, and the subclass must pass them in this same sequence.
   */
  protected ActivityEditProfileBinding(
      Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnBack,
      ProgressBar loading,
      RecyclerView serviceOptionsRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.loading = loading;
    this.serviceOptionsRecycler = serviceOptionsRecycler;
  }

  public abstract void setViewModel(@Nullable EditProfileViewModel viewModel);
  public EditProfileViewModel getViewModel() { return mViewModel; }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object _bindingComponent) {
    // A null parent with attachToRoot false returns a detached view for the caller to place.
    return (ActivityEditProfileBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.activity_edit_profile, null, false, _bindingComponent);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot,
      @Nullable Object _bindingComponent) {
    // Attaches the inflated tree to root only when attachToRoot is true.
    return (ActivityEditProfileBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.activity_edit_profile, root, attachToRoot, _bindingComponent);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View view,
      @Nullable Object _bindingComponent) {
    // Looks up or creates the binding for a view already inflated from activity_edit_profile.
    return (ActivityEditProfileBinding) bind(_bindingComponent, view, R.layout.activity_edit_profile);
  }
}
