/*
 * Binds the active-trip fragment layout, placing the root linear layout in slot 0 and the
 * taximeter widget in slot 1. It stores the trip-active view model it receives. One dirty-flag
 * word records pending work: invalidateAll sets a bit and requests a rebind, hasPendingBindings
 * checks for a non-zero word, and executeBindings clears it.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class FragmentTripActiveBindingImpl extends FragmentTripActiveBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // taximeter_widget is the only view with an id, so mapBindings needs 2 slots: the root
        // plus the widget.
        sViewsWithIds.put(R.id.taximeter_widget, 1);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentTripActiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentTripActiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast fails if the view with that id is not a TaximeterWidget.
        super(bindingComponent, root, 0
            , (com.dralelia.ui.widgets.TaximeterWidget) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called after mboundView0 is set, so the first rebind sees a complete object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 is the null entry in the mapping, and the viewModel bit 0 stays clear.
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
        boolean variableSet = true;
        // Id 3 selects viewModel, and a value that is not a TripActiveViewModel throws
        // ClassCastException at the cast. Other ids return false.
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.TripActiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.TripActiveViewModel ViewModel) {
        // Only stores the reference, without setting a dirty bit or requesting a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears all bits; no view is written.
            mDirtyFlags = 0;
        }
    }
    /**
     * Every bit is set until the constructor's invalidateAll replaces the word.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
