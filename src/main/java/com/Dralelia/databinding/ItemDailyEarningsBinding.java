/*
 * Holds direct references to the three text views of a daily earnings card. Every inflate overload
 * inflates the layout and finishes in bind. bind looks up each required child by ID and constructs
 * the holder only when all are found; otherwise it throws, naming the first missing ID. The fields
 * are final and set once in the private constructor.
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
 * A view binding for "layout/item_daily_earnings.xml".
 *
 * <p>Consumers typically should use the static
 * {@link ItemDailyEarningsBinding#inflate} and {@link ItemDailyEarningsBinding#bind} methods.</p>
 */
public final class ItemDailyEarningsBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView earnings;

  @NonNull
  public final TextView tripsCount;

  private ItemDailyEarningsBinding(@NonNull MaterialCardView rootView, @NonNull TextView date,
      @NonNull TextView earnings, @NonNull TextView tripsCount) {
    this.rootView = rootView;
    this.date = date;
    this.earnings = earnings;
    this.tripsCount = tripsCount;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDailyEarningsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives the root no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDailyEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so root stays the inflated card itself
    // rather than the parent. The parent's layout params are still applied, and attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.item_daily_earnings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDailyEarningsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so after a break id holds the view that was missing. Checks run
    // in the order date, earnings, trips_count: if earnings is missing, the message ends with the
    // full resource name of earnings and trips_count is never looked up.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.earnings;
      TextView earnings = ViewBindings.findChildViewById(rootView, id);
      if (earnings == null) {
        break missingId;
      }

      id = R.id.trips_count;
      TextView tripsCount = ViewBindings.findChildViewById(rootView, id);
      if (tripsCount == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a MaterialCardView.
      return new ItemDailyEarningsBinding((MaterialCardView) rootView, date, earnings, tripsCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
