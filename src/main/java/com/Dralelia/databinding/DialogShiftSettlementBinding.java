/*
 * Holds typed references to the shift-settlement dialog's sixteen views under a ScrollView root.
 * These are three action buttons, a percent input, a container for expense rows, and TextViews for
 * summaries and computed amounts. inflate creates the layout and passes its root to bind. bind
 * finds every view by id in a fixed order and constructs the holder only when all are present;
 * otherwise it throws, naming the first absent view. The holder stores references only: no values
 * are computed or written here.
 */
package com.dralelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.dralelia.R;

public final class DialogShiftSettlementBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAddExpense;

  @NonNull
  public final MaterialButton btnConfirmSettlement;

  @NonNull
  public final MaterialButton btnPrintSettlement;

  @NonNull
  public final TextView settlementDiscountsSummary;

  @NonNull
  public final TextView settlementDriverNetLabel;

  @NonNull
  public final TextView settlementDriverNetValue;

  @NonNull
  public final LinearLayout settlementExpensesContainer;

  @NonNull
  public final TextView settlementExpensesSummary;

  @NonNull
  public final TextView settlementFinalLabel;

  @NonNull
  public final TextView settlementFinalValue;

  @NonNull
  public final TextView settlementGrossLabel;

  @NonNull
  public final TextView settlementGrossValue;

  @NonNull
  public final TextView settlementOwnerShareValue;

  @NonNull
  public final TextView settlementPendingLabel;

  @NonNull
  public final TextView settlementPendingValue;

  @NonNull
  public final TextInputEditText settlementPercentInput;

  /**
   * Private, so bind is the only way to create a holder, and every argument has already been
   * checked for null.
   */
  private DialogShiftSettlementBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddExpense, @NonNull MaterialButton btnConfirmSettlement,
      @NonNull MaterialButton btnPrintSettlement, @NonNull TextView settlementDiscountsSummary,
      @NonNull TextView settlementDriverNetLabel, @NonNull TextView settlementDriverNetValue,
      @NonNull LinearLayout settlementExpensesContainer,
      @NonNull TextView settlementExpensesSummary, @NonNull TextView settlementFinalLabel,
      @NonNull TextView settlementFinalValue, @NonNull TextView settlementGrossLabel,
      @NonNull TextView settlementGrossValue, @NonNull TextView settlementOwnerShareValue,
      @NonNull TextView settlementPendingLabel, @NonNull TextView settlementPendingValue,
      @NonNull TextInputEditText settlementPercentInput) {
    this.rootView = rootView;
    this.btnAddExpense = btnAddExpense;
    this.btnConfirmSettlement = btnConfirmSettlement;
    this.btnPrintSettlement = btnPrintSettlement;
    this.settlementDiscountsSummary = settlementDiscountsSummary;
    this.settlementDriverNetLabel = settlementDriverNetLabel;
    this.settlementDriverNetValue = settlementDriverNetValue;
    this.settlementExpensesContainer = settlementExpensesContainer;
    this.settlementExpensesSummary = settlementExpensesSummary;
    this.settlementFinalLabel = settlementFinalLabel;
    this.settlementFinalValue = settlementFinalValue;
    this.settlementGrossLabel = settlementGrossLabel;
    this.settlementGrossValue = settlementGrossValue;
    this.settlementOwnerShareValue = settlementOwnerShareValue;
    this.settlementPendingLabel = settlementPendingLabel;
    this.settlementPendingValue = settlementPendingValue;
    this.settlementPercentInput = settlementPercentInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShiftSettlementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShiftSettlementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root the parent's layout params.
    // Attaching happens below, and only on request.
    View root = inflater.inflate(R.layout.dialog_shift_settlement, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShiftSettlementBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    // With sixteen lookups, the order matters for the error: only the first missing view is
    // reported, even if several are absent.
    missingId: {
      id = R.id.btn_add_expense;
      MaterialButton btnAddExpense = ViewBindings.findChildViewById(rootView, id);
      if (btnAddExpense == null) {
        break missingId;
      }

      id = R.id.btn_confirm_settlement;
      MaterialButton btnConfirmSettlement = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmSettlement == null) {
        break missingId;
      }

      id = R.id.btn_print_settlement;
      MaterialButton btnPrintSettlement = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintSettlement == null) {
        break missingId;
      }

      id = R.id.settlement_discounts_summary;
      TextView settlementDiscountsSummary = ViewBindings.findChildViewById(rootView, id);
      if (settlementDiscountsSummary == null) {
        break missingId;
      }

      id = R.id.settlement_driver_net_label;
      TextView settlementDriverNetLabel = ViewBindings.findChildViewById(rootView, id);
      if (settlementDriverNetLabel == null) {
        break missingId;
      }

      id = R.id.settlement_driver_net_value;
      TextView settlementDriverNetValue = ViewBindings.findChildViewById(rootView, id);
      if (settlementDriverNetValue == null) {
        break missingId;
      }

      id = R.id.settlement_expenses_container;
      // Looked up as LinearLayout. If the layout declares this id on a different view class, the
      // assignment fails with ClassCastException rather than the missing-view error.
      LinearLayout settlementExpensesContainer = ViewBindings.findChildViewById(rootView, id);
      if (settlementExpensesContainer == null) {
        break missingId;
      }

      id = R.id.settlement_expenses_summary;
      TextView settlementExpensesSummary = ViewBindings.findChildViewById(rootView, id);
      if (settlementExpensesSummary == null) {
        break missingId;
      }

      id = R.id.settlement_final_label;
      TextView settlementFinalLabel = ViewBindings.findChildViewById(rootView, id);
      if (settlementFinalLabel == null) {
        break missingId;
      }

      id = R.id.settlement_final_value;
      TextView settlementFinalValue = ViewBindings.findChildViewById(rootView, id);
      if (settlementFinalValue == null) {
        break missingId;
      }

      id = R.id.settlement_gross_label;
      TextView settlementGrossLabel = ViewBindings.findChildViewById(rootView, id);
      if (settlementGrossLabel == null) {
        break missingId;
      }

      id = R.id.settlement_gross_value;
      TextView settlementGrossValue = ViewBindings.findChildViewById(rootView, id);
      if (settlementGrossValue == null) {
        break missingId;
      }

      id = R.id.settlement_owner_share_value;
      TextView settlementOwnerShareValue = ViewBindings.findChildViewById(rootView, id);
      if (settlementOwnerShareValue == null) {
        break missingId;
      }

      id = R.id.settlement_pending_label;
      TextView settlementPendingLabel = ViewBindings.findChildViewById(rootView, id);
      if (settlementPendingLabel == null) {
        break missingId;
      }

      id = R.id.settlement_pending_value;
      TextView settlementPendingValue = ViewBindings.findChildViewById(rootView, id);
      if (settlementPendingValue == null) {
        break missingId;
      }

      id = R.id.settlement_percent_input;
      // Example: if all views exist except the percent input, fifteen lookups succeed and id ends
      // as R.id.settlement_percent_input, so the message names that entry.
      TextInputEditText settlementPercentInput = ViewBindings.findChildViewById(rootView, id);
      if (settlementPercentInput == null) {
        break missingId;
      }

      // Constructor arguments follow the same order as the lookups, one per field.
      return new DialogShiftSettlementBinding((ScrollView) rootView, btnAddExpense,
          btnConfirmSettlement, btnPrintSettlement, settlementDiscountsSummary,
          settlementDriverNetLabel, settlementDriverNetValue, settlementExpensesContainer,
          settlementExpensesSummary, settlementFinalLabel, settlementFinalValue,
          settlementGrossLabel, settlementGrossValue, settlementOwnerShareValue,
          settlementPendingLabel, settlementPendingValue, settlementPercentInput);
    }
    // getResourceName converts the stored integer id into a package-qualified name, so the error
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
