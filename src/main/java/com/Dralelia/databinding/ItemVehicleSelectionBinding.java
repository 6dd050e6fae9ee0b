/*
 * Gives typed access to the vehicle selection card's select button and its badge, description and
 * plate text views. inflate builds the view tree and passes it to bind, which looks up each child
 * by id in a fixed order. bind either returns a binding holding all four views or throws an
 * exception naming the first id it could not find, and callers reach the card itself through
 * getRoot.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dralelia.R;

public final class ItemVehicleSelectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnSelectVehicle;

  @NonNull
  public final TextView vehicleBadge;

  @NonNull
  public final TextView vehicleDesc;

  @NonNull
  public final TextView vehiclePlate;

  private ItemVehicleSelectionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnSelectVehicle, @NonNull TextView vehicleBadge,
      @NonNull TextView vehicleDesc, @NonNull TextView vehiclePlate) {
    this.rootView = rootView;
    this.btnSelectVehicle = btnSelectVehicle;
    this.vehicleBadge = vehicleBadge;
    this.vehicleDesc = vehicleDesc;
    this.vehiclePlate = vehiclePlate;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVehicleSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVehicleSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off even when attaching, because LayoutInflater returns the parent
    // rather than the new view when asked to attach; passing the parent still lets it supply
    // layout params.
    View root = inflater.inflate(R.layout.item_vehicle_selection, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVehicleSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the resource that was not
    // found, so one throw after the block covers every view.
    missingId: {
      id = R.id.btn_select_vehicle;
      MaterialButton btnSelectVehicle = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectVehicle == null) {
        break missingId;
      }

      // Lookups stop at the first miss, so if both the button and the badge are absent only the
      // button's id is reported.
      id = R.id.vehicle_badge;
      TextView vehicleBadge = ViewBindings.findChildViewById(rootView, id);
      if (vehicleBadge == null) {
        break missingId;
      }

      id = R.id.vehicle_desc;
      TextView vehicleDesc = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDesc == null) {
        break missingId;
      }

      id = R.id.vehicle_plate;
      TextView vehiclePlate = ViewBindings.findChildViewById(rootView, id);
      if (vehiclePlate == null) {
        break missingId;
      }

      // The root itself must be a MaterialCardView, or this cast throws ClassCastException.
      return new ItemVehicleSelectionBinding((MaterialCardView) rootView, btnSelectVehicle,
          vehicleBadge, vehicleDesc, vehiclePlate);
    }
    // getResourceName turns the failing numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
