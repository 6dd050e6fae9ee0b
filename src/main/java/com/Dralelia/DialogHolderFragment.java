package com.Dralelia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lets a prebuilt Dialog be shown and kept by the fragment manager.
 */
public final class DialogHolderFragment extends DialogFragment {
    private Dialog dialog = null;

    /**
     * Must be called before show(); otherwise onCreateDialog returns null.
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
