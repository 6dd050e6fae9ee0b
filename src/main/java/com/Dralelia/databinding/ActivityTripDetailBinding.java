/*
 * Holds typed references to the trip detail screen's views: three action buttons, a rating card
 * with its star text, and a text view for each shown trip field. It also has a TripDetailViewModel
 * slot declared as a layout variable. Static inflate overloads build
 * R.layout.activity_trip_detail, and bind overloads wrap a view already inflated from it; each
 * path ends in a ViewDataBinding call with that layout id. The view model goes in through the
 * abstract setViewModel, which the subclass implements, and comes back out through getViewModel.
 * Nothing in this class writes text into the views.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dralelia.R;
import com.dralelia.ui.viewmodels.TripDetailViewModel;

public abstract class ActivityTripDetailBinding extends ViewDataBinding {
  /**
   * Typed as ImageView, unlike the ImageButton back buttons of the other screens, so only
   * ImageView methods are available on it.
   */
  @NonNull
  public final ImageView btnBack;

  /**
   * The three MaterialButton fields sit in the id table as btn_navigation, btn_call_passenger and
   * btn_rate_trip, slots 18 to 20.
   */
  @NonNull
  public final MaterialButton btnCallPassenger;

  @NonNull
  public final MaterialButton btnNavigation;

  @NonNull
  public final MaterialButton btnRateTrip;

  /**
   * passenger_rating_card and passenger_rating_stars follow each other in the id table as slots 16
   * and 17.
   */
  @NonNull
  public final MaterialCardView passengerRatingCard;

  @NonNull
  public final TextView passengerRatingStars;

  @NonNull
  public final TextView title;

  /**
   * The four timestamp fields appear in the id table in the order created, accepted, started,
   * completed, at slots 12 to 15. Here they are declared alphabetically instead.
   */
  @NonNull
  public final TextView tripAcceptedAt;

  @NonNull
  public final TextView tripCompletedAt;

  @NonNull
  public final TextView tripCreatedAt;

  @NonNull
  public final TextView tripDate;

  @NonNull
  public final TextView tripDestination;

  @NonNull
  public final TextView tripDistance;

  @NonNull
  public final TextView tripEstimatedFare;

  /**
   * tripEstimatedFare and tripFinalFare are separate views, at slots 9 and 10 of the id table.
   */
  @NonNull
  public final TextView tripFinalFare;

  @NonNull
  public final TextView tripId;

  @NonNull
  public final TextView tripOrigin;

  @NonNull
  public final TextView tripPassengerId;

  @NonNull
  public final TextView tripStartedAt;

  @NonNull
  public final TextView tripStatus;

  /**
   * Null until setViewModel is called. The subclass also sets it through setVariable with id 3.
   */
  @Bindable
  protected TripDetailViewModel mViewModel;

  /**
   * Twenty views arrive in alphabetical field order, and the subclass picks each one from its slot
   * by index. Adding or removing a view means changing this signature and that mapping together,
   * or views land in the wrong fields or casts fail.
   */
  protected ActivityTripDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnBack, MaterialButton btnCallPassenger, MaterialButton btnNavigation,
      MaterialButton btnRateTrip, MaterialCardView passengerRatingCard,
      TextView passengerRatingStars, TextView title, TextView tripAcceptedAt,
      TextView tripCompletedAt, TextView tripCreatedAt, TextView tripDate, TextView tripDestination,
      TextView tripDistance, TextView tripEstimatedFare, TextView tripFinalFare, TextView tripId,
      TextView tripOrigin, TextView tripPassengerId, TextView tripStartedAt, TextView tripStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnCallPassenger = btnCallPassenger;
    this.btnNavigation = btnNavigation;
    this.btnRateTrip = btnRateTrip;
    this.passengerRatingCard = passengerRatingCard;
    this.passengerRatingStars = passengerRatingStars;
    this.title = title;
    this.tripAcceptedAt = tripAcceptedAt;
    this.tripCompletedAt = tripCompletedAt;
    this.tripCreatedAt = tripCreatedAt;
    this.tripDate = tripDate;
    this.tripDestination = tripDestination;
    this.tripDistance = tripDistance;
    this.tripEstimatedFare = tripEstimatedFare;
    this.tripFinalFare = tripFinalFare;
    this.tripId = tripId;
    this.tripOrigin = tripOrigin;
    this.tripPassengerId = tripPassengerId;
    this.tripStartedAt = tripStartedAt;
    this.tripStatus = tripStatus;
  }

  /**
   * Implemented by ActivityTripDetailBindingImpl, which only stores the reference.
   */
  public abstract void setViewModel(@Nullable TripDetailViewModel viewModel);

  @Nullable
  public TripDetailViewModel getViewModel() {
    // Returns the last value passed to setViewModel, or null if none was.
    return mViewModel;
  }

  @NonNull
  public static ActivityTripDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component with no parent, so the returned root is not attached to any view
    // group.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true and a non-null root, the inflater adds the new view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends in this call or the next, each passing
    // R.layout.activity_trip_detail.
    return ViewDataBinding.<ActivityTripDetailBinding>inflateInternal(inflater, R.layout.activity_trip_detail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityTripDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTripDetailBinding>inflateInternal(inflater, R.layout.activity_trip_detail, null, false, component);
  }

  public static ActivityTripDetailBinding bind(@NonNull View view) {
    // Wraps an existing activity_trip_detail view. The cast in the two-argument form relies on the
    // library returning this binding type for that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTripDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTripDetailBinding)bind(component, view, R.layout.activity_trip_detail);
  }
}
