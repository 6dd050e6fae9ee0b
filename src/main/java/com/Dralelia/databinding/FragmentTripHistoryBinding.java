/*
 * Base type for the trip-history fragment binding. It holds the title text view and the history
 * RecyclerView as final fields, plus a trip-history view model that subclasses set through the
 * abstract setter. The static inflate overloads create the view tree from fragment_trip_history,
 * and bind attaches to a tree that already exists. The overloads without a component supply the
 * default one and forward to those that take it.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralelia.R;
import com.dralelia.ui.viewmodels.TripHistoryViewModel;

/**
 * Binding for fragment_trip_history, with the title and the history list plus a TripHistoryViewModel variable.
 */
public abstract class FragmentTripHistoryBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvTitle;

  /**
   * Null until setViewModel stores a value; getViewModel returns it unchanged.
   */
  @Bindable
  protected TripHistoryViewModel mViewModel;

  /**
   * The list comes first and the title second, so subclasses must pass the views in that order.
   */
  protected FragmentTripHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvHistory, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvHistory = rvHistory;
    this.tvTitle = tvTitle;
  }

  public abstract void setViewModel(@Nullable TripHistoryViewModel viewModel);

  @Nullable
  public TripHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards attachToRoot unchanged along with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal both inflates fragment_trip_history and returns the binding for the new
    // tree.
    return ViewDataBinding.<FragmentTripHistoryBinding>inflateInternal(inflater, R.layout.fragment_trip_history, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached tree, so the caller must attach the root view.
    return ViewDataBinding.<FragmentTripHistoryBinding>inflateInternal(inflater, R.layout.fragment_trip_history, null, false, component);
  }

  public static FragmentTripHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTripHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_trip_history.
    return (FragmentTripHistoryBinding)bind(component, view, R.layout.fragment_trip_history);
  }
}
