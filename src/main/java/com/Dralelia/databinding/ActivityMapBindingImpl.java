/*
 * Finds the activity_map views by id, hands them to ActivityMapBinding, and keeps a bit mask of
 * pending rebind work. A static table maps each layout id to a slot in the array that mapBindings
 * fills, with slot 0 holding the root. The private constructor then casts each slot to the type
 * the parent expects. Setting the view model stores the reference only, and executeBindings writes
 * nothing to the views; it just clears the mask.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class ActivityMapBindingImpl extends ActivityMapBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null because this layout has no included layouts to resolve.
        sIncludes = null;
        // Maps view id to array slot. For example, R.id.btn_back goes to slot 2, which the
        // constructor casts to ImageButton and passes as btnBack.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.map_container, 1);
        sViewsWithIds.put(R.id.btn_back, 2);
        sViewsWithIds.put(R.id.gps_status_indicator, 3);
        sViewsWithIds.put(R.id.gps_status_text, 4);
        sViewsWithIds.put(R.id.gps_accuracy, 5);
        sViewsWithIds.put(R.id.gps_speed, 6);
        sViewsWithIds.put(R.id.taximeter_widget, 7);
        sViewsWithIds.put(R.id.taximeter_fare_map, 8);
        sViewsWithIds.put(R.id.taximeter_distance_map, 9);
        sViewsWithIds.put(R.id.taximeter_time_map, 10);
        sViewsWithIds.put(R.id.fab_center_location, 11);
    }
    /**
     * The root FrameLayout from slot 0. It is used only to reset its tag in the constructor.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root at 0 plus the 11 ids in sViewsWithIds at slots 1 to 11. The size must
        // stay one more than the highest slot in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing observable is watched, which fits onFieldChange returning
        // false. Arguments follow the parent's parameter order, not slot order; for example, slot
        // 11 comes second as fabCenterLocation.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.card.MaterialCardView) bindings[7]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Resets the root's tag. setRootTag then records this binding on the root so later lookups
        // of that view return it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, after every field is set. It marks the binding dirty and schedules the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 1 (0x2, listed as null in the mapping below). It replaces the
                // whole mask rather than adding to it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted. Any other id changes nothing and returns false. A
        // non-null value of another type fails the cast with ClassCastException.
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.MapViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.MapViewModel ViewModel) {
        // Stores the reference without touching mDirtyFlags or requesting a rebind, so no view is
        // refreshed by this call.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the mask under the same lock the setters use; no view values are written.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set, but invalidateAll in the constructor narrows it to 0x2 before the
     * constructor returns.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
