/*
 * Holds the five text views of a trip card (date, destination, fare, origin and status) under a
 * MaterialCardView root. Inflating always ends in bind, which looks up each child by ID. bind
 * stops at the first absent view and throws a NullPointerException naming it; otherwise it passes
 * the root and all five views to the private constructor. getRoot returns the card.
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

import com.google.android.material.card.MaterialCardView;
import com.dralelia.R;

/**
 * A view binding for "layout/item_trip.xml".
 *
 * <p>Consumers typically should use the static
 * {@link ItemTripBinding#inflate} and {@link ItemTripBinding#bind} methods.</p>
 */
public final class ItemTripBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tripDate;

  @NonNull
  public final TextView tripDestination;

  @NonNull
  public final TextView tripFare;

  @NonNull
  public final TextView tripOrigin;

  @NonNull
  public final TextView tripStatus;

  private ItemTripBinding(@NonNull MaterialCardView rootView, @NonNull TextView tripDate,
      @NonNull TextView tripDestination, @NonNull TextView tripFare, @NonNull TextView tripOrigin,
      @NonNull TextView tripStatus) {
    this.rootView = rootView;
    this.tripDate = tripDate;
    this.tripDestination = tripDestination;
    this.tripFare = tripFare;
    this.tripOrigin = tripOrigin;
    this.tripStatus = tripStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false makes the inflater apply the parent's layout params while still
    // returning the card itself; the addView below does the attaching.
    View root = inflater.inflate(R.layout.item_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTripBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order date, destination, fare, origin, status, and id is set before each
    // one. If fare is missing, the block exits with id equal to R.id.trip_fare, so the message
    // names trip_fare and origin and status are skipped.
    missingId: {
      id = R.id.trip_date;
      TextView tripDate = ViewBindings.findChildViewById(rootView, id);
      if (tripDate == null) {
        break missingId;
      }

      id = R.id.trip_destination;
      TextView tripDestination = ViewBindings.findChildViewById(rootView, id);
      if (tripDestination == null) {
        break missingId;
      }

      id = R.id.trip_fare;
      TextView tripFare = ViewBindings.findChildViewById(rootView, id);
      if (tripFare == null) {
        break missingId;
      }

      id = R.id.trip_origin;
      TextView tripOrigin = ViewBindings.findChildViewById(rootView, id);
      if (tripOrigin == null) {
        break missingId;
      }

      id = R.id.trip_status;
      TextView tripStatus = ViewBindings.findChildViewById(rootView, id);
      if (tripStatus == null) {
        break missingId;
      }

      // rootView must be a MaterialCardView, or this cast throws ClassCastException.
      return new ItemTripBinding((MaterialCardView) rootView, tripDate, tripDestination, tripFare,
          tripOrigin, tripStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown instead of returning null, so callers never receive a binding with
    // missing views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
