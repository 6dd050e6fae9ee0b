/*
 * Holds typed references to the views of the settlements screen and offers static ways to create
 * them: inflate builds R.layout.activity_settlements, and bind wraps a view already inflated from
 * it. Every inflate and bind overload ends in a ViewDataBinding call that passes that layout id.
 * The concrete subclass then fills the final fields through the protected constructor. The layout
 * declares no variable, so there is no view model accessor, and callers read fields such as the
 * chips in filterChipGroup or settlementsRecycler straight after creation.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.dralelia.R;

public abstract class ActivitySettlementsBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so the binding keeps pointing at the
   * same view objects for as long as it exists.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipCancelled;

  @NonNull
  public final Chip chipCompleted;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ChipGroup filterChipGroup;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final RecyclerView settlementsRecycler;

  @NonNull
  public final TextView title;

  /**
   * Views arrive in alphabetical field order, not layout order, and the subclass picks each one
   * out of its mapped array. _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected ActivitySettlementsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnBack, Chip chipAll, Chip chipCancelled, Chip chipCompleted,
      LinearLayout emptyState, ChipGroup filterChipGroup, ProgressBar loading,
      RecyclerView settlementsRecycler, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.chipAll = chipAll;
    this.chipCancelled = chipCancelled;
    this.chipCompleted = chipCompleted;
    this.emptyState = emptyState;
    this.filterChipGroup = filterChipGroup;
    this.loading = loading;
    this.settlementsRecycler = settlementsRecycler;
    this.title = title;
  }

  @NonNull
  public static ActivitySettlementsBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains through the two-argument overload with the default component, which inflates with a
    // null parent and attachToRoot false, so the new view is attached to nothing.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySettlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true and a non-null root, the inflater adds the new view to root; with
    // false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated overloads end here or in the next one, always with
    // R.layout.activity_settlements as the layout id.
    return ViewDataBinding.<ActivitySettlementsBinding>inflateInternal(inflater, R.layout.activity_settlements, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySettlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySettlementsBinding>inflateInternal(inflater, R.layout.activity_settlements, null, false, component);
  }

  public static ActivitySettlementsBinding bind(@NonNull View view) {
    // Wraps a view already inflated from activity_settlements. The cast in the two-argument form
    // relies on the library returning this binding type for that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettlementsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySettlementsBinding)bind(component, view, R.layout.activity_settlements);
  }
}
