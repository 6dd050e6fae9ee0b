/*
 * Declares the fuel expense row binding, with its delete button and three text views as public
 * final fields. Every inflate overload ends in inflateInternal with the fuel expense layout, and
 * bind ends in ViewDataBinding.bind for that same layout. The overloads without a component fill
 * in DataBindingUtil's default component.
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

public abstract class ItemFuelExpenseBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnDeleteFuel;

  @NonNull
  public final TextView fuelAmount;

  @NonNull
  public final TextView fuelDate;

  @NonNull
  public final TextView fuelNotes;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; the view arguments
   * arrive already resolved from the layout.
   */
  protected ItemFuelExpenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnDeleteFuel, TextView fuelAmount, TextView fuelDate, TextView fuelNotes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeleteFuel = btnDeleteFuel;
    this.fuelAmount = fuelAmount;
    this.fuelDate = fuelDate;
    this.fuelNotes = fuelNotes;
  }

  @NonNull
  public static ItemFuelExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload, passing root and attachToRoot through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFuelExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemFuelExpenseBinding>inflateInternal(inflater, R.layout.item_fuel_expense, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFuelExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFuelExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the inflated row gets no layout params from a container.
    return ViewDataBinding.<ItemFuelExpenseBinding>inflateInternal(inflater, R.layout.item_fuel_expense, null, false, component);
  }

  public static ItemFuelExpenseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFuelExpenseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the component and layout ID resolving to a binding of this type.
    return (ItemFuelExpenseBinding)bind(component, view, R.layout.item_fuel_expense);
  }
}
