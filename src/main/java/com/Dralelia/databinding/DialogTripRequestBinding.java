/*
 * Base type for the trip-request dialog binding. It holds the six button and text views as final
 * fields. Its static entry points either inflate the dialog_trip_request layout or attach to a
 * view tree that already exists. The three-argument and one-argument inflate calls and the
 * one-argument bind fill in the library's default component. They forward to the deprecated
 * overloads that take a component object, and those overloads reach ViewDataBinding.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dralelia.R;

/**
 * Binding for the trip request dialog; it has no variables.
 */
public abstract class DialogTripRequestBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final MaterialButton btnReject;

  @NonNull
  public final MaterialButton btnRejectMismatch;

  @NonNull
  public final TextView tripDisabilityNotes;

  @NonNull
  public final TextView tripInfo;

  @NonNull
  public final TextView tripOptions;

  /**
   * Subclasses pass in views already found in the inflated layout. The count of local observable
   * fields goes straight to ViewDataBinding.
   */
  protected DialogTripRequestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnAccept, MaterialButton btnReject, MaterialButton btnRejectMismatch,
      TextView tripDisabilityNotes, TextView tripInfo, TextView tripOptions) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.btnRejectMismatch = btnRejectMismatch;
    this.tripDisabilityNotes = tripDisabilityNotes;
    this.tripInfo = tripInfo;
    this.tripOptions = tripOptions;
  }

  @NonNull
  public static DialogTripRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The attachToRoot flag is passed through unchanged. When it is true, the inflated tree is
    // added to root during inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTripRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogTripRequestBinding>inflateInternal(inflater, R.layout.dialog_trip_request, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTripRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTripRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<DialogTripRequestBinding>inflateInternal(inflater, R.layout.dialog_trip_request, null, false, component);
  }

  public static DialogTripRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogTripRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from dialog_trip_request, because the library
    // resolves the binding class from this layout id.
    return (DialogTripRequestBinding)bind(component, view, R.layout.dialog_trip_request);
  }
}
