/*
 * Exposes the four text views of the item_trip_history layout and the TripEntity they show, plus
 * static entry points that build an instance by inflating that layout or by wrapping a view that
 * is already inflated. Each inflate and bind overload without a component argument fetches
 * DataBindingUtil's default component and forwards to its twin that takes one, which passes the
 * layout id to ViewDataBinding. The concrete subclass supplies setTrip and the copying of trip
 * fields into the views.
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

import com.dralelia.R;
import com.dralelia.data.database.entities.TripEntity;

public abstract class ItemTripHistoryBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDestination;

  @NonNull
  public final TextView tvFare;

  @NonNull
  public final TextView tvOrigin;

  /**
   * Holds the last trip passed to setTrip; it stays null until one is set, and getTrip returns it
   * as is.
   */
  @Bindable
  protected TripEntity mTrip;

  protected ItemTripHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDate, TextView tvDestination, TextView tvFare, TextView tvOrigin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDate = tvDate;
    this.tvDestination = tvDestination;
    this.tvFare = tvFare;
    this.tvOrigin = tvOrigin;
  }

  /**
   * Implementations store the trip and schedule a rebind, so the views change on the next binding
   * pass rather than during this call.
   */
  public abstract void setTrip(@Nullable TripEntity trip);

  @Nullable
  public TripEntity getTrip() {
    return mTrip;
  }

  @NonNull
  public static ItemTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged, adding only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTripHistoryBinding>inflateInternal(inflater, R.layout.item_trip_history, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTripHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTripHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root takes no layout params from a container and is never
    // attached.
    return ViewDataBinding.<ItemTripHistoryBinding>inflateInternal(inflater, R.layout.item_trip_history, null, false, component);
  }

  @NonNull
  public static ItemTripHistoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemTripHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding's bind is cast to this type before it is returned.
    return (ItemTripHistoryBinding)bind(component, view, R.layout.item_trip_history);
  }
}
