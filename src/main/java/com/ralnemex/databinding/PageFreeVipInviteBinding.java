/*
 * Binds the invite page of the free VIP screen, whose root is a NestedScrollView. That root holds
 * buttons, an input field, a progress bar, reward tag rows and text views for a referral code.
 * inflate loads R.layout.page_free_vip_invite detached, optionally attaches it to the parent, and
 * hands the root to bind. bind resolves twenty-three children by id, each required, in the order
 * given. The remaining field, scrollFreeVipInvite, is the root itself, so it and getRoot() return
 * one instance. The first absent id ends binding with a NullPointerException naming that id's
 * resource.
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

public final class PageFreeVipInviteBinding implements ViewBinding {
  /**
   * This is the same object as scrollFreeVipInvite. Both are assigned from the one root cast in
   * bind.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * This field and btnShareCode are LinearLayouts, not Button widgets. Click handling attaches to
   * the whole container.
   */
  @NonNull
  public final LinearLayout btnCopyCode;

  @NonNull
  public final LinearLayout btnShareCode;

  /**
   * This is typed TextView, so the submit control is a text view rather than a Button.
   */
  @NonNull
  public final TextView btnSubmitFriendCode;

  @NonNull
  public final LinearLayout cardTaskReferral;

  /**
   * This is the only editable field on the page.
   */
  @NonNull
  public final EditText etFriendCode;

  @NonNull
  public final LinearLayout layoutEnterReferral;

  @NonNull
  public final LinearLayout layoutFriendInputBar;

  @NonNull
  public final LinearLayout layoutReferralRow1;

  @NonNull
  public final LinearLayout layoutReferralTagsContainer;

  @NonNull
  public final LinearLayout layoutTabInvite;

  /**
   * This is the ProgressBar bound under the id pbReferralQuota.
   */
  @NonNull
  public final ProgressBar pbReferralQuota;

  /**
   * This field is not looked up by id. It is the root cast once more, because findChildViewById
   * skips the root view.
   */
  @NonNull
  public final NestedScrollView scrollFreeVipInvite;

  @NonNull
  public final LinearLayout tagRewardFriend;

  @NonNull
  public final LinearLayout tagRewardInviter;

  @NonNull
  public final LinearLayout tagRewardPurchase;

  @NonNull
  public final TextView tvMyReferralCode;

  /**
   * Despite its tv prefix, this field is a LinearLayout, and bind casts the lookup to LinearLayout
   * to match. Treating it as a TextView would not compile.
   */
  @NonNull
  public final LinearLayout tvReferralAlreadyEntered;

  @NonNull
  public final TextView tvReferralDesc;

  @NonNull
  public final TextView tvReferralDisabled;

  @NonNull
  public final TextView tvReferralStats;

  @NonNull
  public final TextView tvReferralSubtitle;

  /**
   * The three tvTagReward* text views are bound separately from their tagReward* LinearLayout
   * containers. Both sets are required.
   */
  @NonNull
  public final TextView tvTagRewardFriend;

  @NonNull
  public final TextView tvTagRewardInviter;

  @NonNull
  public final TextView tvTagRewardPurchase;

  private PageFreeVipInviteBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout btnCopyCode, @NonNull LinearLayout btnShareCode,
      @NonNull TextView btnSubmitFriendCode, @NonNull LinearLayout cardTaskReferral,
      @NonNull EditText etFriendCode, @NonNull LinearLayout layoutEnterReferral,
      @NonNull LinearLayout layoutFriendInputBar, @NonNull LinearLayout layoutReferralRow1,
      @NonNull LinearLayout layoutReferralTagsContainer, @NonNull LinearLayout layoutTabInvite,
      @NonNull ProgressBar pbReferralQuota, @NonNull NestedScrollView scrollFreeVipInvite,
      @NonNull LinearLayout tagRewardFriend, @NonNull LinearLayout tagRewardInviter,
      @NonNull LinearLayout tagRewardPurchase, @NonNull TextView tvMyReferralCode,
      @NonNull LinearLayout tvReferralAlreadyEntered, @NonNull TextView tvReferralDesc,
      @NonNull TextView tvReferralDisabled, @NonNull TextView tvReferralStats,
      @NonNull TextView tvReferralSubtitle, @NonNull TextView tvTagRewardFriend,
      @NonNull TextView tvTagRewardInviter, @NonNull TextView tvTagRewardPurchase) {
    this.rootView = rootView;
    this.btnCopyCode = btnCopyCode;
    this.btnShareCode = btnShareCode;
    this.btnSubmitFriendCode = btnSubmitFriendCode;
    this.cardTaskReferral = cardTaskReferral;
    this.etFriendCode = etFriendCode;
    this.layoutEnterReferral = layoutEnterReferral;
    this.layoutFriendInputBar = layoutFriendInputBar;
    this.layoutReferralRow1 = layoutReferralRow1;
    this.layoutReferralTagsContainer = layoutReferralTagsContainer;
    this.layoutTabInvite = layoutTabInvite;
    this.pbReferralQuota = pbReferralQuota;
    this.scrollFreeVipInvite = scrollFreeVipInvite;
    this.tagRewardFriend = tagRewardFriend;
    this.tagRewardInviter = tagRewardInviter;
    this.tagRewardPurchase = tagRewardPurchase;
    this.tvMyReferralCode = tvMyReferralCode;
    this.tvReferralAlreadyEntered = tvReferralAlreadyEntered;
    this.tvReferralDesc = tvReferralDesc;
    this.tvReferralDisabled = tvReferralDisabled;
    this.tvReferralStats = tvReferralStats;
    this.tvReferralSubtitle = tvReferralSubtitle;
    this.tvTagRewardFriend = tvTagRewardFriend;
    this.tvTagRewardInviter = tvTagRewardInviter;
    this.tvTagRewardPurchase = tvTagRewardPurchase;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageFreeVipInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageFreeVipInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the NestedScrollView root, which bind needs
    // for its casts.
    View root = inflater.inflate(R.layout.page_free_vip_invite, parent, false);
    if (attachToParent) {
      // This is reached only when attachToParent is true, so the parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageFreeVipInviteBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id and reports it.
    int id;
    missingId: {
      id = R.id.btnCopyCode;
      // Each lookup searches below the root's direct children. A match of an unexpected class
      // throws ClassCastException at the assignment instead of being reported as missing.
      LinearLayout btnCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyCode == null) {
        break missingId;
      }

      id = R.id.btnShareCode;
      LinearLayout btnShareCode = ViewBindings.findChildViewById(rootView, id);
      if (btnShareCode == null) {
        break missingId;
      }

      id = R.id.btnSubmitFriendCode;
      TextView btnSubmitFriendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitFriendCode == null) {
        break missingId;
      }

      id = R.id.cardTaskReferral;
      LinearLayout cardTaskReferral = ViewBindings.findChildViewById(rootView, id);
      if (cardTaskReferral == null) {
        break missingId;
      }

      id = R.id.etFriendCode;
      // If this lookup finds a plain TextView under the id, the EditText assignment fails with
      // ClassCastException.
      EditText etFriendCode = ViewBindings.findChildViewById(rootView, id);
      if (etFriendCode == null) {
        break missingId;
      }

      id = R.id.layoutEnterReferral;
      LinearLayout layoutEnterReferral = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnterReferral == null) {
        break missingId;
      }

      id = R.id.layoutFriendInputBar;
      LinearLayout layoutFriendInputBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutFriendInputBar == null) {
        break missingId;
      }

      id = R.id.layoutReferralRow1;
      LinearLayout layoutReferralRow1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutReferralRow1 == null) {
        break missingId;
      }

      id = R.id.layoutReferralTagsContainer;
      LinearLayout layoutReferralTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutReferralTagsContainer == null) {
        break missingId;
      }

      id = R.id.layoutTabInvite;
      LinearLayout layoutTabInvite = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabInvite == null) {
        break missingId;
      }

      id = R.id.pbReferralQuota;
      ProgressBar pbReferralQuota = ViewBindings.findChildViewById(rootView, id);
      if (pbReferralQuota == null) {
        break missingId;
      }

      // No id check is needed here. The cast to NestedScrollView throws ClassCastException if the
      // layout's top element has another type, and it does so before any later missing view is
      // reported.
      NestedScrollView scrollFreeVipInvite = (NestedScrollView) rootView;

      id = R.id.tagRewardFriend;
      LinearLayout tagRewardFriend = ViewBindings.findChildViewById(rootView, id);
      if (tagRewardFriend == null) {
        break missingId;
      }

      id = R.id.tagRewardInviter;
      LinearLayout tagRewardInviter = ViewBindings.findChildViewById(rootView, id);
      if (tagRewardInviter == null) {
        break missingId;
      }

      id = R.id.tagRewardPurchase;
      LinearLayout tagRewardPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tagRewardPurchase == null) {
        break missingId;
      }

      id = R.id.tvMyReferralCode;
      TextView tvMyReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (tvMyReferralCode == null) {
        break missingId;
      }

      id = R.id.tvReferralAlreadyEntered;
      // The lookup is cast to LinearLayout to match the field's declared type, whatever the name
      // suggests.
      LinearLayout tvReferralAlreadyEntered = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralAlreadyEntered == null) {
        break missingId;
      }

      id = R.id.tvReferralDesc;
      TextView tvReferralDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralDesc == null) {
        break missingId;
      }

      id = R.id.tvReferralDisabled;
      TextView tvReferralDisabled = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralDisabled == null) {
        break missingId;
      }

      id = R.id.tvReferralStats;
      TextView tvReferralStats = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralStats == null) {
        break missingId;
      }

      id = R.id.tvReferralSubtitle;
      TextView tvReferralSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTagRewardFriend;
      TextView tvTagRewardFriend = ViewBindings.findChildViewById(rootView, id);
      if (tvTagRewardFriend == null) {
        break missingId;
      }

      id = R.id.tvTagRewardInviter;
      TextView tvTagRewardInviter = ViewBindings.findChildViewById(rootView, id);
      if (tvTagRewardInviter == null) {
        break missingId;
      }

      id = R.id.tvTagRewardPurchase;
      // This is the last required lookup. Passing it means all twenty-three children were found.
      TextView tvTagRewardPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvTagRewardPurchase == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly. Several neighbours
      // share a type, such as the runs of LinearLayout and TextView, so a swap would still compile
      // while binding the wrong views.
      return new PageFreeVipInviteBinding((NestedScrollView) rootView, btnCopyCode, btnShareCode,
          btnSubmitFriendCode, cardTaskReferral, etFriendCode, layoutEnterReferral,
          layoutFriendInputBar, layoutReferralRow1, layoutReferralTagsContainer, layoutTabInvite,
          pbReferralQuota, scrollFreeVipInvite, tagRewardFriend, tagRewardInviter,
          tagRewardPurchase, tvMyReferralCode, tvReferralAlreadyEntered, tvReferralDesc,
          tvReferralDisabled, tvReferralStats, tvReferralSubtitle, tvTagRewardFriend,
          tvTagRewardInviter, tvTagRewardPurchase);
    }
    // id holds the last value assigned before the break. For example, a layout missing
    // tvReferralStats reports that id even if tvReferralSubtitle is absent too, because lookups
    // stop at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
