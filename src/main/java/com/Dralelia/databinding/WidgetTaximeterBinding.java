/*
 * Binds the taximeter widget layout's six text views (labels and values for distance, fare and
 * time) through the data binding runtime. The inflate and bind overloads without a component fetch
 * DataBindingUtil's default component and forward to the deprecated overloads that take one, which
 * pass the widget_taximeter layout id to ViewDataBinding. This class declares no bindable variable
 * or setter, so putting values into the views is left to callers or to a subclass.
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

import com.dralelia.R;

public abstract class WidgetTaximeterBinding extends ViewDataBinding {
  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final TextView distanceValue;

  @NonNull
  public final TextView fareAmount;

  @NonNull
  public final TextView fareLabel;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView timeValue;

  /**
   * The local field count goes straight to ViewDataBinding; the six views are stored once and
   * never replaced.
   */
  protected WidgetTaximeterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView distanceLabel, TextView distanceValue, TextView fareAmount, TextView fareLabel,
      TextView timeLabel, TextView timeValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.distanceLabel = distanceLabel;
    this.distanceValue = distanceValue;
    this.fareAmount = fareAmount;
    this.fareLabel = fareLabel;
    this.timeLabel = timeLabel;
    this.timeValue = timeValue;
  }

  @NonNull
  public static WidgetTaximeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot as given and adds only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WidgetTaximeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WidgetTaximeterBinding>inflateInternal(inflater, R.layout.widget_taximeter, root, attachToRoot, component);
  }

  @NonNull
  public static WidgetTaximeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WidgetTaximeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the returned root has no container and no layout params from
    // one.
    return ViewDataBinding.<WidgetTaximeterBinding>inflateInternal(inflater, R.layout.widget_taximeter, null, false, component);
  }

  @NonNull
  public static WidgetTaximeterBinding bind(@NonNull View view) {
    // Uses the default component, like the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WidgetTaximeterBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding's bind is cast to this type before it is returned.
    return (WidgetTaximeterBinding)bind(component, view, R.layout.widget_taximeter);
  }
}
