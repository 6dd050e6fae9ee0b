/*
 * Builds the service option row binding from an inflated card. Five slots are mapped, and slots 1
 * to 4 go to the base constructor in the same order. Slot 0 becomes the root card, which is tagged
 * with this binding before a rebind is scheduled. Rebinding only resets the dirty flag.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.dralelia.R;

public class ItemServiceOptionBindingImpl extends ItemServiceOptionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Here the table order equals the constructor order: checkbox 1, icon 2, label 3, status
        // 4.
        sViewsWithIds.put(R.id.option_checkbox, 1);
        sViewsWithIds.put(R.id.option_icon, 2);
        sViewsWithIds.put(R.id.option_label, 3);
        sViewsWithIds.put(R.id.option_status, 4);
    }
    @NonNull
    private final MaterialCardView rootCard;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemServiceOptionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root card plus the four IDs in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemServiceOptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (CheckBox) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.rootCard = (MaterialCardView) bindings[0];
        // Removes the layout tag used during mapping; setRootTag then attaches this binding to the
        // root view.
        this.rootCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flag.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id and value are accepted without being stored, and true is always returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this always declines the change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
