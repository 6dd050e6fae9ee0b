/*
 * Copies a TripEntity's origin, destination, last update time and final fare into the trip history
 * row, deferring the copy to executeBindings. setTrip and invalidateAll set bits in mDirtyFlags
 * under a lock and request a rebind. executeBindings then takes and clears those bits under the
 * same lock, reads the trip, formats the date and fare, and writes all four views. The layout has
 * no observable fields, so onFieldChange never schedules work, and setVariable accepts only the
 * trip variable id.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemTripHistoryBindingImpl extends ItemTripHistoryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final com.google.android.material.card.MaterialCardView rootCard;

    public ItemTripHistoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects five views from the layout into an array, which the private
        // constructor reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemTripHistoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Array slots map to the base constructor's order: slot 1 date, slot 4 destination, slot 2
        // fare and slot 3 origin, while slot 0 is the card root. A local field count of 0 matches
        // onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.rootCard = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.rootCard.setTag(null);
        this.tvDate.setTag(null);
        this.tvDestination.setTag(null);
        this.tvFare.setTag(null);
        this.tvOrigin.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules a first pass, so a new row is bound even before any
        // trip is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because the 0x2 bit alone passes the
                // 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setTrip or invalidateAll until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the generated id of the "trip" variable
        if (2 == variableId) {
            // Any other object for this id makes the cast throw ClassCastException; other ids
            // return false and leave mTrip unchanged.
            setTrip((com.dralelia.data.database.entities.TripEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTrip(@Nullable com.dralelia.data.database.entities.TripEntity Trip) {
        // The field is written before the lock is taken; the dirty bit set next is what makes the
        // following pass read it.
        this.mTrip = Trip;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means a setTrip that arrives during
            // this pass sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String tripOriginAddress = null;
        java.lang.String javaLangStringFormatTripFinalFare = null;
        java.lang.String tripUpdatedAtToString = null;
        java.lang.String tripDestinationAddress = null;
        com.dralelia.data.database.entities.TripEntity trip = mTrip;
        java.util.Date tripUpdatedAt = null;
        java.lang.Double tripFinalFare = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null trip the address and date values stay null, so those three views
                // receive null text.
                if (trip != null) {
                    // read trip.originAddress
                    tripOriginAddress = trip.getOriginAddress();
                    // read trip.destinationAddress
                    tripDestinationAddress = trip.getDestinationAddress();
                    // read trip.updatedAt
                    tripUpdatedAt = trip.getUpdatedAt();
                    // read trip.finalFare
                    tripFinalFare = trip.getFinalFare();
                }


                // read trip.updatedAt.toString()
                tripUpdatedAtToString = (tripUpdatedAt) != null ? tripUpdatedAt.toString() : null;
                // read String.format("$%.2f", trip.finalFare)
                javaLangStringFormatTripFinalFare = java.lang.String.format("$%.2f", tripFinalFare);
        }
        // Same mask as the block above, so views are written only when their values were just
        // computed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, tripUpdatedAtToString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDestination, tripDestinationAddress);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFare, javaLangStringFormatTripFinalFare);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvOrigin, tripOriginAddress);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): trip
        flag 1 (0x2L): null
    flag mapping end*/
}
