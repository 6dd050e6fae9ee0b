/*
 * Concrete binding for the earnings layout. The public constructor runs mapBindings over the root,
 * which fills a 19-slot array: slot 0 is the root CoordinatorLayout, and slots 1 to 18 hold the
 * views whose ids sViewsWithIds maps to those indexes. The private constructor casts each slot and
 * hands it to the base class. A long of dirty flags, read and written only inside synchronized
 * blocks, records whether a rebind is pending.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.EarningsViewModel;

/**
 * Binder for the Driver Earnings screen.
 *
 * <p>Walks the view tree to provide refs to the 18 ids of the layout and holds the
 * view model; no expressions are bound.
 */
public class ActivityEarningsBindingImpl extends ActivityEarningsBinding {

  /**
   * No included layouts are given to mapBindings, so only the root and the views listed in
   * sViewsWithIds are collected.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Keys are view ids and values are indexes into the bindings array, and these must match the
    // casts in the private constructor. For example, R.id.loading maps to 17, and slot 17 is cast
    // to ProgressBar.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_back, 1);
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.btn_open_settlements, 3);
    sViewsWithIds.put(R.id.btn_today, 4);
    sViewsWithIds.put(R.id.btn_week, 5);
    sViewsWithIds.put(R.id.btn_month, 6);
    sViewsWithIds.put(R.id.today_earnings, 7);
    sViewsWithIds.put(R.id.today_earnings_label, 8);
    sViewsWithIds.put(R.id.week_earnings, 9);
    sViewsWithIds.put(R.id.month_earnings, 10);
    sViewsWithIds.put(R.id.total_trips, 11);
    sViewsWithIds.put(R.id.avg_per_trip, 12);
    sViewsWithIds.put(R.id.breakdown_gross, 13);
    sViewsWithIds.put(R.id.breakdown_commission, 14);
    sViewsWithIds.put(R.id.breakdown_net, 15);
    sViewsWithIds.put(R.id.daily_earnings_recycler, 16);
    sViewsWithIds.put(R.id.loading, 17);
    sViewsWithIds.put(R.id.bottom_navigation, 18);
  }

  /**
   * Starts at -1, with every bit set, so the binding counts as dirty until the constructor's
   * invalidateAll stores 0x2.
   */
  private long mDirtyFlags = -1L;
  private final CoordinatorLayout mboundView0;

  public ActivityEarningsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 19 is the array size: the root at index 0 plus the 18 mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private ActivityEarningsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
        (TextView) bindings[12],                               // avg_per_trip
        (BottomNavigationView) bindings[18],                   // bottom_navigation
        (TextView) bindings[14],                               // breakdown_commission
        (TextView) bindings[13],                               // breakdown_gross
        (TextView) bindings[15],                               // breakdown_net
        (ImageButton) bindings[1],                             // btn_back
        (MaterialButton) bindings[6],                          // btn_month
        (MaterialButton) bindings[3],                          // btn_open_settlements
        (MaterialButton) bindings[4],                          // btn_today
        (MaterialButton) bindings[5],                          // btn_week
        (RecyclerView) bindings[16],                           // daily_earnings_recycler
        (ProgressBar) bindings[17],                            // loading
        (TextView) bindings[10],                               // month_earnings
        (TextView) bindings[2],                                // title
        (TextView) bindings[7],                                // today_earnings
        (TextView) bindings[8],                                // today_earnings_label
        (TextView) bindings[11],                               // total_trips
        (TextView) bindings[9]);                               // week_earnings
    // Clears whatever tag the inflated root carried, then setRootTag stores this binding on it so
    // that a later bind of the same view returns this object.
    this.mboundView0 = (CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first rebind.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The flag is written under the same lock that hasPendingBindings and executeBindings use, so
    // those readers never see a partial update.
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // True from construction or invalidateAll until executeBindings resets the flags to 0.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // 3 is the id of the viewModel variable
    if (3 == variableId) {
      setViewModel((EarningsViewModel) variable);
      return true;
    }
    // Returning false tells the caller this layout has no variable with that id.
    return false;
  }

  @Override
  public void setViewModel(@Nullable EarningsViewModel viewModel) {
    // Only stores the reference; no dirty bit is set and no rebind is requested, so swapping the
    // model changes no view.
    this.mViewModel = viewModel;
  }

  // Nothing is bound in this layout; only clears the dirty flags.
  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, since the base constructor got a count of 0, so no
    // change ever triggers a rebind.
    return false;
  }
}
