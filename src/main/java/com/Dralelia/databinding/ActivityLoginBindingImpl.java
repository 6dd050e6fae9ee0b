/*
 * Concrete login binding that keeps the two text fields and the view model's LiveData in step both
 * ways and routes the button to the view model. A four-bit dirty mask drives the work:
 * setViewModel, LiveData change callbacks and invalidateAll set bits under the object lock.
 * executeBindings takes and clears the bits at once, rereads only the LiveData whose bits are set,
 * re-registers observers and writes the text. Typed text goes the other way through inverse
 * listeners, which read mViewModel at the moment of the event.
 */
package com.dralelia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dralelia.R;

/**
 * Login binding: username_input and password_input are two-way bound to viewModel.username and
 * viewModel.password, and login_button calls viewModel.login().
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The three bound views are found by their binding_N tags, the others by id.
        sViewsWithIds = new SparseIntArray();
        // Each value is the view's index in the bindings array that mapBindings fills.
        sViewsWithIds.put(R.id.login_card, 1);
        sViewsWithIds.put(R.id.remember_checkbox, 4);
        sViewsWithIds.put(R.id.loading, 6);
        sViewsWithIds.put(R.id.alert_message, 7);
        sViewsWithIds.put(R.id.app_version_label, 8);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback1 = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View callbackArg_0) {
            // localize variables for thread safety
            // viewModel
            com.dralelia.ui.LoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no view model set, the click does nothing.
            if (viewModelJavaLangObjectNull) {
                viewModel.login();
            }
        }
    };
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener passwordInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Fires on each text change through the watcher installed in executeBindings and pushes
        // the typed text into the password LiveData. That setValue in turn marks flag 1 and
        // triggers a rebind that writes the same text back.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.getValue()
            //         is viewModel.password.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);
            // localize variables for thread safety
            com.dralelia.ui.LoginViewModel viewModel = mViewModel;
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;

            if ((viewModel) != (null)) {
                viewModelPassword = viewModel.getPassword();
                // If getPassword returns null, the typed text is not stored anywhere.
                if ((viewModelPassword) != (null)) {
                    viewModelPassword.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Mirrors the password listener for the username field and its LiveData.
     */
    private androidx.databinding.InverseBindingListener usernameInputandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.username.getValue()
            //         is viewModel.username.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(usernameInput);
            // localize variables for thread safety
            com.dralelia.ui.LoginViewModel viewModel = mViewModel;
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUsername = null;

            if ((viewModel) != (null)) {
                viewModelUsername = viewModel.getUsername();
                if ((viewModelUsername) != (null)) {
                    viewModelUsername.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: index 0 is the root FrameLayout, 2 the username input, 3 the password input
        // and 5 the login button; the sViewsWithIds entries fill the rest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 is viewModel.username, 1 is viewModel.password.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ProgressBar) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (android.widget.CheckBox) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            );
        // The binding tags were needed only for the lookup in mapBindings; clearing them leaves
        // each view's tag free.
        this.loginButton.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passwordInput.setTag(null);
        this.usernameInput.setTag(null);
        // Stores this binding on the root so that it can be found from the view later.
        setRootTag(root);
        // Schedules the first pass, which installs the listeners and the initial text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns only flag 3, yet that bit falls inside the 0xd mask, the 0xe mask and
                // the listener check, so one call redoes every binding.
                mDirtyFlags = 0x8L;
        }
        // executeBindings runs later through the rebind request, not inside this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false, so the caller learns that
        // the variable does not belong to this layout.
        if (com.dralelia.BR.viewModel == variableId) {
            setViewModel((com.dralelia.ui.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dralelia.ui.LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // OR rather than assignment keeps text bits still pending. Bit 4 (0x4) falls inside
            // both the 0xd and 0xe masks, so a new view model rereads and re-registers both
            // LiveData, but the listeners, guarded by 0x8, stay as they are.
            mDirtyFlags |= 0x4L;
        }
        // mViewModel is @Bindable, so observers of this binding hear that the variable changed.
        notifyPropertyChanged(com.dralelia.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 is username and 1 is
        // password. Returning true tells the base class that the binding is now dirty and needs a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUsername((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUsername(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelUsername, int fieldId) {
        // LiveData changes are reported with BR._all; any other field id is ignored.
        if (fieldId == com.dralelia.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == com.dralelia.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // new bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelUsername = null;
        java.lang.String viewModelUsernameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        java.lang.String viewModelPasswordGetValue = null;
        com.dralelia.ui.LoginViewModel viewModel = mViewModel;

        // 0xf covers all four flags; values are read only when at least one is set.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is bits 0, 2 and 3. For example, with dirty 0x2 (only the password changed), 0x2
            // & 0xd is 0, so this branch is skipped, while 0x2 & 0xe is 2, so the password branch
            // runs.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.username
                        viewModelUsername = viewModel.getUsername();
                    }
                    // Swaps the LiveData observed in slot 0. With null it stops observing the old
                    // one, so clearing the view model also unregisters. Updates reach this binding
                    // only once it has a lifecycle owner.
                    updateLiveDataRegistration(0, viewModelUsername);


                    if (viewModelUsername != null) {
                        // read viewModel.username.getValue()
                        viewModelUsernameGetValue = viewModelUsername.getValue();
                    }
            }
            // 0xe is bits 1, 2 and 3: a password change, a new view model, or a full invalidate.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.getPassword();
                    }
                    // Slot 1 behaves as slot 0 does, for the password LiveData.
                    updateLiveDataRegistration(1, viewModelPassword);


                    if (viewModelPassword != null) {
                        // read viewModel.password.getValue()
                        viewModelPasswordGetValue = viewModelPassword.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {
            // api target 1

            this.loginButton.setOnClickListener(mCallback1);
            // Installed only on flag 3, once per invalidateAll; the watchers read mViewModel at
            // event time, so a new view model needs no reinstall.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordInputandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, usernameInputandroidTextAttrChanged);
        }
        // The setText adapter skips text that already matches, which ends the loop started by the
        // inverse listener. A null view model or null value clears the field.
        if ((dirtyFlags & 0xeL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInput, viewModelPasswordGetValue);
        }
        // Runs only for bits 0, 2 or 3, so a password edit never rewrites the username field.
        if ((dirtyFlags & 0xdL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameInput, viewModelUsernameGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.username
        flag 1 (0x2L): viewModel.password
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
