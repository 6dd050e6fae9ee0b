/*
 * Builds the stands binding from a root view. A static table gives seven view ids slots 1 to 7,
 * and mapBindings fills an eight-slot array with slot 0 as the root. The private constructor
 * passes the slots to the parent as typed views. setVariable routes variable id 3 to setViewModel.
 * mDirtyFlags, guarded by synchronized(this), ties together invalidateAll, which sets it and
 * requests a rebind; hasPendingBindings, which reports it; and executeBindings, which clears it
 * without touching any view.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class ActivityStandsBindingImpl extends ActivityStandsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots must match the constructor's reads. bottom_navigation at slot 7 becomes
        // bottomNavigation, the first view argument, and btn_back at slot 1 becomes btnBack.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.last_updated, 3);
        sViewsWithIds.put(R.id.map_container, 4);
        sViewsWithIds.put(R.id.loading, 5);
        sViewsWithIds.put(R.id.empty_state, 6);
        sViewsWithIds.put(R.id.bottom_navigation, 7);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivityStandsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: seven ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityStandsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[7]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Slot 0 is the root; the cast expects a CoordinatorLayout at the top of the layout.
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the rebind it requests sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is nonzero, so hasPendingBindings stays true until executeBindings clears
                // it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // For example, setVariable(3, model) stores the model and returns true, while
        // setVariable(5, x) stores nothing and returns false. For id 3, a non-null value of
        // another type throws ClassCastException at the cast, and null passes the cast and clears
        // the view model.
        boolean variableSet = true;
        // 3 is the generated variable id of "viewModel"
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.StandsViewModel) variable);
        }
        else {
            variableSet = false;
        }
          return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.StandsViewModel ViewModel) {
        // Stores the reference that getViewModel returns; nothing else changes.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field id, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only zeroes the flags, since no view value is computed from the view model here.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set at first, then replaced with 0x2L by invalidateAll in the constructor body.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
