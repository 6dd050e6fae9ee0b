/*
 * Holds typed references to the trip history screen's views: a filter ChipGroup with three chips,
 * tripsRecycler, an empty-state layout, a progress bar, a title, a back button and
 * bottomNavigation. It also has a TripHistoryViewModel slot declared as a layout variable. The
 * static inflate overloads build R.layout.activity_trips, and the bind overloads wrap a view
 * already inflated from it; each path ends in a ViewDataBinding call with that layout id. The view
 * model goes in through the abstract setViewModel and comes back through getViewModel. The chip,
 * emptyState, loading and title field names match ActivitySettlementsBinding.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.TripHistoryViewModel;

public abstract class ActivityTripsBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, in alphabetical order of field name.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnBack;

  /**
   * chipAll, chipCancelled and chipCompleted are typed Chip fields inside filterChipGroup's
   * layout.
   */
  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipCancelled;

  @NonNull
  public final Chip chipCompleted;

  /**
   * A LinearLayout here, as in the settlements screen, while the stands screen uses a TextView for
   * its emptyState.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ChipGroup filterChipGroup;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView tripsRecycler;

  /**
   * Null until setViewModel is called on the concrete subclass.
   */
  @Bindable
  protected TripHistoryViewModel mViewModel;

  /**
   * Parameters are positional, so any subclass must pass the ten views in exactly this order.
   * bottomNavigation comes first and tripsRecycler last.
   */
  protected ActivityTripsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, ImageButton btnBack, Chip chipAll, Chip chipCancelled,
      Chip chipCompleted, LinearLayout emptyState, ChipGroup filterChipGroup, ProgressBar loading,
      TextView title, RecyclerView tripsRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.chipAll = chipAll;
    this.chipCancelled = chipCancelled;
    this.chipCompleted = chipCompleted;
    this.emptyState = emptyState;
    this.filterChipGroup = filterChipGroup;
    this.loading = loading;
    this.title = title;
    this.tripsRecycler = tripsRecycler;
  }

  /**
   * Left to the concrete subclass, which decides how the view model is stored.
   */
  public abstract void setViewModel(@Nullable TripHistoryViewModel viewModel);

  @Nullable
  public TripHistoryViewModel getViewModel() {
    // Returns the last value passed to setViewModel, or null if none was.
    return mViewModel;
  }

  @NonNull
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the two-argument overload with the default component, so the view is inflated with
    // no parent and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null, the inflater adds the new view to root;
    // otherwise root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated overloads pass R.layout.activity_trips, so every inflate path builds the
    // same layout.
    return ViewDataBinding.<ActivityTripsBinding>inflateInternal(inflater, R.layout.activity_trips, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false attachToRoot leave the returned view detached.
    return ViewDataBinding.<ActivityTripsBinding>inflateInternal(inflater, R.layout.activity_trips, null, false, component);
  }

  public static ActivityTripsBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_trips, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTripsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning this binding type for R.layout.activity_trips.
    return (ActivityTripsBinding)bind(component, view, R.layout.activity_trips);
  }
}
