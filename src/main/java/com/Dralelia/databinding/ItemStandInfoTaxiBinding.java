/*
 * Holds the four text views of a taxi entry row, showing distance, driver name, plate and status,
 * under a LinearLayout root. Both inflate overloads inflate the layout and then call bind. bind
 * finds each required child by ID in a fixed order and builds the holder only if all four exist.
 * The first absent view stops the search and is reported in a NullPointerException.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralelia.R;

/**
 * A view binding for "layout/item_stand_info_taxi.xml".
 *
 * <p>Consumers typically should use the static
 * {@link ItemStandInfoTaxiBinding#inflate} and {@link ItemStandInfoTaxiBinding#bind} methods.</p>
 */
public final class ItemStandInfoTaxiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView taxiDistance;

  @NonNull
  public final TextView taxiDriverName;

  @NonNull
  public final TextView taxiPlate;

  @NonNull
  public final TextView taxiStatus;

  private ItemStandInfoTaxiBinding(@NonNull LinearLayout rootView, @NonNull TextView taxiDistance,
      @NonNull TextView taxiDriverName, @NonNull TextView taxiPlate, @NonNull TextView taxiStatus) {
    this.rootView = rootView;
    this.taxiDistance = taxiDistance;
    this.taxiDriverName = taxiDriverName;
    this.taxiPlate = taxiPlate;
    this.taxiStatus = taxiStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStandInfoTaxiBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the row gets no container layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStandInfoTaxiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third inflater argument is always false, so the returned root is the row, not the
    // parent. When attachToParent is true, the row is added to parent by hand.
    View root = inflater.inflate(R.layout.item_stand_info_taxi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStandInfoTaxiBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so the throw below can name the failing view. The order is
    // distance, driver name, plate, status: with driver name absent, the error names
    // taxi_driver_name, and plate and status are never searched.
    missingId: {
      id = R.id.taxi_distance;
      TextView taxiDistance = ViewBindings.findChildViewById(rootView, id);
      if (taxiDistance == null) {
        break missingId;
      }

      id = R.id.taxi_driver_name;
      TextView taxiDriverName = ViewBindings.findChildViewById(rootView, id);
      if (taxiDriverName == null) {
        break missingId;
      }

      id = R.id.taxi_plate;
      TextView taxiPlate = ViewBindings.findChildViewById(rootView, id);
      if (taxiPlate == null) {
        break missingId;
      }

      id = R.id.taxi_status;
      TextView taxiStatus = ViewBindings.findChildViewById(rootView, id);
      if (taxiStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the row's root is not a LinearLayout.
      return new ItemStandInfoTaxiBinding((LinearLayout) rootView, taxiDistance, taxiDriverName,
          taxiPlate, taxiStatus);
    }
    // getResourceName turns the numeric ID into its full package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
