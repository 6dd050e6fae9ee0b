/*
 * Abstract binding for the login layout: it holds final references to eight views and the
 * LoginViewModel variable. Its static inflate and bind overloads all end in ViewDataBinding with
 * R.layout.activity_login, which returns the concrete subclass. That subclass fills the view
 * fields from its mapped binding array and implements setViewModel.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.dralelia.R;
import com.dralelia.ui.LoginViewModel;

/**
 * Binding for activity_login: the sign-in card, with the LoginViewModel variable.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final TextView appVersionLabel;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialCardView loginCard;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final CheckBox rememberCheckbox;

  @NonNull
  public final TextInputEditText usernameInput;

  /**
   * Null until a view model is set; the concrete binding's click and text listeners read it at
   * event time.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * The view arguments arrive in alphabetical field order; _localFieldCount is how many observed
   * fields the subclass tracks.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alertMessage, TextView appVersionLabel, ProgressBar loading,
      MaterialButton loginButton, MaterialCardView loginCard, TextInputEditText passwordInput,
      CheckBox rememberCheckbox, TextInputEditText usernameInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alertMessage = alertMessage;
    this.appVersionLabel = appVersionLabel;
    this.loading = loading;
    this.loginButton = loginButton;
    this.loginCard = loginCard;
    this.passwordInput = passwordInput;
    this.rememberCheckbox = rememberCheckbox;
    this.usernameInput = usernameInput;
  }

  /**
   * The subclass stores the value, marks it dirty and requests a rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads that take a component are where the inflating is done; the others
    // delegate to them.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root is not attached and the caller must add it to a view tree
    // itself.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // bind is the inherited ViewDataBinding static; the cast narrows its general result to this
    // layout's binding.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
