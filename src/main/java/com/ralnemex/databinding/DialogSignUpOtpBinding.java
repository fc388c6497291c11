/*
 * Binds the dialog_sign_up_otp layout in the same way. Inflate builds the tree, bind resolves each
 * required child by id into typed locals, and the private constructor stores them in final
 * non-null fields next to the root returned by getRoot. A missing child stops construction with an
 * exception naming its id, so an instance always has every view.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogSignUpOtpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBackFromOtp;

  @NonNull
  public final FrameLayout btnSignUpVerifyCode;

  /**
   * The digit ids share names with the other sheet's digit fields, and Android gives one id per
   * name across the app, so they are the same ids; the lookups stay apart only because bind
   * searches within this root.
   */
  @NonNull
  public final EditText etDigit1;

  @NonNull
  public final EditText etDigit2;

  @NonNull
  public final EditText etDigit3;

  @NonNull
  public final EditText etDigit4;

  @NonNull
  public final NestedScrollView otpScrollView;

  @NonNull
  public final ProgressBar pbSignUpVerifyLoading;

  /**
   * Same object as the private root field; bind takes it from the root view rather than searching
   * for it.
   */
  @NonNull
  public final LinearLayout signUpOtpSheetRoot;

  @NonNull
  public final TextView tvSignUpOtpSubtitle;

  @NonNull
  public final TextView tvSignUpResendTimer;

  @NonNull
  public final TextView tvSignUpVerifyBtnText;

  private DialogSignUpOtpBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBackFromOtp,
      @NonNull FrameLayout btnSignUpVerifyCode, @NonNull EditText etDigit1,
      @NonNull EditText etDigit2, @NonNull EditText etDigit3, @NonNull EditText etDigit4,
      @NonNull NestedScrollView otpScrollView, @NonNull ProgressBar pbSignUpVerifyLoading,
      @NonNull LinearLayout signUpOtpSheetRoot, @NonNull TextView tvSignUpOtpSubtitle,
      @NonNull TextView tvSignUpResendTimer, @NonNull TextView tvSignUpVerifyBtnText) {
    this.rootView = rootView;
    this.btnBackFromOtp = btnBackFromOtp;
    this.btnSignUpVerifyCode = btnSignUpVerifyCode;
    this.etDigit1 = etDigit1;
    this.etDigit2 = etDigit2;
    this.etDigit3 = etDigit3;
    this.etDigit4 = etDigit4;
    this.otpScrollView = otpScrollView;
    this.pbSignUpVerifyLoading = pbSignUpVerifyLoading;
    this.signUpOtpSheetRoot = signUpOtpSheetRoot;
    this.tvSignUpOtpSubtitle = tvSignUpOtpSubtitle;
    this.tvSignUpResendTimer = tvSignUpResendTimer;
    this.tvSignUpVerifyBtnText = tvSignUpVerifyBtnText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSignUpOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSignUpOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and is done with addView below, so a true attachToParent needs a
    // non-null parent, and bind always receives this layout's root.
    View root = inflater.inflate(R.layout.dialog_sign_up_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSignUpOtpBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    // On a break, the throw after the block runs with id still naming the failed view. Lookups run
    // in field order, so a missing etDigit2 is reported even if otpScrollView is missing too.
    missingId: {
      id = R.id.btnBackFromOtp;
      ImageView btnBackFromOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnBackFromOtp == null) {
        break missingId;
      }

      id = R.id.btnSignUpVerifyCode;
      FrameLayout btnSignUpVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUpVerifyCode == null) {
        break missingId;
      }

      id = R.id.etDigit1;
      EditText etDigit1 = ViewBindings.findChildViewById(rootView, id);
      if (etDigit1 == null) {
        break missingId;
      }

      id = R.id.etDigit2;
      EditText etDigit2 = ViewBindings.findChildViewById(rootView, id);
      if (etDigit2 == null) {
        break missingId;
      }

      id = R.id.etDigit3;
      EditText etDigit3 = ViewBindings.findChildViewById(rootView, id);
      if (etDigit3 == null) {
        break missingId;
      }

      id = R.id.etDigit4;
      EditText etDigit4 = ViewBindings.findChildViewById(rootView, id);
      if (etDigit4 == null) {
        break missingId;
      }

      id = R.id.otpScrollView;
      NestedScrollView otpScrollView = ViewBindings.findChildViewById(rootView, id);
      if (otpScrollView == null) {
        break missingId;
      }

      id = R.id.pbSignUpVerifyLoading;
      ProgressBar pbSignUpVerifyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSignUpVerifyLoading == null) {
        break missingId;
      }

      // Sits between lookups yet needs none, because it is the root cast to LinearLayout; a
      // different root type fails here with ClassCastException. id still holds
      // pbSignUpVerifyLoading's id, but no break follows, so that value is never reported for this
      // step.
      LinearLayout signUpOtpSheetRoot = (LinearLayout) rootView;

      id = R.id.tvSignUpOtpSubtitle;
      TextView tvSignUpOtpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpOtpSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSignUpResendTimer;
      TextView tvSignUpResendTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpResendTimer == null) {
        break missingId;
      }

      id = R.id.tvSignUpVerifyBtnText;
      TextView tvSignUpVerifyBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpVerifyBtnText == null) {
        break missingId;
      }

      // Reached only when every lookup is non-null; both the root field and signUpOtpSheetRoot
      // receive the same cast rootView.
      return new DialogSignUpOtpBinding((LinearLayout) rootView, btnBackFromOtp,
          btnSignUpVerifyCode, etDigit1, etDigit2, etDigit3, etDigit4, otpScrollView,
          pbSignUpVerifyLoading, signUpOtpSheetRoot, tvSignUpOtpSubtitle, tvSignUpResendTimer,
          tvSignUpVerifyBtnText);
    }
    // Resolves the id to its resource name for the message; the exception type is
    // NullPointerException, as in the auth sheet's binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
