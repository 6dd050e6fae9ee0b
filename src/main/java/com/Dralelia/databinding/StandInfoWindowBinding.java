/*
 * Gives typed access to the stand info window: four text views for title, count, buffer and empty
 * state, a close button, a scroll view and a LinearLayout. inflate creates the LinearLayout root
 * and passes it to bind. bind resolves the seven children in the fixed order buffer, close, count,
 * empty, scroll, taxis, title, and throws on the first one missing. The binding only holds
 * references; filling the views and wiring the close button are left to its callers.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dralelia.R;

public final class StandInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView standInfoBuffer;

  @NonNull
  public final ImageButton standInfoClose;

  @NonNull
  public final TextView standInfoCount;

  @NonNull
  public final TextView standInfoEmpty;

  @NonNull
  public final ScrollView standInfoScroll;

  @NonNull
  public final LinearLayout standInfoTaxis;

  @NonNull
  public final TextView standInfoTitle;

  private StandInfoWindowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView standInfoBuffer, @NonNull ImageButton standInfoClose,
      @NonNull TextView standInfoCount, @NonNull TextView standInfoEmpty,
      @NonNull ScrollView standInfoScroll, @NonNull LinearLayout standInfoTaxis,
      @NonNull TextView standInfoTitle) {
    this.rootView = rootView;
    this.standInfoBuffer = standInfoBuffer;
    this.standInfoClose = standInfoClose;
    this.standInfoCount = standInfoCount;
    this.standInfoEmpty = standInfoEmpty;
    this.standInfoScroll = standInfoScroll;
    this.standInfoTaxis = standInfoTaxis;
    this.standInfoTitle = standInfoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StandInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StandInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach off so the new root, not the parent, is returned; the parent is passed
    // only for layout params.
    View root = inflater.inflate(R.layout.stand_info_window, parent, false);
    if (attachToParent) {
      // Adding the view by hand after inflating keeps the attach behaviour the caller asked for; a
      // null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StandInfoWindowBinding bind(@NonNull View rootView) {
    int id;
    // When a lookup fails, control leaves this block with id still naming that view's resource,
    // and the code after the block builds the error from it.
    missingId: {
      id = R.id.stand_info_buffer;
      TextView standInfoBuffer = ViewBindings.findChildViewById(rootView, id);
      if (standInfoBuffer == null) {
        break missingId;
      }

      id = R.id.stand_info_close;
      ImageButton standInfoClose = ViewBindings.findChildViewById(rootView, id);
      if (standInfoClose == null) {
        break missingId;
      }

      id = R.id.stand_info_count;
      TextView standInfoCount = ViewBindings.findChildViewById(rootView, id);
      if (standInfoCount == null) {
        break missingId;
      }

      id = R.id.stand_info_empty;
      TextView standInfoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (standInfoEmpty == null) {
        break missingId;
      }

      id = R.id.stand_info_scroll;
      ScrollView standInfoScroll = ViewBindings.findChildViewById(rootView, id);
      if (standInfoScroll == null) {
        break missingId;
      }

      // Looked up like the others and typed as LinearLayout, so a different view class at this id
      // fails at this assignment.
      id = R.id.stand_info_taxis;
      LinearLayout standInfoTaxis = ViewBindings.findChildViewById(rootView, id);
      if (standInfoTaxis == null) {
        break missingId;
      }

      id = R.id.stand_info_title;
      TextView standInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (standInfoTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new StandInfoWindowBinding((LinearLayout) rootView, standInfoBuffer, standInfoClose,
          standInfoCount, standInfoEmpty, standInfoScroll, standInfoTaxis, standInfoTitle);
    }
    // If several views are missing, only the first in lookup order is reported, for example
    // stand_info_buffer before stand_info_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
