/*
 * Declares the settlement row binding, with amount, date, meta and status text views as public
 * final fields assigned once. All inflate overloads land in inflateInternal with the settlement
 * row layout, and both bind overloads land in ViewDataBinding.bind with that layout. The overloads
 * without a component use DataBindingUtil's default component.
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

public abstract class ItemSettlementRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView settlementAmount;

  @NonNull
  public final TextView settlementDate;

  @NonNull
  public final TextView settlementMeta;

  @NonNull
  public final TextView settlementStatus;

  /**
   * Views are stored as given, in the order amount, date, meta, status.
   */
  protected ItemSettlementRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settlementAmount, TextView settlementDate, TextView settlementMeta,
      TextView settlementStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settlementAmount = settlementAmount;
    this.settlementDate = settlementDate;
    this.settlementMeta = settlementMeta;
    this.settlementStatus = settlementStatus;
  }

  @NonNull
  public static ItemSettlementRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; with a null root nothing is attached, whatever attachToRoot says.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSettlementRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSettlementRowBinding>inflateInternal(inflater, R.layout.item_settlement_row, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSettlementRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemSettlementRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation, with no parent to supply layout params.
    return ViewDataBinding.<ItemSettlementRowBinding>inflateInternal(inflater, R.layout.item_settlement_row, null, false, component);
  }

  public static ItemSettlementRowBinding bind(@NonNull View view) {
    // Uses the default component; the two-argument form lets a caller pass its own.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSettlementRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the layout ID resolves to a binding of this type.
    return (ItemSettlementRowBinding)bind(component, view, R.layout.item_settlement_row);
  }
}
