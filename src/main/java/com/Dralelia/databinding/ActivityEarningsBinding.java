/*
 * Declares the typed handle for the activity_earnings layout: public final references to its
 * header, period buttons, earnings cards, stats, breakdown rows, daily list, spinner and bottom
 * navigation, plus a slot for the EarningsViewModel. Every static inflate and bind method ends in
 * a ViewDataBinding call with R.layout.activity_earnings, and the library returns the concrete
 * subclass whose constructor fills the fields. Overloads without a component argument fetch
 * DataBindingUtil's default component and forward to the deprecated overloads that take one.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.EarningsViewModel;

/**
 * <i>abstract</i> base binding class for Driver Earnings screen.
 */
public abstract class ActivityEarningsBinding extends ViewDataBinding {

  /**
   * Holds the last model given to setViewModel, which may be null; getViewModel returns it as
   * stored.
   */
  @Bindable
  protected EarningsViewModel mViewModel;

  // Header
  public final TextView title;
  public final ImageButton btnBack;
  public final MaterialButton btnOpenSettlements;

  // Period buttons
  public final MaterialButton btnToday;
  public final MaterialButton btnWeek;
  public final MaterialButton btnMonth;

  // Headline cards
  public final TextView todayEarnings;
  public final TextView todayEarningsLabel;
  public final TextView weekEarnings;
  public final TextView monthEarnings;

  // Stats
  public final TextView totalTrips;
  public final TextView avgPerTrip;

  // Breakdown
  public final TextView breakdownGross;
  public final TextView breakdownCommission;
  public final TextView breakdownNet;

  // Daily list + loading + nav
  public final RecyclerView dailyEarningsRecycler;
  public final ProgressBar loading;
  public final com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigation;

  /**
   * Parameters arrive in alphabetical order rather than the field order above. A subclass must
   * pass each view in exactly this sequence, or same-typed views such as the TextViews end up
   * swapped without any cast error.
   */
  protected ActivityEarningsBinding(
      Object _bindingComponent, View _root, int _localFieldCount,
      TextView avgPerTrip,
      com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigation,
      TextView breakdownCommission,
      TextView breakdownGross,
      TextView breakdownNet,
      ImageButton btnBack,
      MaterialButton btnMonth,
      MaterialButton btnOpenSettlements,
      MaterialButton btnToday,
      MaterialButton btnWeek,
      RecyclerView dailyEarningsRecycler,
      ProgressBar loading,
      TextView monthEarnings,
      TextView title,
      TextView todayEarnings,
      TextView todayEarningsLabel,
      TextView totalTrips,
      TextView weekEarnings) {
    // _localFieldCount tells the base class how many observable fields to track; the concrete
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.btnBack = btnBack;
    this.btnOpenSettlements = btnOpenSettlements;
    this.btnToday = btnToday;
    this.btnWeek = btnWeek;
    this.btnMonth = btnMonth;
    this.todayEarnings = todayEarnings;
    this.todayEarningsLabel = todayEarningsLabel;
    this.weekEarnings = weekEarnings;
    this.monthEarnings = monthEarnings;
    this.totalTrips = totalTrips;
    this.avgPerTrip = avgPerTrip;
    this.breakdownGross = breakdownGross;
    this.breakdownCommission = breakdownCommission;
    this.breakdownNet = breakdownNet;
    this.dailyEarningsRecycler = dailyEarningsRecycler;
    this.loading = loading;
    this.bottomNavigation = bottomNavigation;
  }

  public abstract void setViewModel(@Nullable EarningsViewModel viewModel);
  public EarningsViewModel getViewModel() { return mViewModel; }

  @NonNull
  public static ActivityEarningsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes DataBindingUtil's default component, so the result matches calling the two-argument
    // overload with it.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object _bindingComponent) {
    // A null parent with attachToRoot false returns the inflated view detached, so the caller must
    // place it.
    return (ActivityEarningsBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.activity_earnings, null, false, _bindingComponent);
  }

  @NonNull
  public static ActivityEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup root, boolean attachToRoot,
      @Nullable Object _bindingComponent) {
    // The inflated tree is added to root only when attachToRoot is true, as with
    // LayoutInflater.inflate.
    return (ActivityEarningsBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.activity_earnings, root, attachToRoot, _bindingComponent);
  }

  @NonNull
  public static ActivityEarningsBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEarningsBinding bind(@NonNull View view,
      @Nullable Object _bindingComponent) {
    // The layout id lets the library create or reuse the binding for a view already inflated from
    // activity_earnings.
    return (ActivityEarningsBinding) bind(_bindingComponent, view, R.layout.activity_earnings);
  }
}
