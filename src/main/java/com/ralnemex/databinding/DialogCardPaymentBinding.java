/*
 * Gives typed access to the views of the card payment dialog layout, so callers do not repeat id
 * lookups. A caller either inflates the layout through one of the inflate methods or passes an
 * already inflated root to bind. Both paths end in bind, which resolves every required child by id
 * and hands them to the private constructor. Each field is final and assigned once, and getRoot
 * exposes the root for use as the dialog content. A layout lacking any one of the fifteen required
 * ids makes bind throw instead of returning a partial binding.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogCardPaymentBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts whatever root it is given to
   * NestedScrollView, so a root of any other class fails there with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btnCancelPayment;

  @NonNull
  public final LinearLayout btnCopyAmount;

  @NonNull
  public final LinearLayout btnCopyCard;

  @NonNull
  public final TextView btnSubmitPayment;

  @NonNull
  public final EditText etCardLast4;

  @NonNull
  public final LinearLayout layoutCountdownTimer;

  @NonNull
  public final ProgressBar pbPaymentSubmitting;

  @NonNull
  public final TextView tvBankName;

  @NonNull
  public final TextView tvCardHolder;

  @NonNull
  public final TextView tvCardNumber;

  @NonNull
  public final TextView tvCountdownTimer;

  @NonNull
  public final TextView tvExactAmount;

  @NonNull
  public final TextView tvPaymentInstructions;

  @NonNull
  public final TextView tvPaymentTitle;

  @NonNull
  public final TextView tvUniqueSuffixNote;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found. Parameters follow the field order.
   */
  private DialogCardPaymentBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView btnCancelPayment, @NonNull LinearLayout btnCopyAmount,
      @NonNull LinearLayout btnCopyCard, @NonNull TextView btnSubmitPayment,
      @NonNull EditText etCardLast4, @NonNull LinearLayout layoutCountdownTimer,
      @NonNull ProgressBar pbPaymentSubmitting, @NonNull TextView tvBankName,
      @NonNull TextView tvCardHolder, @NonNull TextView tvCardNumber,
      @NonNull TextView tvCountdownTimer, @NonNull TextView tvExactAmount,
      @NonNull TextView tvPaymentInstructions, @NonNull TextView tvPaymentTitle,
      @NonNull TextView tvUniqueSuffixNote) {
    this.rootView = rootView;
    this.btnCancelPayment = btnCancelPayment;
    this.btnCopyAmount = btnCopyAmount;
    this.btnCopyCard = btnCopyCard;
    this.btnSubmitPayment = btnSubmitPayment;
    this.etCardLast4 = etCardLast4;
    this.layoutCountdownTimer = layoutCountdownTimer;
    this.pbPaymentSubmitting = pbPaymentSubmitting;
    this.tvBankName = tvBankName;
    this.tvCardHolder = tvCardHolder;
    this.tvCardNumber = tvCardNumber;
    this.tvCountdownTimer = tvCountdownTimer;
    this.tvExactAmount = tvExactAmount;
    this.tvPaymentInstructions = tvPaymentInstructions;
    this.tvPaymentTitle = tvPaymentTitle;
    this.tvUniqueSuffixNote = tvUniqueSuffixNote;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCardPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCardPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand afterwards. A given parent still
    // supplies the root's LayoutParams. bind then receives the new root itself, whereas inflating
    // with attachToRoot true would return the parent instead.
    View root = inflater.inflate(R.layout.dialog_card_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCardPaymentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching. When a break leaves this block, id therefore
    // names the first missing view. Lookups run in field order and stop at the first null.
    missingId: {
      id = R.id.btnCancelPayment;
      // findChildViewById searches the descendants of rootView, and the result is cast to the
      // declared type. A view with the right id but a different class would fail here with
      // ClassCastException rather than being skipped.
      TextView btnCancelPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPayment == null) {
        break missingId;
      }

      id = R.id.btnCopyAmount;
      LinearLayout btnCopyAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAmount == null) {
        break missingId;
      }

      id = R.id.btnCopyCard;
      LinearLayout btnCopyCard = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCard == null) {
        break missingId;
      }

      id = R.id.btnSubmitPayment;
      TextView btnSubmitPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitPayment == null) {
        break missingId;
      }

      id = R.id.etCardLast4;
      EditText etCardLast4 = ViewBindings.findChildViewById(rootView, id);
      if (etCardLast4 == null) {
        break missingId;
      }

      id = R.id.layoutCountdownTimer;
      LinearLayout layoutCountdownTimer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountdownTimer == null) {
        break missingId;
      }

      id = R.id.pbPaymentSubmitting;
      ProgressBar pbPaymentSubmitting = ViewBindings.findChildViewById(rootView, id);
      if (pbPaymentSubmitting == null) {
        break missingId;
      }

      id = R.id.tvBankName;
      TextView tvBankName = ViewBindings.findChildViewById(rootView, id);
      if (tvBankName == null) {
        break missingId;
      }

      id = R.id.tvCardHolder;
      TextView tvCardHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvCardHolder == null) {
        break missingId;
      }

      id = R.id.tvCardNumber;
      TextView tvCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNumber == null) {
        break missingId;
      }

      id = R.id.tvCountdownTimer;
      TextView tvCountdownTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdownTimer == null) {
        break missingId;
      }

      id = R.id.tvExactAmount;
      TextView tvExactAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvExactAmount == null) {
        break missingId;
      }

      id = R.id.tvPaymentInstructions;
      TextView tvPaymentInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentInstructions == null) {
        break missingId;
      }

      id = R.id.tvPaymentTitle;
      TextView tvPaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTitle == null) {
        break missingId;
      }

      id = R.id.tvUniqueSuffixNote;
      TextView tvUniqueSuffixNote = ViewBindings.findChildViewById(rootView, id);
      if (tvUniqueSuffixNote == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view.
      return new DialogCardPaymentBinding((NestedScrollView) rootView, btnCancelPayment,
          btnCopyAmount, btnCopyCard, btnSubmitPayment, etCardLast4, layoutCountdownTimer,
          pbPaymentSubmitting, tvBankName, tvCardHolder, tvCardNumber, tvCountdownTimer,
          tvExactAmount, tvPaymentInstructions, tvPaymentTitle, tvUniqueSuffixNote);
    }
    // Converts the numeric id into its full resource name, of the form package:id/entry, so the
    // message names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout missing any required view fails here at bind time, not later at the first use of
    // the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
