/*
 * Exposes each id-bearing view of the activity_map layout as a final, non-null field, and holds an
 * optional MapViewModel for the screen. Callers get an instance from an inflate overload, which
 * inflates the layout resource, or from bind, which wraps a view tree already inflated from it. In
 * both cases the concrete subclass finds the views and passes them to the constructor here. The
 * view model is stored through the abstract setViewModel and read back with getViewModel.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.MapViewModel;

/**
 * Binding for activity_map, with one view field per id plus a MapViewModel variable.
 */
public abstract class ActivityMapBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final FloatingActionButton fabCenterLocation;

  @NonNull
  public final TextView gpsAccuracy;

  @NonNull
  public final TextView gpsSpeed;

  @NonNull
  public final View gpsStatusIndicator;

  @NonNull
  public final TextView gpsStatusText;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView taximeterDistanceMap;

  @NonNull
  public final TextView taximeterFareMap;

  @NonNull
  public final TextView taximeterTimeMap;

  @NonNull
  public final MaterialCardView taximeterWidget;

  @Bindable
  protected MapViewModel mViewModel;

  /**
   * Stores the views the subclass already found, unchanged. _localFieldCount is the number of
   * observable fields the subclass watches and goes straight to ViewDataBinding.
   */
  protected ActivityMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnBack, FloatingActionButton fabCenterLocation, TextView gpsAccuracy,
      TextView gpsSpeed, View gpsStatusIndicator, TextView gpsStatusText, FrameLayout mapContainer,
      TextView taximeterDistanceMap, TextView taximeterFareMap, TextView taximeterTimeMap,
      MaterialCardView taximeterWidget) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.fabCenterLocation = fabCenterLocation;
    this.gpsAccuracy = gpsAccuracy;
    this.gpsSpeed = gpsSpeed;
    this.gpsStatusIndicator = gpsStatusIndicator;
    this.gpsStatusText = gpsStatusText;
    this.mapContainer = mapContainer;
    this.taximeterDistanceMap = taximeterDistanceMap;
    this.taximeterFareMap = taximeterFareMap;
    this.taximeterTimeMap = taximeterTimeMap;
    this.taximeterWidget = taximeterWidget;
  }

  /**
   * The subclass implements this; passing null clears the model.
   */
  public abstract void setViewModel(@Nullable MapViewModel viewModel);

  @Nullable
  public MapViewModel getViewModel() {
    // Returns null until setViewModel or setVariable has stored a model.
    return mViewModel;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes whatever DataBindingUtil currently holds as the default component and defers to the
    // four-argument overload. With attachToRoot true, the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_map and returns the binding the library creates
    // for it. The type argument assumes that layout maps to this class.
    return ViewDataBinding.<ActivityMapBinding>inflateInternal(inflater, R.layout.activity_map, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new tree is detached and its root layout params are not
    // resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false explicitly, matching the one-argument overload above.
    return ViewDataBinding.<ActivityMapBinding>inflateInternal(inflater, R.layout.activity_map, null, false, component);
  }

  public static ActivityMapBinding bind(@NonNull View view) {
    // view must be the root of a tree inflated from activity_map. Nothing is inflated here.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMapBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding registered for R.layout.activity_map.
    return (ActivityMapBinding)bind(component, view, R.layout.activity_map);
  }
}
