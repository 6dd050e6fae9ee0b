/*
 * Holds typed references to the stands screen's views, plus a StandsViewModel slot that the layout
 * declares as a variable. The static inflate overloads build R.layout.activity_stands, and the
 * bind overloads wrap a view already inflated from it; each path ends in a ViewDataBinding call
 * with that layout id. The view model is written only through the abstract setViewModel, which
 * ActivityStandsBindingImpl implements, and is read back through getViewModel.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.StandsViewModel;

public abstract class ActivityStandsBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor, which takes the views in
   * alphabetical order of field name rather than layout order.
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final TextView lastUpdated;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView title;

  /**
   * Null until setViewModel is called. The subclass also reaches it through setVariable with id 3.
   */
  @Bindable
  protected StandsViewModel mViewModel;

  /**
   * Changing these parameters means changing the subclass's slot-to-argument mapping with them,
   * because it passes the views positionally.
   */
  protected ActivityStandsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, ImageButton btnBack, TextView emptyState,
      TextView lastUpdated, ProgressBar loading, FrameLayout mapContainer, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.btnBack = btnBack;
    this.emptyState = emptyState;
    this.lastUpdated = lastUpdated;
    this.loading = loading;
    this.mapContainer = mapContainer;
    this.title = title;
  }

  /**
   * Implemented by ActivityStandsBindingImpl, which also routes setVariable calls for this
   * variable here.
   */
  public abstract void setViewModel(@Nullable StandsViewModel viewModel);

  @Nullable
  public StandsViewModel getViewModel() {
    // Returns the last value passed to setViewModel, or null if none was.
    return mViewModel;
  }

  @NonNull
  public static ActivityStandsBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the two-argument overload with the default component, so the view is inflated with
    // no parent and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityStandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityStandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is handed straight to the inflater; with a null root the view is never
    // attached.
    return ViewDataBinding.<ActivityStandsBinding>inflateInternal(inflater, R.layout.activity_stands, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityStandsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityStandsBinding>inflateInternal(inflater, R.layout.activity_stands, null, false, component);
  }

  public static ActivityStandsBinding bind(@NonNull View view) {
    // Wraps an existing activity_stands view. The cast in the two-argument form relies on the
    // library returning this binding type for that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStandsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityStandsBinding)bind(component, view, R.layout.activity_stands);
  }
}
