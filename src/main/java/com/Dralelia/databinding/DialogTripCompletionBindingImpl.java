/*
 * Binds the trip-completion dialog layout. A static table tells mapBindings which array slot each
 * view with an id lands in, and the private constructor hands those views to the parent in its
 * parameter order. All state is one dirty-flag word: invalidateAll sets a bit and requests a
 * rebind, hasPendingBindings reads the word, and executeBindings clears it. The single variable,
 * completion data, arrives through setVariable or setCompletionData and is only stored in a parent
 * field.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

public class DialogTripCompletionBindingImpl extends DialogTripCompletionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the array that mapBindings returns. Slot 0
        // belongs to the root, so the seven ids fill slots 1 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.ticket_sheet, 2);
        sViewsWithIds.put(R.id.ticket_body, 3);
        sViewsWithIds.put(R.id.btn_print, 4);
        sViewsWithIds.put(R.id.btn_share_image, 5);
        sViewsWithIds.put(R.id.btn_share_pdf, 6);
        sViewsWithIds.put(R.id.btn_ok, 7);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogTripCompletionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 is the array size: the root in slot 0 plus the seven ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DialogTripCompletionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order, so slot 7 (btn_ok)
        // comes first and slot 1 (title) comes last. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs last, after every field is assigned, so the first rebind finds all views in
        // place.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The assignment replaces the word rather than ORing into it, so the starting
                // all-ones value is dropped here.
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
        // Only id 1 is accepted. Any other id returns false and changes nothing.
        if (1 == variableId) {
            setCompletionData((com.dralelia.models.TripCompletionResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCompletionData(@Nullable com.dralelia.models.TripCompletionResponse CompletionData) {
        this.mCompletionData = CompletionData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears every bit without writing to any view. hasPendingBindings then reports false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all 64 bits set, and the constructor's invalidateAll overwrites it before any
     * binding runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): completionData
        flag 1 (0x2L): null
    flag mapping end*/
}
