/*
 * Holds typed references to every view of the dialog_auth_bottom_sheet layout that the sheet code
 * needs, so callers reach them as fields instead of making repeated findViewById calls. Control
 * runs one way. Either inflate overload builds the layout tree and hands its root to bind. Bind
 * looks up each required child by id and passes all of them to the private constructor, which only
 * stores them. Every field is final and non-null once bind returns, because bind throws rather
 * than build an instance when any child is absent, and the instance keeps no other state.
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

/**
 * Implements ViewBinding so that generic code can reach the layout root through getRoot without
 * knowing this class's fields.
 */
public final class DialogAuthBottomSheetBinding implements ViewBinding {
  /**
   * Backing field for getRoot; it is the same object as authSheetRoot, since bind uses the root
   * view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is resolved once by bind and never reassigned, so a reference stays tied to
   * the tree it was bound from; inflating the layout again needs a new binding.
   */
  @NonNull
  public final NestedScrollView authScrollView;

  /**
   * Not found by an id search: bind casts the root view itself, so this field and getRoot return
   * one object.
   */
  @NonNull
  public final LinearLayout authSheetRoot;

  @NonNull
  public final ImageView btnBackFromDeviceLimit;

  @NonNull
  public final ImageView btnBackToPhone;

  @NonNull
  public final TextView btnCancelDeviceLimit;

  @NonNull
  public final ImageView btnClearAuthReferral;

  @NonNull
  public final FrameLayout btnGoToSignUp;

  /**
   * Declared as FrameLayout, so the layout element with this id must be a FrameLayout or a
   * subclass; another view type fails in bind with a ClassCastException at the assignment, not
   * with the missing-view error.
   */
  @NonNull
  public final FrameLayout btnSendCode;

  @NonNull
  public final TextView btnSkipGuest;

  @NonNull
  public final FrameLayout btnVerifyCode;

  @NonNull
  public final FrameLayout containerLoginPhone;

  @NonNull
  public final EditText etAuthReferralCode;

  /**
   * The four digit fields are separate EditText references, and the layout must declare all four
   * ids or bind stops at the first one missing.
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
  public final EditText etPhoneNumber;

  @NonNull
  public final ImageView ivPhoneIcon;

  @NonNull
  public final ImageView ivReferralToggleIcon;

  @NonNull
  public final LinearLayout layoutCountryPrefix;

  @NonNull
  public final LinearLayout layoutDevicesContainer;

  @NonNull
  public final LinearLayout layoutNonMemberAlert;

  @NonNull
  public final FrameLayout layoutReferralInputContainer;

  @NonNull
  public final LinearLayout layoutStepDeviceLimit;

  @NonNull
  public final LinearLayout layoutStepOtp;

  @NonNull
  public final LinearLayout layoutStepPhone;

  @NonNull
  public final LinearLayout layoutToggleReferral;

  @NonNull
  public final ProgressBar pbDeviceActionLoading;

  @NonNull
  public final ProgressBar pbSendLoading;

  @NonNull
  public final ProgressBar pbVerifyLoading;

  @NonNull
  public final TextView tvDeviceLimitDesc;

  @NonNull
  public final TextView tvDeviceLimitTitle;

  @NonNull
  public final TextView tvOtpSubtitlePhone;

  @NonNull
  public final TextView tvResendTimer;

  @NonNull
  public final TextView tvSendCodeBtnText;

  @NonNull
  public final TextView tvStepPhoneTitle;

  @NonNull
  public final TextView tvToggleReferralText;

  @NonNull
  public final TextView tvVerifyBtnText;

  /**
   * Private, so bind is the only way to get an instance, and that is what guarantees every
   * argument has passed its null check. Adding a view means adding a field, a parameter here and a
   * lookup in bind, all in the same position.
   */
  private DialogAuthBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull NestedScrollView authScrollView, @NonNull LinearLayout authSheetRoot,
      @NonNull ImageView btnBackFromDeviceLimit, @NonNull ImageView btnBackToPhone,
      @NonNull TextView btnCancelDeviceLimit, @NonNull ImageView btnClearAuthReferral,
      @NonNull FrameLayout btnGoToSignUp, @NonNull FrameLayout btnSendCode,
      @NonNull TextView btnSkipGuest, @NonNull FrameLayout btnVerifyCode,
      @NonNull FrameLayout containerLoginPhone, @NonNull EditText etAuthReferralCode,
      @NonNull EditText etDigit1, @NonNull EditText etDigit2, @NonNull EditText etDigit3,
      @NonNull EditText etDigit4, @NonNull EditText etPhoneNumber, @NonNull ImageView ivPhoneIcon,
      @NonNull ImageView ivReferralToggleIcon, @NonNull LinearLayout layoutCountryPrefix,
      @NonNull LinearLayout layoutDevicesContainer, @NonNull LinearLayout layoutNonMemberAlert,
      @NonNull FrameLayout layoutReferralInputContainer,
      @NonNull LinearLayout layoutStepDeviceLimit, @NonNull LinearLayout layoutStepOtp,
      @NonNull LinearLayout layoutStepPhone, @NonNull LinearLayout layoutToggleReferral,
      @NonNull ProgressBar pbDeviceActionLoading, @NonNull ProgressBar pbSendLoading,
      @NonNull ProgressBar pbVerifyLoading, @NonNull TextView tvDeviceLimitDesc,
      @NonNull TextView tvDeviceLimitTitle, @NonNull TextView tvOtpSubtitlePhone,
      @NonNull TextView tvResendTimer, @NonNull TextView tvSendCodeBtnText,
      @NonNull TextView tvStepPhoneTitle, @NonNull TextView tvToggleReferralText,
      @NonNull TextView tvVerifyBtnText) {
    // Pure assignment: no view is touched or configured here, so listeners and text must be set by
    // the caller after binding.
    this.rootView = rootView;
    this.authScrollView = authScrollView;
    this.authSheetRoot = authSheetRoot;
    this.btnBackFromDeviceLimit = btnBackFromDeviceLimit;
    this.btnBackToPhone = btnBackToPhone;
    this.btnCancelDeviceLimit = btnCancelDeviceLimit;
    this.btnClearAuthReferral = btnClearAuthReferral;
    this.btnGoToSignUp = btnGoToSignUp;
    this.btnSendCode = btnSendCode;
    this.btnSkipGuest = btnSkipGuest;
    this.btnVerifyCode = btnVerifyCode;
    this.containerLoginPhone = containerLoginPhone;
    this.etAuthReferralCode = etAuthReferralCode;
    this.etDigit1 = etDigit1;
    this.etDigit2 = etDigit2;
    this.etDigit3 = etDigit3;
    this.etDigit4 = etDigit4;
    this.etPhoneNumber = etPhoneNumber;
    this.ivPhoneIcon = ivPhoneIcon;
    this.ivReferralToggleIcon = ivReferralToggleIcon;
    this.layoutCountryPrefix = layoutCountryPrefix;
    this.layoutDevicesContainer = layoutDevicesContainer;
    this.layoutNonMemberAlert = layoutNonMemberAlert;
    this.layoutReferralInputContainer = layoutReferralInputContainer;
    this.layoutStepDeviceLimit = layoutStepDeviceLimit;
    this.layoutStepOtp = layoutStepOtp;
    this.layoutStepPhone = layoutStepPhone;
    this.layoutToggleReferral = layoutToggleReferral;
    this.pbDeviceActionLoading = pbDeviceActionLoading;
    this.pbSendLoading = pbSendLoading;
    this.pbVerifyLoading = pbVerifyLoading;
    this.tvDeviceLimitDesc = tvDeviceLimitDesc;
    this.tvDeviceLimitTitle = tvDeviceLimitTitle;
    this.tvOtpSubtitlePhone = tvOtpSubtitlePhone;
    this.tvResendTimer = tvResendTimer;
    this.tvSendCodeBtnText = tvSendCodeBtnText;
    this.tvStepPhoneTitle = tvStepPhoneTitle;
    this.tvToggleReferralText = tvToggleReferralText;
    this.tvVerifyBtnText = tvVerifyBtnText;
  }

  /**
   * Returns the root passed to bind, typed as LinearLayout because bind casts it to that.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attaching, so layout params on the root are
   * resolved without a parent.
   */
  @NonNull
  public static DialogAuthBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the root is added to it with addView
   * after inflation.
   */
  @NonNull
  public static DialogAuthBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand below. The parent still supplies
    // layout params, while bind receives the layout's own root rather than the parent that inflate
    // returns when asked to attach.
    View root = inflater.inflate(R.layout.dialog_auth_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is attached before bind runs, so a missing-view exception leaves the new view
    // already inside the parent.
    return bind(root);
  }

  /**
   * Builds a binding over an existing tree. rootView must be a LinearLayout whose descendants
   * include every required id, or the call fails with a ClassCastException or with a
   * NullPointerException that names the id.
   */
  @NonNull
  public static DialogAuthBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id set for the error below.
    int id;
    // Labeled block: each failed lookup breaks out past the return, so the single throw below
    // serves every view. Lookups run in field order and the first missing id is the one reported
    // even if several are missing; for example, with btnSendCode and etDigit3 both absent, the
    // message names btnSendCode.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed.
      id = R.id.authScrollView;
      // The search is limited to rootView's subtree, so a view with the same id elsewhere in the
      // window or in another inflated sheet is never picked up.
      NestedScrollView authScrollView = ViewBindings.findChildViewById(rootView, id);
      if (authScrollView == null) {
        break missingId;
      }

      // No id lookup or null check here, because this is the root element itself; the cast fails
      // with ClassCastException if the layout's root is not a LinearLayout. id still holds
      // authScrollView's id, but no break follows, so that value is never reported for this step.
      LinearLayout authSheetRoot = (LinearLayout) rootView;

      id = R.id.btnBackFromDeviceLimit;
      ImageView btnBackFromDeviceLimit = ViewBindings.findChildViewById(rootView, id);
      if (btnBackFromDeviceLimit == null) {
        break missingId;
      }

      id = R.id.btnBackToPhone;
      ImageView btnBackToPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToPhone == null) {
        break missingId;
      }

      id = R.id.btnCancelDeviceLimit;
      TextView btnCancelDeviceLimit = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelDeviceLimit == null) {
        break missingId;
      }

      id = R.id.btnClearAuthReferral;
      ImageView btnClearAuthReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAuthReferral == null) {
        break missingId;
      }

      id = R.id.btnGoToSignUp;
      FrameLayout btnGoToSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToSignUp == null) {
        break missingId;
      }

      id = R.id.btnSendCode;
      FrameLayout btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.btnSkipGuest;
      TextView btnSkipGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipGuest == null) {
        break missingId;
      }

      id = R.id.btnVerifyCode;
      FrameLayout btnVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyCode == null) {
        break missingId;
      }

      id = R.id.containerLoginPhone;
      FrameLayout containerLoginPhone = ViewBindings.findChildViewById(rootView, id);
      if (containerLoginPhone == null) {
        break missingId;
      }

      id = R.id.etAuthReferralCode;
      EditText etAuthReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (etAuthReferralCode == null) {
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

      id = R.id.etPhoneNumber;
      EditText etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneNumber == null) {
        break missingId;
      }

      id = R.id.ivPhoneIcon;
      ImageView ivPhoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoneIcon == null) {
        break missingId;
      }

      id = R.id.ivReferralToggleIcon;
      ImageView ivReferralToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivReferralToggleIcon == null) {
        break missingId;
      }

      id = R.id.layoutCountryPrefix;
      LinearLayout layoutCountryPrefix = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountryPrefix == null) {
        break missingId;
      }

      // Bind only checks that this container exists and never inspects its children, so whatever
      // rows go inside it are left to the caller.
      id = R.id.layoutDevicesContainer;
      LinearLayout layoutDevicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutDevicesContainer == null) {
        break missingId;
      }

      id = R.id.layoutNonMemberAlert;
      LinearLayout layoutNonMemberAlert = ViewBindings.findChildViewById(rootView, id);
      if (layoutNonMemberAlert == null) {
        break missingId;
      }

      id = R.id.layoutReferralInputContainer;
      FrameLayout layoutReferralInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutReferralInputContainer == null) {
        break missingId;
      }

      id = R.id.layoutStepDeviceLimit;
      LinearLayout layoutStepDeviceLimit = ViewBindings.findChildViewById(rootView, id);
      if (layoutStepDeviceLimit == null) {
        break missingId;
      }

      id = R.id.layoutStepOtp;
      LinearLayout layoutStepOtp = ViewBindings.findChildViewById(rootView, id);
      if (layoutStepOtp == null) {
        break missingId;
      }

      id = R.id.layoutStepPhone;
      LinearLayout layoutStepPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutStepPhone == null) {
        break missingId;
      }

      id = R.id.layoutToggleReferral;
      LinearLayout layoutToggleReferral = ViewBindings.findChildViewById(rootView, id);
      if (layoutToggleReferral == null) {
        break missingId;
      }

      id = R.id.pbDeviceActionLoading;
      ProgressBar pbDeviceActionLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbDeviceActionLoading == null) {
        break missingId;
      }

      id = R.id.pbSendLoading;
      ProgressBar pbSendLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSendLoading == null) {
        break missingId;
      }

      id = R.id.pbVerifyLoading;
      ProgressBar pbVerifyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbVerifyLoading == null) {
        break missingId;
      }

      id = R.id.tvDeviceLimitDesc;
      TextView tvDeviceLimitDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLimitDesc == null) {
        break missingId;
      }

      id = R.id.tvDeviceLimitTitle;
      TextView tvDeviceLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLimitTitle == null) {
        break missingId;
      }

      id = R.id.tvOtpSubtitlePhone;
      TextView tvOtpSubtitlePhone = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpSubtitlePhone == null) {
        break missingId;
      }

      id = R.id.tvResendTimer;
      TextView tvResendTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvResendTimer == null) {
        break missingId;
      }

      id = R.id.tvSendCodeBtnText;
      TextView tvSendCodeBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvSendCodeBtnText == null) {
        break missingId;
      }

      id = R.id.tvStepPhoneTitle;
      TextView tvStepPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStepPhoneTitle == null) {
        break missingId;
      }

      id = R.id.tvToggleReferralText;
      TextView tvToggleReferralText = ViewBindings.findChildViewById(rootView, id);
      if (tvToggleReferralText == null) {
        break missingId;
      }

      id = R.id.tvVerifyBtnText;
      TextView tvVerifyBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyBtnText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null; rootView is cast
      // again for the root field, giving the same object as authSheetRoot.
      return new DialogAuthBottomSheetBinding((LinearLayout) rootView, authScrollView,
          authSheetRoot, btnBackFromDeviceLimit, btnBackToPhone, btnCancelDeviceLimit,
          btnClearAuthReferral, btnGoToSignUp, btnSendCode, btnSkipGuest, btnVerifyCode,
          containerLoginPhone, etAuthReferralCode, etDigit1, etDigit2, etDigit3, etDigit4,
          etPhoneNumber, ivPhoneIcon, ivReferralToggleIcon, layoutCountryPrefix,
          layoutDevicesContainer, layoutNonMemberAlert, layoutReferralInputContainer,
          layoutStepDeviceLimit, layoutStepOtp, layoutStepPhone, layoutToggleReferral,
          pbDeviceActionLoading, pbSendLoading, pbVerifyLoading, tvDeviceLimitDesc,
          tvDeviceLimitTitle, tvOtpSubtitlePhone, tvResendTimer, tvSendCodeBtnText,
          tvStepPhoneTitle, tvToggleReferralText, tvVerifyBtnText);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and it
    // throws Resources.NotFoundException instead if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so a caller that wants to handle a missing
    // view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
