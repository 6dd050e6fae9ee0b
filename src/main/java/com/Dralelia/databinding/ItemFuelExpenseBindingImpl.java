/*
 * Builds the fuel expense row binding from an inflated view. mapBindings fills five slots, and the
 * constructor casts them into the base fields, tags the root with this binding and schedules a
 * rebind. The rebind only clears the dirty flag, and neither variables nor field changes cause
 * one, so this binding writes no view.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dralelia.R;

public class ItemFuelExpenseBindingImpl extends ItemFuelExpenseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots follow this table: date 1, notes 2, amount 3, delete button 4; slot 0 is the root
        // layout.
        sViewsWithIds.put(R.id.fuel_date, 1);
        sViewsWithIds.put(R.id.fuel_notes, 2);
        sViewsWithIds.put(R.id.fuel_amount, 3);
        sViewsWithIds.put(R.id.btn_delete_fuel, 4);
    }
    @NonNull
    private final LinearLayout rootLayout;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemFuelExpenseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemFuelExpenseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indexes are reordered to match the base constructor's parameter order: button
        // from 4, amount from 3, date from 1, notes from 2. Swapping two indexes here would hand
        // the wrong view to a field, or throw ClassCastException for the button.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit stands for the whole row; any nonzero value makes
                // hasPendingBindings true.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The id and value are ignored, and every call reports true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind; no view property is set.
            mDirtyFlags = 0;
        }
    }
}
