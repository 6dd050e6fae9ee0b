/*
 * Declares the data-binding holder for the trip-completion dialog: typed fields for four buttons,
 * a title, a ticket text body and its frame, plus a bindable TripCompletionResponse slot. Every
 * inflate and bind overload delegates to ViewDataBinding with layout dialog_trip_completion, and
 * the object returned is a concrete subclass. The overloads without a component argument use
 * DataBindingUtil's default component.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dralelia.R;
import com.dralelia.models.TripCompletionResponse;

public abstract class DialogTripCompletionBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final MaterialButton btnPrint;

  @NonNull
  public final MaterialButton btnShareImage;

  @NonNull
  public final MaterialButton btnSharePdf;

  @NonNull
  public final TextView ticketBody;

  @NonNull
  public final FrameLayout ticketSheet;

  @NonNull
  public final TextView title;

  @Bindable
  protected TripCompletionResponse mCompletionData;

  protected DialogTripCompletionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnOk, MaterialButton btnPrint, MaterialButton btnShareImage,
      MaterialButton btnSharePdf, TextView ticketBody, FrameLayout ticketSheet, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.btnPrint = btnPrint;
    this.btnShareImage = btnShareImage;
    this.btnSharePdf = btnSharePdf;
    this.ticketBody = ticketBody;
    this.ticketSheet = ticketSheet;
    this.title = title;
  }

  /**
   * Abstract, so the concrete subclass decides how the data reaches ticketBody and the other
   * views.
   */
  public abstract void setCompletionData(@Nullable TripCompletionResponse completionData);

  @Nullable
  public TripCompletionResponse getCompletionData() {
    return mCompletionData;
  }

  @NonNull
  public static DialogTripCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTripCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit-component overload is deprecated. inflateInternal inflates the layout and
    // returns its binding, attaching to root only when attachToRoot is true.
    return ViewDataBinding.<DialogTripCompletionBinding>inflateInternal(inflater, R.layout.dialog_trip_completion, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTripCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTripCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null root and attachToRoot false, so the returned view is detached.
    return ViewDataBinding.<DialogTripCompletionBinding>inflateInternal(inflater, R.layout.dialog_trip_completion, null, false, component);
  }

  @NonNull
  public static DialogTripCompletionBinding bind(@NonNull View view) {
    // Uses the default component, like the non-deprecated inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTripCompletionBinding bind(@NonNull View view, @Nullable Object component) {
    // The static bind from ViewDataBinding returns a general binding. The cast relies on the view
    // having been inflated from dialog_trip_completion.
    return (DialogTripCompletionBinding)bind(component, view, R.layout.dialog_trip_completion);
  }
}
