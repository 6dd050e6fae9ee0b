/*
 * Base type for the active-trip fragment binding. It exposes the taximeter widget as a final field
 * and keeps a trip-active view model that subclasses set through the abstract setter. Each static
 * inflate and bind overload fills in the default component where none is given. Each then
 * delegates to ViewDataBinding with the fragment_trip_active layout id, so every path returns a
 * binding of this type.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;
import com.dralelia.ui.viewmodels.TripActiveViewModel;
import com.dralelia.ui.widgets.TaximeterWidget;

/**
 * Binding for fragment_trip_active, with the taximeter widget plus a TripActiveViewModel variable.
 */
public abstract class FragmentTripActiveBinding extends ViewDataBinding {
  @NonNull
  public final TaximeterWidget taximeterWidget;

  /**
   * Null until a subclass setter stores a value; getViewModel returns it as is.
   */
  @Bindable
  protected TripActiveViewModel mViewModel;

  /**
   * The widget arrives already found in the inflated tree. Because the field is final, the same
   * widget stays for the binding's whole life.
   */
  protected FragmentTripActiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TaximeterWidget taximeterWidget) {
    super(_bindingComponent, _root, _localFieldCount);
    this.taximeterWidget = taximeterWidget;
  }

  public abstract void setViewModel(@Nullable TripActiveViewModel viewModel);

  @Nullable
  public TripActiveViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentTripActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated root is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentTripActiveBinding>inflateInternal(inflater, R.layout.fragment_trip_active, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTripActiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTripActiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller places the returned root.
    return ViewDataBinding.<FragmentTripActiveBinding>inflateInternal(inflater, R.layout.fragment_trip_active, null, false, component);
  }

  public static FragmentTripActiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTripActiveBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from fragment_trip_active.
    return (FragmentTripActiveBinding)bind(component, view, R.layout.fragment_trip_active);
  }
}
