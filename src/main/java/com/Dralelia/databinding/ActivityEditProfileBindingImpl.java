/*
 * Concrete binding for the edit-profile layout. mapBindings fills a 4-slot array with the root
 * CoordinatorLayout at index 0 and the three mapped views at 1 to 3, and the private constructor
 * casts them into the base fields. A synchronized dirty-flag long tracks pending rebinds, and
 * executeBindings simply clears it.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dralelia.R;
import com.dralelia.ui.viewmodels.EditProfileViewModel;

/**
 * Binder for the Edit Profile screen.
 *
 * <p>Provides refs to 3 views (back button, loading, service-options recycler)
 * and holds the view model; no expressions are bound.
 */
public class ActivityEditProfileBindingImpl extends ActivityEditProfileBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_back, 1);
    // Index order differs from the constructor's argument order: the recycler is slot 2 and the
    // spinner is slot 3, matching the casts below.
    sViewsWithIds.put(R.id.service_options_recycler, 2);
    sViewsWithIds.put(R.id.loading, 3);
  }

  /**
   * All bits stay set until the constructor's invalidateAll stores 0x2.
   */
  private long mDirtyFlags = -1L;
  private final CoordinatorLayout mboundView0;

  public ActivityEditProfileBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityEditProfileBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0,
        (ImageButton) bindings[1],                  // btn_back
        (ProgressBar) bindings[3],                  // loading
        (RecyclerView) bindings[2]);                // service_options_recycler
    // Clears the root's tag and records this binding on it through setRootTag, so binding the same
    // view again yields this object.
    this.mboundView0 = (CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // 3 is the id of the viewModel variable
    if (3 == variableId) {
      setViewModel((EditProfileViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable EditProfileViewModel viewModel) {
    // Stores the model without flagging a rebind, because nothing in the layout reads it.
    this.mViewModel = viewModel;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero observed local fields, no field change can mark the binding dirty.
    return false;
  }
}
