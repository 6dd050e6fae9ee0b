/*
 * Exposes the sixteen id-bearing views of the activity_navigation layout as final, non-null
 * fields, together with an optional NavigationViewModel. The inflate overloads create the view
 * tree from R.layout.activity_navigation, while bind wraps a tree that already exists. Either path
 * ends in the concrete subclass, which locates the views and passes them up to the constructor
 * here. Buttons, text views, the progress bar and the map container are only referenced, not
 * configured; the screen's own code reads and writes them through these fields.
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

import com.google.android.material.button.MaterialButton;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.NavigationViewModel;

/**
 * Binding for activity_navigation, with one view field per id plus a NavigationViewModel variable.
 */
public abstract class ActivityNavigationBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnArrived;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCallPassenger;

  @NonNull
  public final MaterialButton btnContact;

  @NonNull
  public final MaterialButton btnEmergency;

  @NonNull
  public final TextView destinationAddress;

  @NonNull
  public final TextView distanceRemaining;

  @NonNull
  public final TextView etaDisplay;

  @NonNull
  public final TextView instructionDistance;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView passengerName;

  @NonNull
  public final TextView pickupAddress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView speedValue;

  @NonNull
  public final TextView tripStatus;

  @Bindable
  protected NavigationViewModel mViewModel;

  /**
   * Receives already-found views in declaration order and stores each one; _localFieldCount sizes
   * the observable-field tracking in ViewDataBinding. Swapping two arguments of the same type,
   * such as two MaterialButtons, would compile but bind the wrong view.
   */
  protected ActivityNavigationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnArrived, ImageButton btnBack, MaterialButton btnCallPassenger,
      MaterialButton btnContact, MaterialButton btnEmergency, TextView destinationAddress,
      TextView distanceRemaining, TextView etaDisplay, TextView instructionDistance,
      TextView instructionText, FrameLayout mapContainer, TextView passengerName,
      TextView pickupAddress, ProgressBar progressBar, TextView speedValue, TextView tripStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnArrived = btnArrived;
    this.btnBack = btnBack;
    this.btnCallPassenger = btnCallPassenger;
    this.btnContact = btnContact;
    this.btnEmergency = btnEmergency;
    this.destinationAddress = destinationAddress;
    this.distanceRemaining = distanceRemaining;
    this.etaDisplay = etaDisplay;
    this.instructionDistance = instructionDistance;
    this.instructionText = instructionText;
    this.mapContainer = mapContainer;
    this.passengerName = passengerName;
    this.pickupAddress = pickupAddress;
    this.progressBar = progressBar;
    this.speedValue = speedValue;
    this.tripStatus = tripStatus;
  }

  /**
   * Implemented by the subclass; null is accepted to clear the model.
   */
  public abstract void setViewModel(@Nullable NavigationViewModel viewModel);

  @Nullable
  public NavigationViewModel getViewModel() {
    // Reflects the last value given to setViewModel, or null if none was given.
    return mViewModel;
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component currently held by DataBindingUtil, which may be null, and defers
    // to the deprecated overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_navigation under root and returns the binding
    // created for that layout. When attachToRoot is false, root only supplies layout params.
    return ViewDataBinding.<ActivityNavigationBinding>inflateInternal(inflater, R.layout.activity_navigation, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is a detached tree whose root layout params are not
    // resolved.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Explicit null root and false attach flag, so this call never adds the view to a parent.
    return ViewDataBinding.<ActivityNavigationBinding>inflateInternal(inflater, R.layout.activity_navigation, null, false, component);
  }

  public static ActivityNavigationBinding bind(@NonNull View view) {
    // Wraps an existing view that must be the root of an activity_navigation tree. No inflation
    // happens.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNavigationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding registered for
    // R.layout.activity_navigation.
    return (ActivityNavigationBinding)bind(component, view, R.layout.activity_navigation);
  }
}
