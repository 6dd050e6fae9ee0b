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
     * Must be called before show(). A fragment recreated after a configuration change has no
     * dialog: it shows nothing and closes.
     */
    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            setShowsDialog(false);
            dismiss();
        }
        return dialog;
    }
}
