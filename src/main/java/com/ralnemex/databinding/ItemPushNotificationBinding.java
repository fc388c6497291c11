/*
 * Wraps the push-notification item layout in a binding whose public fields give typed access to
 * its views. The inflate overloads build the view tree from the layout and pass its root to bind.
 * bind looks up each required child by id in a fixed order and throws a NullPointerException
 * naming the first one it cannot find. The LinearLayout root is used twice: as the value getRoot
 * returns and as layoutNotificationCard. The constructor is private, so every instance comes from
 * bind after all its lookups have succeeded.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/** Binding class for layout R.layout.item_push_notification. */
public final class ItemPushNotificationBinding implements ViewBinding {
  /**
   * Same object as layoutNotificationCard, because bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardItemThumb;

  @NonNull
  public final ImageView ivItemCategoryIcon;

  @NonNull
  public final ImageView ivItemCtaArrow;

  @NonNull
  public final ImageView ivItemThumb;

  @NonNull
  public final LinearLayout layoutItemCta;

  @NonNull
  public final FrameLayout layoutItemIconBadge;

  @NonNull
  public final FrameLayout layoutItemLeadingVisual;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is always identical to
   * rootView.
   */
  @NonNull
  public final LinearLayout layoutNotificationCard;

  @NonNull
  public final TextView tvItemCtaText;

  @NonNull
  public final TextView tvItemMessage;

  @NonNull
  public final TextView tvItemPromoBadge;

  @NonNull
  public final TextView tvItemTime;

  @NonNull
  public final TextView tvItemTitle;

  @NonNull
  public final TextView tvItemTypePill;

  /**
   * Declared as a plain View, so a child of any view type with this id satisfies the lookup.
   */
  @NonNull
  public final View viewItemUnreadDot;

  private ItemPushNotificationBinding(@NonNull LinearLayout rootView, @NonNull CardView cardItemThumb,
      @NonNull ImageView ivItemCategoryIcon, @NonNull ImageView ivItemCtaArrow,
      @NonNull ImageView ivItemThumb, @NonNull LinearLayout layoutItemCta,
      @NonNull FrameLayout layoutItemIconBadge, @NonNull FrameLayout layoutItemLeadingVisual,
      @NonNull LinearLayout layoutNotificationCard, @NonNull TextView tvItemCtaText,
      @NonNull TextView tvItemMessage, @NonNull TextView tvItemPromoBadge,
      @NonNull TextView tvItemTime, @NonNull TextView tvItemTitle,
      @NonNull TextView tvItemTypePill, @NonNull View viewItemUnreadDot) {
    this.rootView = rootView;
    this.cardItemThumb = cardItemThumb;
    this.ivItemCategoryIcon = ivItemCategoryIcon;
    this.ivItemCtaArrow = ivItemCtaArrow;
    this.ivItemThumb = ivItemThumb;
    this.layoutItemCta = layoutItemCta;
    this.layoutItemIconBadge = layoutItemIconBadge;
    this.layoutItemLeadingVisual = layoutItemLeadingVisual;
    this.layoutNotificationCard = layoutNotificationCard;
    this.tvItemCtaText = tvItemCtaText;
    this.tvItemMessage = tvItemMessage;
    this.tvItemPromoBadge = tvItemPromoBadge;
    this.tvItemTime = tvItemTime;
    this.tvItemTitle = tvItemTitle;
    this.tvItemTypePill = tvItemTypePill;
    this.viewItemUnreadDot = viewItemUnreadDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPushNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params against, and the caller
    // must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPushNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false, so the call returns the layout's own root rather than the
    // parent; bind needs that root. The parent, when given, still supplies layout params.
    View root = inflater.inflate(R.layout.item_push_notification, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPushNotificationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error message names.
    int id;
    missingId: {
      id = R.id.cardItemThumb;
      // Each lookup searches the descendants of rootView. Only the first failure counts: if
      // tvItemTime and tvItemTitle were both absent, the message would name tvItemTime because it
      // is checked first.
      CardView cardItemThumb = ViewBindings.findChildViewById(rootView, id);
      if (cardItemThumb == null) {
        break missingId;
      }

      id = R.id.ivItemCategoryIcon;
      ImageView ivItemCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivItemCategoryIcon == null) {
        break missingId;
      }

      id = R.id.ivItemCtaArrow;
      ImageView ivItemCtaArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivItemCtaArrow == null) {
        break missingId;
      }

      id = R.id.ivItemThumb;
      ImageView ivItemThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivItemThumb == null) {
        break missingId;
      }

      id = R.id.layoutItemCta;
      LinearLayout layoutItemCta = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemCta == null) {
        break missingId;
      }

      id = R.id.layoutItemIconBadge;
      FrameLayout layoutItemIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemIconBadge == null) {
        break missingId;
      }

      id = R.id.layoutItemLeadingVisual;
      FrameLayout layoutItemLeadingVisual = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemLeadingVisual == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, before the text views
      // are checked, so it is reported ahead of any text view that is missing.
      LinearLayout layoutNotificationCard = (LinearLayout) rootView;

      id = R.id.tvItemCtaText;
      TextView tvItemCtaText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCtaText == null) {
        break missingId;
      }

      id = R.id.tvItemMessage;
      TextView tvItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvItemMessage == null) {
        break missingId;
      }

      id = R.id.tvItemPromoBadge;
      TextView tvItemPromoBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPromoBadge == null) {
        break missingId;
      }

      id = R.id.tvItemTime;
      TextView tvItemTime = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTime == null) {
        break missingId;
      }

      id = R.id.tvItemTitle;
      TextView tvItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTitle == null) {
        break missingId;
      }

      id = R.id.tvItemTypePill;
      TextView tvItemTypePill = ViewBindings.findChildViewById(rootView, id);
      if (tvItemTypePill == null) {
        break missingId;
      }

      id = R.id.viewItemUnreadDot;
      View viewItemUnreadDot = ViewBindings.findChildViewById(rootView, id);
      if (viewItemUnreadDot == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and again as layoutNotificationCard.
      return new ItemPushNotificationBinding((LinearLayout) rootView, cardItemThumb,
          ivItemCategoryIcon, ivItemCtaArrow, ivItemThumb, layoutItemCta, layoutItemIconBadge,
          layoutItemLeadingVisual, layoutNotificationCard, tvItemCtaText, tvItemMessage,
          tvItemPromoBadge, tvItemTime, tvItemTitle, tvItemTypePill, viewItemUnreadDot);
    }
    // getResourceName gives the full name, for example "com.ralnemex:id/tvItemTime".
    String missingId = rootView.getResources().getResourceName(id);
    // A message for the missing time view would read "Missing required view with ID:
    // com.ralnemex:id/tvItemTime".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
