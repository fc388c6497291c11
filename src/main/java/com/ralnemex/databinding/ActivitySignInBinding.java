/*
 * Gives typed access to the views of the activity_sign_in layout. Its ConstraintLayout root holds
 * a phone-number step, four separate digit fields, progress bars and text labels. inflate builds
 * the layout and always hands the root to bind; bind can also be called directly on a root
 * inflated elsewhere. bind looks up 23 views by id in a fixed order and stops at the first one
 * that is absent, throwing with that view's resource name. Otherwise it passes all of them to the
 * private constructor. The resulting object only exposes the views and keeps no listeners or state
 * of its own.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivitySignInBinding implements ViewBinding {
  /**
   * This is the root that bind casts to ConstraintLayout. Unlike the other fields it is private
   * and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a TextView despite its name. bind assigns the lookup result to this type, so the
   * view with this id must be a TextView or a subclass, or the assignment fails with
   * ClassCastException.
   */
  @NonNull
  public final TextView btnChangePhoneNumber;

  /**
   * A FrameLayout rather than a button widget. As with every field, the declared type must match
   * the view in the layout, or bind fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout btnSendSignInCode;

  @NonNull
  public final ImageView btnSignInBack;

  @NonNull
  public final FrameLayout btnSignInVerifyCode;

  @NonNull
  public final FrameLayout containerSignInPhone;

  /**
   * One of four separately bound digit fields. All four are required lookups in bind, so removing
   * any of them from the layout makes bind throw.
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
  public final EditText etSignInPhone;

  @NonNull
  public final LinearLayout layoutDigitBoxes;

  @NonNull
  public final LinearLayout layoutNoAccountSignUp;

  @NonNull
  public final LinearLayout layoutSignInOtpStep;

  @NonNull
  public final LinearLayout layoutSignInPhoneStep;

  @NonNull
  public final LinearLayout layoutSignInTopBar;

  @NonNull
  public final ProgressBar pbSendSignInLoading;

  @NonNull
  public final ProgressBar pbSignInVerifyLoading;

  /**
   * Typed as the androidx NestedScrollView, so the layout must use that class or a subclass for
   * this id.
   */
  @NonNull
  public final NestedScrollView signInScrollView;

  @NonNull
  public final TextView tvSendSignInCodeText;

  @NonNull
  public final TextView tvSignInHeaderTitle;

  @NonNull
  public final TextView tvSignInOtpSubtitle;

  @NonNull
  public final TextView tvSignInResendTimer;

  @NonNull
  public final TextView tvSignInVerifyBtnText;

  /**
   * Only bind calls this, and only after all 23 lookups have returned non-null, so every field is
   * safe to dereference without a null check.
   */
  private ActivitySignInBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnChangePhoneNumber, @NonNull FrameLayout btnSendSignInCode,
      @NonNull ImageView btnSignInBack, @NonNull FrameLayout btnSignInVerifyCode,
      @NonNull FrameLayout containerSignInPhone, @NonNull EditText etDigit1,
      @NonNull EditText etDigit2, @NonNull EditText etDigit3, @NonNull EditText etDigit4,
      @NonNull EditText etSignInPhone, @NonNull LinearLayout layoutDigitBoxes,
      @NonNull LinearLayout layoutNoAccountSignUp, @NonNull LinearLayout layoutSignInOtpStep,
      @NonNull LinearLayout layoutSignInPhoneStep, @NonNull LinearLayout layoutSignInTopBar,
      @NonNull ProgressBar pbSendSignInLoading, @NonNull ProgressBar pbSignInVerifyLoading,
      @NonNull NestedScrollView signInScrollView, @NonNull TextView tvSendSignInCodeText,
      @NonNull TextView tvSignInHeaderTitle, @NonNull TextView tvSignInOtpSubtitle,
      @NonNull TextView tvSignInResendTimer, @NonNull TextView tvSignInVerifyBtnText) {
    this.rootView = rootView;
    this.btnChangePhoneNumber = btnChangePhoneNumber;
    this.btnSendSignInCode = btnSendSignInCode;
    this.btnSignInBack = btnSignInBack;
    this.btnSignInVerifyCode = btnSignInVerifyCode;
    this.containerSignInPhone = containerSignInPhone;
    this.etDigit1 = etDigit1;
    this.etDigit2 = etDigit2;
    this.etDigit3 = etDigit3;
    this.etDigit4 = etDigit4;
    this.etSignInPhone = etSignInPhone;
    this.layoutDigitBoxes = layoutDigitBoxes;
    this.layoutNoAccountSignUp = layoutNoAccountSignUp;
    this.layoutSignInOtpStep = layoutSignInOtpStep;
    this.layoutSignInPhoneStep = layoutSignInPhoneStep;
    this.layoutSignInTopBar = layoutSignInTopBar;
    this.pbSendSignInLoading = pbSendSignInLoading;
    this.pbSignInVerifyLoading = pbSignInVerifyLoading;
    this.signInScrollView = signInScrollView;
    this.tvSendSignInCodeText = tvSendSignInCodeText;
    this.tvSignInHeaderTitle = tvSignInHeaderTitle;
    this.tvSignInOtpSubtitle = tvSignInOtpSubtitle;
    this.tvSignInResendTimer = tvSignInResendTimer;
    this.tvSignInVerifyBtnText = tvSignInVerifyBtnText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container. Pass the parent to the
    // other overload when one is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. The parent only supplies layout params, and
    // adding the view is left to the explicit step below.
    View root = inflater.inflate(R.layout.activity_sign_in, parent, false);
    if (attachToParent) {
      // This throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    // inflate and direct bind calls share this path, so both fail the same way on an incomplete
    // layout.
    return bind(root);
  }

  @NonNull
  public static ActivitySignInBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order, and the first null ends the block. Example: if etDigit3 is
    // absent, the check after its lookup breaks out with id equal to R.id.etDigit3. The remaining
    // 15 lookups are skipped, and the error names that id.
    missingId: {
      id = R.id.btnChangePhoneNumber;
      TextView btnChangePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePhoneNumber == null) {
        break missingId;
      }

      id = R.id.btnSendSignInCode;
      FrameLayout btnSendSignInCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSignInCode == null) {
        break missingId;
      }

      id = R.id.btnSignInBack;
      ImageView btnSignInBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSignInBack == null) {
        break missingId;
      }

      id = R.id.btnSignInVerifyCode;
      FrameLayout btnSignInVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSignInVerifyCode == null) {
        break missingId;
      }

      id = R.id.containerSignInPhone;
      FrameLayout containerSignInPhone = ViewBindings.findChildViewById(rootView, id);
      if (containerSignInPhone == null) {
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

      id = R.id.etSignInPhone;
      EditText etSignInPhone = ViewBindings.findChildViewById(rootView, id);
      if (etSignInPhone == null) {
        break missingId;
      }

      id = R.id.layoutDigitBoxes;
      LinearLayout layoutDigitBoxes = ViewBindings.findChildViewById(rootView, id);
      if (layoutDigitBoxes == null) {
        break missingId;
      }

      id = R.id.layoutNoAccountSignUp;
      LinearLayout layoutNoAccountSignUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoAccountSignUp == null) {
        break missingId;
      }

      id = R.id.layoutSignInOtpStep;
      LinearLayout layoutSignInOtpStep = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignInOtpStep == null) {
        break missingId;
      }

      id = R.id.layoutSignInPhoneStep;
      LinearLayout layoutSignInPhoneStep = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignInPhoneStep == null) {
        break missingId;
      }

      id = R.id.layoutSignInTopBar;
      LinearLayout layoutSignInTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignInTopBar == null) {
        break missingId;
      }

      id = R.id.pbSendSignInLoading;
      ProgressBar pbSendSignInLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSendSignInLoading == null) {
        break missingId;
      }

      id = R.id.pbSignInVerifyLoading;
      ProgressBar pbSignInVerifyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSignInVerifyLoading == null) {
        break missingId;
      }

      id = R.id.signInScrollView;
      NestedScrollView signInScrollView = ViewBindings.findChildViewById(rootView, id);
      if (signInScrollView == null) {
        break missingId;
      }

      id = R.id.tvSendSignInCodeText;
      TextView tvSendSignInCodeText = ViewBindings.findChildViewById(rootView, id);
      if (tvSendSignInCodeText == null) {
        break missingId;
      }

      id = R.id.tvSignInHeaderTitle;
      TextView tvSignInHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvSignInOtpSubtitle;
      TextView tvSignInOtpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInOtpSubtitle == null) {
        break missingId;
      }

      id = R.id.tvSignInResendTimer;
      TextView tvSignInResendTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInResendTimer == null) {
        break missingId;
      }

      id = R.id.tvSignInVerifyBtnText;
      TextView tvSignInVerifyBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInVerifyBtnText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup. A root of another type
      // therefore passes all lookups and then fails with ClassCastException instead of the
      // missing-view error.
      return new ActivitySignInBinding((ConstraintLayout) rootView, btnChangePhoneNumber,
          btnSendSignInCode, btnSignInBack, btnSignInVerifyCode, containerSignInPhone, etDigit1,
          etDigit2, etDigit3, etDigit4, etSignInPhone, layoutDigitBoxes, layoutNoAccountSignUp,
          layoutSignInOtpStep, layoutSignInPhoneStep, layoutSignInTopBar, pbSendSignInLoading,
          pbSignInVerifyLoading, signInScrollView, tvSendSignInCodeText, tvSignInHeaderTitle,
          tvSignInOtpSubtitle, tvSignInResendTimer, tvSignInVerifyBtnText);
    }
    // id holds the last id tried, which is the one whose lookup returned null. getResourceName
    // turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no partly filled binding ever leaves bind. The message carries the
    // resource name, so the missing view can be found in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
