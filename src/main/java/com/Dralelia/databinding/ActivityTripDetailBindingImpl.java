/*
 * Builds the trip detail binding from a root view. A static table gives twenty view ids slots 1 to
 * 20, and mapBindings fills a 21-slot array with the root at slot 0. The private constructor
 * reorders those slots into the parent's alphabetical parameter list. setVariable routes id 3 to
 * setViewModel. The synchronized mDirtyFlags field links invalidateAll, hasPendingBindings and
 * executeBindings, and executing only clears it, so no trip value reaches a view through this
 * binding.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class ActivityTripDetailBindingImpl extends ActivityTripDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots follow the table order, but the constructor reads them out of order. For example,
        // btn_call_passenger at slot 19 becomes btnCallPassenger, the second view argument, and
        // trip_status at slot 3 becomes tripStatus, the last.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.trip_status, 3);
        sViewsWithIds.put(R.id.trip_id, 4);
        sViewsWithIds.put(R.id.trip_date, 5);
        sViewsWithIds.put(R.id.trip_passenger_id, 6);
        sViewsWithIds.put(R.id.trip_origin, 7);
        sViewsWithIds.put(R.id.trip_destination, 8);
        sViewsWithIds.put(R.id.trip_estimated_fare, 9);
        sViewsWithIds.put(R.id.trip_final_fare, 10);
        sViewsWithIds.put(R.id.trip_distance, 11);
        sViewsWithIds.put(R.id.trip_created_at, 12);
        sViewsWithIds.put(R.id.trip_accepted_at, 13);
        sViewsWithIds.put(R.id.trip_started_at, 14);
        sViewsWithIds.put(R.id.trip_completed_at, 15);
        sViewsWithIds.put(R.id.passenger_rating_card, 16);
        sViewsWithIds.put(R.id.passenger_rating_stars, 17);
        sViewsWithIds.put(R.id.btn_navigation, 18);
        sViewsWithIds.put(R.id.btn_call_passenger, 19);
        sViewsWithIds.put(R.id.btn_rate_trip, 20);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivityTripDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: twenty ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityTripDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The index on each line must equal the slot given to that view's id in the static table;
        // a mismatch puts a view in the wrong field or fails its cast.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[19]
            , (com.google.android.material.button.MaterialButton) bindings[18]
            , (com.google.android.material.button.MaterialButton) bindings[20]
            , (com.google.android.material.card.MaterialCardView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[3]
            );
        // Slot 0 is the root; the cast expects the layout's top element to be a CoordinatorLayout.
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes after all assignments, so the first rebind request follows a fully built binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is nonzero, so hasPendingBindings reports true until executeBindings runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The lock matches the one used when the flags are written in invalidateAll and
        // executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // For example, setVariable(3, model) stores the model and returns true, and any other id
        // returns false with nothing stored. For id 3, a non-null value of another type throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        // 3 is the generated variable id of "viewModel"
        if (3 == variableId) {
            setViewModel((com.dralelia.ui.viewmodels.TripDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
          return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.viewmodels.TripDetailViewModel ViewModel) {
        // Stores the reference that getViewModel returns.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field id; nothing observable is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flags; no text view is written from the view model here.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits set at first; the constructor's invalidateAll replaces this with 0x2L before any
     * caller can read it.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
