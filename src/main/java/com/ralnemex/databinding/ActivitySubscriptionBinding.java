/*
 * Wraps the views of the activity_subscription layout in one object whose root is a
 * RelativeLayout, giving each required child a typed final field. The inflate methods build the
 * view tree and pass its root to bind. bind looks up every child by id in a fixed order and
 * returns a complete binding, or throws with the name of the first missing id. Unlike the search
 * binding, nothing here is wrapped in a nested binding.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Every field is final and non-null, because bind is the only caller of the constructor and passes
 * a view only after its lookup succeeded.
 */
public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, like the three dots and the shimmer below, so only the base View API is
   * available without a cast.
   */
  @NonNull
  public final View bottomSubShadowFade;

  @NonNull
  public final FrameLayout btnProceedPayment;

  @NonNull
  public final ImageView btnSubBack;

  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final LinearLayout layoutCtaLoadingDots;

  @NonNull
  public final LinearLayout layoutPlansContainer;

  @NonNull
  public final LinearLayout layoutSubscriptionContent;

  @NonNull
  public final ProgressBar pbPlansLoading;

  @NonNull
  public final NestedScrollView scrollSubscription;

  @NonNull
  public final LinearLayout subFloatingHeader;

  @NonNull
  public final TextView tvCtaButtonText;

  @NonNull
  public final TextView tvCtaSubnote;

  @NonNull
  public final View viewCtaShimmer;

  /**
   * The constructor only stores references and checks nothing, relying on bind having rejected any
   * missing view.
   */
  private ActivitySubscriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull View bottomSubShadowFade, @NonNull FrameLayout btnProceedPayment,
      @NonNull ImageView btnSubBack, @NonNull View dot1, @NonNull View dot2, @NonNull View dot3,
      @NonNull LinearLayout layoutBottomBar, @NonNull LinearLayout layoutCtaLoadingDots,
      @NonNull LinearLayout layoutPlansContainer,
      @NonNull LinearLayout layoutSubscriptionContent, @NonNull ProgressBar pbPlansLoading,
      @NonNull NestedScrollView scrollSubscription, @NonNull LinearLayout subFloatingHeader,
      @NonNull TextView tvCtaButtonText, @NonNull TextView tvCtaSubnote,
      @NonNull View viewCtaShimmer) {
    this.rootView = rootView;
    this.bottomSubShadowFade = bottomSubShadowFade;
    this.btnProceedPayment = btnProceedPayment;
    this.btnSubBack = btnSubBack;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutCtaLoadingDots = layoutCtaLoadingDots;
    this.layoutPlansContainer = layoutPlansContainer;
    this.layoutSubscriptionContent = layoutSubscriptionContent;
    this.pbPlansLoading = pbPlansLoading;
    this.scrollSubscription = scrollSubscription;
    this.subFloatingHeader = subFloatingHeader;
    this.tvCtaButtonText = tvCtaButtonText;
    this.tvCtaSubnote = tvCtaSubnote;
    this.viewCtaShimmer = viewCtaShimmer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attachment stays off so the inflated root, not the
    // parent, is what reaches bind.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so a break leaves it holding the first id whose view was
    // missing. Any later missing views go unreported.
    missingId: {
      id = R.id.bottomSubShadowFade;
      // The generic lookup casts its result to the local's type, so a view of another class under
      // this id fails with a ClassCastException rather than the missing-view error.
      View bottomSubShadowFade = ViewBindings.findChildViewById(rootView, id);
      if (bottomSubShadowFade == null) {
        break missingId;
      }

      id = R.id.btnProceedPayment;
      FrameLayout btnProceedPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnProceedPayment == null) {
        break missingId;
      }

      id = R.id.btnSubBack;
      ImageView btnSubBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSubBack == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.layoutBottomBar;
      LinearLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.layoutCtaLoadingDots;
      LinearLayout layoutCtaLoadingDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutCtaLoadingDots == null) {
        break missingId;
      }

      id = R.id.layoutPlansContainer;
      LinearLayout layoutPlansContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlansContainer == null) {
        break missingId;
      }

      id = R.id.layoutSubscriptionContent;
      LinearLayout layoutSubscriptionContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscriptionContent == null) {
        break missingId;
      }

      id = R.id.pbPlansLoading;
      ProgressBar pbPlansLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbPlansLoading == null) {
        break missingId;
      }

      id = R.id.scrollSubscription;
      NestedScrollView scrollSubscription = ViewBindings.findChildViewById(rootView, id);
      if (scrollSubscription == null) {
        break missingId;
      }

      id = R.id.subFloatingHeader;
      LinearLayout subFloatingHeader = ViewBindings.findChildViewById(rootView, id);
      if (subFloatingHeader == null) {
        break missingId;
      }

      id = R.id.tvCtaButtonText;
      TextView tvCtaButtonText = ViewBindings.findChildViewById(rootView, id);
      if (tvCtaButtonText == null) {
        break missingId;
      }

      id = R.id.tvCtaSubnote;
      TextView tvCtaSubnote = ViewBindings.findChildViewById(rootView, id);
      if (tvCtaSubnote == null) {
        break missingId;
      }

      id = R.id.viewCtaShimmer;
      View viewCtaShimmer = ViewBindings.findChildViewById(rootView, id);
      if (viewCtaShimmer == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast requires the layout root to be a
      // RelativeLayout; any other root type fails here.
      return new ActivitySubscriptionBinding((RelativeLayout) rootView, bottomSubShadowFade,
          btnProceedPayment, btnSubBack, dot1, dot2, dot3, layoutBottomBar,
          layoutCtaLoadingDots, layoutPlansContainer, layoutSubscriptionContent, pbPlansLoading,
          scrollSubscription, subFloatingHeader, tvCtaButtonText, tvCtaSubnote, viewCtaShimmer);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, so a
    // missing dot2 gives a message ending in id/dot2, and bind never returns a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
