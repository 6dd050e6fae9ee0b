/*
 * Locates the activity_profile views by id, passes them to ActivityProfileBinding, and keeps a
 * dirty mask that controls rebinding. The static table gives each view id a slot in the 20-entry
 * array that mapBindings fills, with the CoordinatorLayout root in slot 0. The private constructor
 * casts each slot to the declared field type. A stored ProfileViewModel is never read here, so
 * executeBindings has nothing to push into views and only resets the mask.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class ActivityProfileBindingImpl extends ActivityProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts are mapped.
        sIncludes = null;
        // Maps view id to slot. For example, R.id.bottom_navigation maps to slot 19, which is cast
        // to BottomNavigationView and passed first as bottomNavigation, while R.id.btn_back at
        // slot 1 is passed second.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_back, 1);
        sViewsWithIds.put(R.id.driver_name, 2);
        sViewsWithIds.put(R.id.driver_username, 3);
        sViewsWithIds.put(R.id.driver_rating, 4);
        sViewsWithIds.put(R.id.total_trips, 5);
        sViewsWithIds.put(R.id.driver_email, 6);
        sViewsWithIds.put(R.id.driver_phone, 7);
        sViewsWithIds.put(R.id.vehicle_plate, 8);
        sViewsWithIds.put(R.id.vehicle_model, 9);
        sViewsWithIds.put(R.id.vehicle_color, 10);
        sViewsWithIds.put(R.id.btn_edit_profile, 11);
        sViewsWithIds.put(R.id.btn_change_password, 12);
        sViewsWithIds.put(R.id.btn_report_issue, 13);
        sViewsWithIds.put(R.id.btn_download_data, 14);
        sViewsWithIds.put(R.id.btn_settings, 15);
        sViewsWithIds.put(R.id.btn_logout, 16);
        sViewsWithIds.put(R.id.issue_reports_recycler, 17);
        sViewsWithIds.put(R.id.loading, 18);
        sViewsWithIds.put(R.id.bottom_navigation, 19);
    }
    /**
     * The CoordinatorLayout root from slot 0, held only so its tag can be reset.
     */
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivityProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots: root at 0 and 19 ids at slots 1 to 19. The count must remain one larger than
        // the highest slot listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields (0). Argument order follows the parent constructor: slot 12
        // (btn_change_password) comes third and slot 14 (btn_download_data) fourth, so the slot
        // numbers are not in ascending order.
        super(bindingComponent, root, 0
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[19]
            , (android.widget.ImageButton) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[14]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Resets the root's tag, and setRootTag then links this binding to the root view for later
        // lookup.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called after all fields are assigned; it sets the mask and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the mask with 0x2, bit 1 of the mapping below.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until executeBindings zeroes the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is applied; any other id returns false with no effect. A non-null
        // argument of the wrong type throws ClassCastException.
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.ProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.ProfileViewModel ViewModel) {
        // Only the field changes; the mask is not updated and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroes the mask under the lock; the views are not touched.
            mDirtyFlags = 0;
        }
    }
    /**
     * Initially all ones, but the constructor's invalidateAll replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
