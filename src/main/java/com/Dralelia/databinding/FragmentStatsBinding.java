/*
 * Base type for the stats fragment binding. It exposes no views, only a stats view-model slot that
 * subclasses fill through the abstract setter and callers read back through the getter. The static
 * inflate and bind methods pick the default component when none is given. They then hand off to
 * ViewDataBinding with the fragment_stats layout id.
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
import com.dralelia.ui.viewmodels.StatsViewModel;

/**
 * Binding for fragment_stats, which holds only the StatsViewModel variable.
 */
public abstract class FragmentStatsBinding extends ViewDataBinding {
  /**
   * Marked bindable so the layout's viewModel variable maps to it. It is null until a subclass
   * setter stores a value.
   */
  @Bindable
  protected StatsViewModel mViewModel;

  /**
   * No view fields are taken, only the count of observed local fields.
   */
  protected FragmentStatsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable StatsViewModel viewModel);

  @Nullable
  public StatsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes attachToRoot through unchanged. With false, the caller still decides where the root
    // view goes.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentStatsBinding>inflateInternal(inflater, R.layout.fragment_stats, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, LayoutInflater applies no layout parameters from a parent
    // to the root.
    return ViewDataBinding.<FragmentStatsBinding>inflateInternal(inflater, R.layout.fragment_stats, null, false, component);
  }

  public static FragmentStatsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStatsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from fragment_stats.
    return (FragmentStatsBinding)bind(component, view, R.layout.fragment_stats);
  }
}
