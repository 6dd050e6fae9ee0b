/*
 * Finds the activity_navigation views by id and passes them to ActivityNavigationBinding, then
 * tracks pending rebinds in a small bit mask. mapBindings walks the root and fills a 17-slot array
 * using the static id-to-slot table, with slot 0 as the root. The private constructor casts each
 * slot to the field type the parent declares. Nothing in the class writes view properties:
 * setViewModel only stores the model, and executeBindings only resets the mask.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class ActivityNavigationBindingImpl extends ActivityNavigationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts are resolved for this layout.
        sIncludes = null;
        // Id-to-slot table read by mapBindings. For example, R.id.btn_arrived maps to slot 16,
        // which becomes the first constructor argument, btnArrived, cast to MaterialButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.map_container, 1);
        sViewsWithIds.put(R.id.btn_back, 2);
        sViewsWithIds.put(R.id.instruction_text, 3);
        sViewsWithIds.put(R.id.instruction_distance, 4);
        sViewsWithIds.put(R.id.speed_value, 5);
        sViewsWithIds.put(R.id.distance_remaining, 6);
        sViewsWithIds.put(R.id.eta_display, 7);
        sViewsWithIds.put(R.id.progress_bar, 8);
        sViewsWithIds.put(R.id.trip_status, 9);
        sViewsWithIds.put(R.id.passenger_name, 10);
        sViewsWithIds.put(R.id.pickup_address, 11);
        sViewsWithIds.put(R.id.destination_address, 12);
        sViewsWithIds.put(R.id.btn_call_passenger, 13);
        sViewsWithIds.put(R.id.btn_contact, 14);
        sViewsWithIds.put(R.id.btn_emergency, 15);
        sViewsWithIds.put(R.id.btn_arrived, 16);
    }
    /**
     * Root LinearLayout from slot 0; it is kept only so its tag can be reset.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityNavigationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: root at 0 plus the 16 ids at slots 1 to 16. Adding an id to the table requires
        // raising this count to stay one past the highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityNavigationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, so no observable is watched. Casts are in the parent's parameter order;
        // slot 1, the map container, is passed eleventh.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[16]
            , (android.widget.ImageButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (com.google.android.material.button.MaterialButton) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Resets the root tag before setRootTag records this binding on the root for later lookup.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must follow all field assignments because it schedules executeBindings through
        // requestRebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the mask to exactly 0x2, bit 1 in the mapping below, overwriting any other
                // bits.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The mask is non-zero after construction, so this reports true until executeBindings
            // has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 3 and returns false for anything else. A non-null object that
        // is not a NavigationViewModel throws ClassCastException at the cast.
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.NavigationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.NavigationViewModel ViewModel) {
        // Assigns the field only. The mask and the rebind schedule are left as they are.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so there is never a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the mask under the lock; views are left unchanged.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set at construction, then replaced by 0x2 when the constructor calls invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
