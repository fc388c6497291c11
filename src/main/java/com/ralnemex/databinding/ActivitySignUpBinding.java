/*
 * Gives typed access to every view of the sign-up screen layout, so callers reach each view
 * through a field instead of looking it up by ID each time. Control runs from inflate to bind to
 * the private constructor. The layout is inflated, optionally added to a parent, and then bind
 * looks up each required view by ID and either builds the holder or throws. Every field is final
 * and set once in the constructor, so one holder stays tied to the single view tree it was built
 * from.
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

/**
 * Instances can only be made through inflate or bind, because the constructor is private. As a
 * result, every holder in use has passed bind's lookup of all required views.
 */
public final class ActivitySignUpBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Its type is ConstraintLayout because bind casts the
   * supplied root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This and the public fields below are all non-null once construction finishes. bind refuses to
   * build a holder if any one of them is absent from the tree.
   */
  @NonNull
  public final ImageView btnClearReferral;

  @NonNull
  public final ImageView btnSignUpBack;

  @NonNull
  public final FrameLayout btnSubmitSignUp;

  @NonNull
  public final FrameLayout containerFullName;

  @NonNull
  public final FrameLayout containerPhoneNumber;

  @NonNull
  public final FrameLayout containerReferralCode;

  @NonNull
  public final EditText etFullName;

  @NonNull
  public final EditText etPhoneNumber;

  @NonNull
  public final EditText etReferralCode;

  @NonNull
  public final ImageView ivFullNameIcon;

  @NonNull
  public final ImageView ivReferralStatusIcon;

  @NonNull
  public final ImageView ivToggleReferralChevron;

  @NonNull
  public final LinearLayout layoutBackToLogin;

  @NonNull
  public final LinearLayout layoutCountryPrefix;

  @NonNull
  public final LinearLayout layoutSignUpTopBar;

  @NonNull
  public final LinearLayout layoutToggleReferral;

  @NonNull
  public final ProgressBar pbReferralChecking;

  @NonNull
  public final ProgressBar pbSignUpLoading;

  @NonNull
  public final NestedScrollView signUpScrollView;

  @NonNull
  public final TextView tvReferralStatus;

  @NonNull
  public final TextView tvSignUpHeaderTitle;

  @NonNull
  public final TextView tvSubmitSignUpText;

  @NonNull
  public final TextView tvToggleReferralText;

  /**
   * Only stores its arguments. All checking for missing views happens in bind before this is
   * reached, so the constructor never sees a null view.
   */
  private ActivitySignUpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClearReferral, @NonNull ImageView btnSignUpBack,
      @NonNull FrameLayout btnSubmitSignUp, @NonNull FrameLayout containerFullName,
      @NonNull FrameLayout containerPhoneNumber, @NonNull FrameLayout containerReferralCode,
      @NonNull EditText etFullName, @NonNull EditText etPhoneNumber, @NonNull EditText etReferralCode,
      @NonNull ImageView ivFullNameIcon, @NonNull ImageView ivReferralStatusIcon,
      @NonNull ImageView ivToggleReferralChevron, @NonNull LinearLayout layoutBackToLogin,
      @NonNull LinearLayout layoutCountryPrefix, @NonNull LinearLayout layoutSignUpTopBar,
      @NonNull LinearLayout layoutToggleReferral, @NonNull ProgressBar pbReferralChecking,
      @NonNull ProgressBar pbSignUpLoading, @NonNull NestedScrollView signUpScrollView,
      @NonNull TextView tvReferralStatus, @NonNull TextView tvSignUpHeaderTitle,
      @NonNull TextView tvSubmitSignUpText, @NonNull TextView tvToggleReferralText) {
    this.rootView = rootView;
    this.btnClearReferral = btnClearReferral;
    this.btnSignUpBack = btnSignUpBack;
    this.btnSubmitSignUp = btnSubmitSignUp;
    this.containerFullName = containerFullName;
    this.containerPhoneNumber = containerPhoneNumber;
    this.containerReferralCode = containerReferralCode;
    this.etFullName = etFullName;
    this.etPhoneNumber = etPhoneNumber;
    this.etReferralCode = etReferralCode;
    this.ivFullNameIcon = ivFullNameIcon;
    this.ivReferralStatusIcon = ivReferralStatusIcon;
    this.ivToggleReferralChevron = ivToggleReferralChevron;
    this.layoutBackToLogin = layoutBackToLogin;
    this.layoutCountryPrefix = layoutCountryPrefix;
    this.layoutSignUpTopBar = layoutSignUpTopBar;
    this.layoutToggleReferral = layoutToggleReferral;
    this.pbReferralChecking = pbReferralChecking;
    this.pbSignUpLoading = pbSignUpLoading;
    this.signUpScrollView = signUpScrollView;
    this.tvReferralStatus = tvReferralStatus;
    this.tvSignUpHeaderTitle = tvSignUpHeaderTitle;
    this.tvSubmitSignUpText = tvSubmitSignUpText;
    this.tvToggleReferralText = tvToggleReferralText;
  }

  /**
   * Returns the same root view that was passed to bind. It is the top of the tree that all the
   * other fields live under.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller gets a detached tree and must place the
    // root into a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when attachToParent is true, and does any attaching
    // by hand just below. The parent is still given to the inflater, so it can build layout params
    // for the root. Passing true here and also calling addView would add the view twice.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    // If attachToParent is true, parent must be non-null, otherwise addView fails with a
    // NullPointerException. When attachToParent is false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as any view handed to bind directly.
    return bind(root);
  }

  /**
   * Expects a view tree built from the sign-up layout whose root is a ConstraintLayout. If the
   * root is some other view type, the cast at the end throws ClassCastException, even when every
   * child was found.
   */
  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the ID of the
    // view that was missing. The error message after the block relies on this.
    int id;
    // Any lookup that returns null breaks out of this block and skips the constructor call. Only
    // the first missing view, in the order below, is reported. For example, if both etPhoneNumber
    // and tvReferralStatus are absent, the break happens at etPhoneNumber and later lookups never
    // run.
    missingId: {
      id = R.id.btnClearReferral;
      // id is assigned before each lookup on purpose. If this line were moved after the lookup, a
      // failure would report the previous view's ID instead of the missing one.
      ImageView btnClearReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnClearReferral == null) {
        break missingId;
      }

      id = R.id.btnSignUpBack;
      ImageView btnSignUpBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUpBack == null) {
        break missingId;
      }

      id = R.id.btnSubmitSignUp;
      FrameLayout btnSubmitSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSignUp == null) {
        break missingId;
      }

      id = R.id.containerFullName;
      FrameLayout containerFullName = ViewBindings.findChildViewById(rootView, id);
      if (containerFullName == null) {
        break missingId;
      }

      id = R.id.containerPhoneNumber;
      FrameLayout containerPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (containerPhoneNumber == null) {
        break missingId;
      }

      id = R.id.containerReferralCode;
      FrameLayout containerReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (containerReferralCode == null) {
        break missingId;
      }

      id = R.id.etFullName;
      EditText etFullName = ViewBindings.findChildViewById(rootView, id);
      if (etFullName == null) {
        break missingId;
      }

      id = R.id.etPhoneNumber;
      EditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etReferralCode;
      EditText etReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (etReferralCode == null) {
        break missingId;
      }

      id = R.id.ivFullNameIcon;
      ImageView ivFullNameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFullNameIcon == null) {
        break missingId;
      }

      id = R.id.ivReferralStatusIcon;
      ImageView ivReferralStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivReferralStatusIcon == null) {
        break missingId;
      }

      id = R.id.ivToggleReferralChevron;
      ImageView ivToggleReferralChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivToggleReferralChevron == null) {
        break missingId;
      }

      id = R.id.layoutBackToLogin;
      LinearLayout layoutBackToLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutBackToLogin == null) {
        break missingId;
      }

      id = R.id.layoutCountryPrefix;
      LinearLayout layoutCountryPrefix = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountryPrefix == null) {
        break missingId;
      }

      id = R.id.layoutSignUpTopBar;
      LinearLayout layoutSignUpTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignUpTopBar == null) {
        break missingId;
      }

      id = R.id.layoutToggleReferral;
      LinearLayout layoutToggleReferral = ViewBindings.findChildViewById(rootView, id);
      if (layoutToggleReferral == null) {
        break missingId;
      }

      id = R.id.pbReferralChecking;
      ProgressBar pbReferralChecking = ViewBindings.findChildViewById(rootView, id);
      if (pbReferralChecking == null) {
        break missingId;
      }

      id = R.id.pbSignUpLoading;
      ProgressBar pbSignUpLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSignUpLoading == null) {
        break missingId;
      }

      id = R.id.signUpScrollView;
      NestedScrollView signUpScrollView = ViewBindings.findChildViewById(rootView, id);
      if (signUpScrollView == null) {
        break missingId;
      }

      id = R.id.tvReferralStatus;
      TextView tvReferralStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralStatus == null) {
        break missingId;
      }

      id = R.id.tvSignUpHeaderTitle;
      TextView tvSignUpHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUpHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tvSubmitSignUpText;
      TextView tvSubmitSignUpText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmitSignUpText == null) {
        break missingId;
      }

      id = R.id.tvToggleReferralText;
      TextView tvToggleReferralText = ViewBindings.findChildViewById(rootView, id);
      if (tvToggleReferralText == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups returned non-null views. The arguments must
      // stay in the same order as the constructor parameters, because several share a type and a
      // swap would still compile.
      return new ActivitySignUpBinding((ConstraintLayout) rootView, btnClearReferral, btnSignUpBack,
          btnSubmitSignUp, containerFullName, containerPhoneNumber, containerReferralCode,
          etFullName, etPhoneNumber, etReferralCode, ivFullNameIcon, ivReferralStatusIcon,
          ivToggleReferralChevron, layoutBackToLogin, layoutCountryPrefix, layoutSignUpTopBar,
          layoutToggleReferral, pbReferralChecking, pbSignUpLoading, signUpScrollView,
          tvReferralStatus, tvSignUpHeaderTitle, tvSubmitSignUpText, tvToggleReferralText);
    }
    // Turns the numeric ID into its full resource name of the form package:type/entry. For
    // example, if etPhoneNumber was the first view missing, the message ends with the name built
    // from R.id.etPhoneNumber rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a holder with some fields unset. The
    // message names the missing ID, which shows which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
