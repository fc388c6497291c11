/*
 * Gives typed access to the fourteen named views of R.layout.activity_login under a
 * ConstraintLayout root. The inflate overloads inflate that layout and pass the new root to bind.
 * bind resolves each id once in a fixed order and returns a binding whose fields are final, or
 * throws, naming the first id it could not find. getRoot hands back the root that bind was given.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.ralnemex.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Typed ConstraintLayout because bind casts the root to that class; exposed only via getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so any view class at this id satisfies bind, and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View bottomLoginShadowFade;

  @NonNull
  public final FrameLayout btnActionLogIn;

  @NonNull
  public final FrameLayout btnActionSignUp;

  @NonNull
  public final FrameLayout containerCarousel;

  @NonNull
  public final LinearLayout layoutBottomActions;

  @NonNull
  public final LinearLayout layoutLoginInfo;

  @NonNull
  public final FrameLayout layoutLoginTopBar;

  @NonNull
  public final LinearLayout layoutSliderDots;

  @NonNull
  public final LinearLayout layoutVpnNotice;

  @NonNull
  public final ProgressBar pbCarouselLoading;

  @NonNull
  public final TextView tvLoginSubtitle;

  @NonNull
  public final TextView tvLoginTitle;

  @NonNull
  public final TextView tvVpnNotice;

  @NonNull
  public final ViewPager2 vpLoginPosters;

  /**
   * Private, so every instance passes through bind's null checks first.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLoginShadowFade, @NonNull FrameLayout btnActionLogIn,
      @NonNull FrameLayout btnActionSignUp, @NonNull FrameLayout containerCarousel,
      @NonNull LinearLayout layoutBottomActions, @NonNull LinearLayout layoutLoginInfo,
      @NonNull FrameLayout layoutLoginTopBar, @NonNull LinearLayout layoutSliderDots,
      @NonNull LinearLayout layoutVpnNotice, @NonNull ProgressBar pbCarouselLoading,
      @NonNull TextView tvLoginSubtitle, @NonNull TextView tvLoginTitle, @NonNull TextView tvVpnNotice,
      @NonNull ViewPager2 vpLoginPosters) {
    this.rootView = rootView;
    this.bottomLoginShadowFade = bottomLoginShadowFade;
    this.btnActionLogIn = btnActionLogIn;
    this.btnActionSignUp = btnActionSignUp;
    this.containerCarousel = containerCarousel;
    this.layoutBottomActions = layoutBottomActions;
    this.layoutLoginInfo = layoutLoginInfo;
    this.layoutLoginTopBar = layoutLoginTopBar;
    this.layoutSliderDots = layoutSliderDots;
    this.layoutVpnNotice = layoutVpnNotice;
    this.pbCarouselLoading = pbCarouselLoading;
    this.tvLoginSubtitle = tvLoginSubtitle;
    this.tvLoginTitle = tvLoginTitle;
    this.tvVpnNotice = tvVpnNotice;
    this.vpLoginPosters = vpLoginPosters;
  }

  /**
   * Returns the ConstraintLayout that bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root has no container layout params.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it directly.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately so that root is the inflated view rather than parent, which is
    // what inflating with attachment would return.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If an id is missing, this throws after the root was already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing all fourteen ids, or the cast or the
   * missing-view error ends the call.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // Storing each id before its lookup keeps the failing id in id after a break. For example, if
    // R.id.layoutVpnNotice is absent, the eight lookups before it succeed and the message names
    // layoutVpnNotice.
    missingId: {
      id = R.id.bottomLoginShadowFade;
      // Returns null for an absent id, which the check below turns into the exit from the block.
      View bottomLoginShadowFade = ViewBindings.findChildViewById(rootView, id);
      if (bottomLoginShadowFade == null) {
        break missingId;
      }

      id = R.id.btnActionLogIn;
      FrameLayout btnActionLogIn = ViewBindings.findChildViewById(rootView, id);
      if (btnActionLogIn == null) {
        break missingId;
      }

      id = R.id.btnActionSignUp;
      FrameLayout btnActionSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnActionSignUp == null) {
        break missingId;
      }

      id = R.id.containerCarousel;
      FrameLayout containerCarousel = ViewBindings.findChildViewById(rootView, id);
      if (containerCarousel == null) {
        break missingId;
      }

      id = R.id.layoutBottomActions;
      LinearLayout layoutBottomActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomActions == null) {
        break missingId;
      }

      id = R.id.layoutLoginInfo;
      LinearLayout layoutLoginInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginInfo == null) {
        break missingId;
      }

      id = R.id.layoutLoginTopBar;
      FrameLayout layoutLoginTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoginTopBar == null) {
        break missingId;
      }

      id = R.id.layoutSliderDots;
      LinearLayout layoutSliderDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutSliderDots == null) {
        break missingId;
      }

      id = R.id.layoutVpnNotice;
      LinearLayout layoutVpnNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutVpnNotice == null) {
        break missingId;
      }

      id = R.id.pbCarouselLoading;
      // The result is assigned directly to ProgressBar, so a view of another class at this id
      // throws ClassCastException rather than the missing-view message.
      ProgressBar pbCarouselLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbCarouselLoading == null) {
        break missingId;
      }

      id = R.id.tvLoginSubtitle;
      TextView tvLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tvLoginTitle;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tvVpnNotice;
      TextView tvVpnNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvVpnNotice == null) {
        break missingId;
      }

      id = R.id.vpLoginPosters;
      ViewPager2 vpLoginPosters = ViewBindings.findChildViewById(rootView, id);
      if (vpLoginPosters == null) {
        break missingId;
      }

      // Reached only after every lookup is non-null; the root cast is the final requirement.
      return new ActivityLoginBinding((ConstraintLayout) rootView, bottomLoginShadowFade,
          btnActionLogIn, btnActionSignUp, containerCarousel, layoutBottomActions, layoutLoginInfo,
          layoutLoginTopBar, layoutSliderDots, layoutVpnNotice, pbCarouselLoading, tvLoginSubtitle,
          tvLoginTitle, tvVpnNotice, vpLoginPosters);
    }
    // Turns the numeric id into its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The type is NullPointerException, so handlers for that type also catch this layout mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
