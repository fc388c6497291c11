/*
 * Exposes the views of the dialog_subscription_required layout as typed final fields. There are
 * two clickable LinearLayouts, a dismiss TextView, an icon inside a FrameLayout badge, and title
 * and message TextViews. inflate builds the tree and passes its root to bind, which looks up the
 * seven children by ID in a fixed order and constructs the binding only if all are present.
 * Otherwise it throws with the resource name of the first ID not found. No state beyond these
 * references is kept.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogSubscriptionRequiredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, not a Button; if the element with this ID is changed to a different
   * class, the generic lookup in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnDialogBuySubscription;

  @NonNull
  public final TextView btnDialogDismiss;

  @NonNull
  public final LinearLayout btnDialogFreeVip;

  @NonNull
  public final ImageView ivVipIcon;

  @NonNull
  public final FrameLayout layoutVipIconBadge;

  @NonNull
  public final TextView tvVipDialogMessage;

  @NonNull
  public final TextView tvVipDialogTitle;

  /**
   * Called only from bind, after every lookup has succeeded, so all fields are non-null.
   */
  private DialogSubscriptionRequiredBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDialogBuySubscription, @NonNull TextView btnDialogDismiss,
      @NonNull LinearLayout btnDialogFreeVip, @NonNull ImageView ivVipIcon,
      @NonNull FrameLayout layoutVipIconBadge, @NonNull TextView tvVipDialogMessage,
      @NonNull TextView tvVipDialogTitle) {
    this.rootView = rootView;
    this.btnDialogBuySubscription = btnDialogBuySubscription;
    this.btnDialogDismiss = btnDialogDismiss;
    this.btnDialogFreeVip = btnDialogFreeVip;
    this.ivVipIcon = ivVipIcon;
    this.layoutVipIconBadge = layoutVipIconBadge;
    this.tvVipDialogMessage = tvVipDialogMessage;
    this.tvVipDialogTitle = tvVipDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubscriptionRequiredBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller gets a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubscriptionRequiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params from it, while false keeps the root as the
    // returned view for bind.
    View root = inflater.inflate(R.layout.dialog_subscription_required, parent, false);
    // If true with a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubscriptionRequiredBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // If several children are missing, only the first in this order is reported; with both
      // buttons absent, the error names btnDialogBuySubscription.
      id = R.id.btnDialogBuySubscription;
      LinearLayout btnDialogBuySubscription = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogBuySubscription == null) {
        break missingId;
      }

      id = R.id.btnDialogDismiss;
      TextView btnDialogDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogDismiss == null) {
        break missingId;
      }

      id = R.id.btnDialogFreeVip;
      LinearLayout btnDialogFreeVip = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogFreeVip == null) {
        break missingId;
      }

      id = R.id.ivVipIcon;
      ImageView ivVipIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivVipIcon == null) {
        break missingId;
      }

      id = R.id.layoutVipIconBadge;
      FrameLayout layoutVipIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutVipIconBadge == null) {
        break missingId;
      }

      id = R.id.tvVipDialogMessage;
      TextView tvVipDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvVipDialogMessage == null) {
        break missingId;
      }

      id = R.id.tvVipDialogTitle;
      TextView tvVipDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipDialogTitle == null) {
        break missingId;
      }

      // All seven children were found by this point; the cast still throws ClassCastException if
      // the root is not a LinearLayout.
      return new DialogSubscriptionRequiredBinding((LinearLayout) rootView,
          btnDialogBuySubscription, btnDialogDismiss, btnDialogFreeVip, ivVipIcon,
          layoutVipIconBadge, tvVipDialogMessage, tvVipDialogTitle);
    }
    // id holds the value assigned just before the failed lookup, for example R.id.ivVipIcon if
    // only the icon is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
