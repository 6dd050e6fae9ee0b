/*
 * Exposes the nineteen id-bearing views of the activity_profile layout as final, non-null fields,
 * plus an optional ProfileViewModel. An instance comes either from an inflate overload, which
 * inflates R.layout.activity_profile, or from bind, which wraps a tree already inflated from it.
 * The concrete subclass locates every view and hands them to the constructor here, which only
 * stores them. Fields cover driver and vehicle text, action buttons, a RecyclerView, a ProgressBar
 * and a BottomNavigationView; screen code sets their contents and listeners itself, since this
 * class only holds the references.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.ProfileViewModel;

/**
 * Binding for activity_profile, with one view field per id plus a ProfileViewModel variable.
 */
public abstract class ActivityProfileBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnChangePassword;

  @NonNull
  public final MaterialButton btnDownloadData;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnReportIssue;

  @NonNull
  public final MaterialButton btnSettings;

  @NonNull
  public final TextView driverEmail;

  @NonNull
  public final TextView driverName;

  @NonNull
  public final TextView driverPhone;

  @NonNull
  public final TextView driverRating;

  @NonNull
  public final TextView driverUsername;

  @NonNull
  public final RecyclerView issueReportsRecycler;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView totalTrips;

  @NonNull
  public final TextView vehicleColor;

  @NonNull
  public final TextView vehicleModel;

  @NonNull
  public final TextView vehiclePlate;

  @Bindable
  protected ProfileViewModel mViewModel;

  /**
   * Assigns each found view to its field. _localFieldCount goes to ViewDataBinding and sets how
   * many observable fields can be tracked. Parameters of equal type, such as the six
   * MaterialButtons, are matched only by position, so their order here and in the subclass must
   * agree.
   */
  protected ActivityProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, ImageButton btnBack, MaterialButton btnChangePassword,
      MaterialButton btnDownloadData, MaterialButton btnEditProfile, MaterialButton btnLogout,
      MaterialButton btnReportIssue, MaterialButton btnSettings, TextView driverEmail,
      TextView driverName, TextView driverPhone, TextView driverRating, TextView driverUsername,
      RecyclerView issueReportsRecycler, ProgressBar loading, TextView totalTrips,
      TextView vehicleColor, TextView vehicleModel, TextView vehiclePlate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.btnChangePassword = btnChangePassword;
    this.btnDownloadData = btnDownloadData;
    this.btnEditProfile = btnEditProfile;
    this.btnLogout = btnLogout;
    this.btnReportIssue = btnReportIssue;
    this.btnSettings = btnSettings;
    this.driverEmail = driverEmail;
    this.driverName = driverName;
    this.driverPhone = driverPhone;
    this.driverRating = driverRating;
    this.driverUsername = driverUsername;
    this.issueReportsRecycler = issueReportsRecycler;
    this.loading = loading;
    this.totalTrips = totalTrips;
    this.vehicleColor = vehicleColor;
    this.vehicleModel = vehicleModel;
    this.vehiclePlate = vehiclePlate;
  }

  /**
   * The subclass supplies the body; null clears the stored model.
   */
  public abstract void setViewModel(@Nullable ProfileViewModel viewModel);

  @Nullable
  public ProfileViewModel getViewModel() {
    // Returns the stored model, or null if none has been set.
    return mViewModel;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's current default component, possibly null, and delegates to the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_profile, optionally attaching it to root, and
    // returns the binding the library builds for that layout.
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, producing a detached tree.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false attach flag make this equivalent to the one-argument overload with a
    // caller-chosen component.
    return ViewDataBinding.<ActivityProfileBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }

  public static ActivityProfileBinding bind(@NonNull View view) {
    // view must be the root of a tree already inflated from activity_profile; this call does no
    // inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // Casting is correct only if the library's binding for R.layout.activity_profile is this
    // class.
    return (ActivityProfileBinding)bind(component, view, R.layout.activity_profile);
  }
}
