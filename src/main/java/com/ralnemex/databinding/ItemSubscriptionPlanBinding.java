/*
 * Binds the subscription plan card layout: a radio image, currency, final and old price, subtitle,
 * tag and title texts, all inside a LinearLayout root that is also exposed as layoutPlanCard.
 * inflate creates the detached tree, optionally adds it to the parent, and hands the root to bind.
 * bind runs the lookups in a fixed order and throws a NullPointerException naming the first
 * missing id. Instances come only from bind, after every lookup has succeeded.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/** Binding class for layout R.layout.item_subscription_plan. */
public final class ItemSubscriptionPlanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlanRadio;

  /**
   * Identical to rootView; bind fills it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout layoutPlanCard;

  @NonNull
  public final TextView tvPlanCurrency;

  @NonNull
  public final TextView tvPlanFinalPrice;

  @NonNull
  public final TextView tvPlanOldPrice;

  @NonNull
  public final TextView tvPlanSubtitle;

  @NonNull
  public final TextView tvPlanTag;

  @NonNull
  public final TextView tvPlanTitle;

  private ItemSubscriptionPlanBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivPlanRadio, @NonNull LinearLayout layoutPlanCard,
      @NonNull TextView tvPlanCurrency, @NonNull TextView tvPlanFinalPrice,
      @NonNull TextView tvPlanOldPrice, @NonNull TextView tvPlanSubtitle,
      @NonNull TextView tvPlanTag, @NonNull TextView tvPlanTitle) {
    this.rootView = rootView;
    this.ivPlanRadio = ivPlanRadio;
    this.layoutPlanCard = layoutPlanCard;
    this.tvPlanCurrency = tvPlanCurrency;
    this.tvPlanFinalPrice = tvPlanFinalPrice;
    this.tvPlanOldPrice = tvPlanOldPrice;
    this.tvPlanSubtitle = tvPlanSubtitle;
    this.tvPlanTag = tvPlanTag;
    this.tvPlanTitle = tvPlanTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the card root; bind depends on that.
    View root = inflater.inflate(R.layout.item_subscription_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubscriptionPlanBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which the error message names.
    int id;
    missingId: {
      // The radio is checked first, so when it is absent the message names it regardless of which
      // other views are also missing.
      id = R.id.ivPlanRadio;
      ImageView ivPlanRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivPlanRadio == null) {
        break missingId;
      }

      // Because this cast follows the radio check, a missing radio is reported as a
      // NullPointerException before a wrong root type would raise ClassCastException.
      LinearLayout layoutPlanCard = (LinearLayout) rootView;

      // The five text lookups follow in this order: currency, final price, old price, subtitle,
      // tag, title.
      id = R.id.tvPlanCurrency;
      TextView tvPlanCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanCurrency == null) {
        break missingId;
      }

      id = R.id.tvPlanFinalPrice;
      TextView tvPlanFinalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanFinalPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanOldPrice;
      TextView tvPlanOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanOldPrice == null) {
        break missingId;
      }

      id = R.id.tvPlanSubtitle;
      TextView tvPlanSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanSubtitle == null) {
        break missingId;
      }

      id = R.id.tvPlanTag;
      TextView tvPlanTag = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanTag == null) {
        break missingId;
      }

      id = R.id.tvPlanTitle;
      TextView tvPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanTitle == null) {
        break missingId;
      }

      // The cast root fills both rootView and layoutPlanCard.
      return new ItemSubscriptionPlanBinding((LinearLayout) rootView, ivPlanRadio, layoutPlanCard,
          tvPlanCurrency, tvPlanFinalPrice, tvPlanOldPrice, tvPlanSubtitle, tvPlanTag, tvPlanTitle);
    }
    // This is reached only by a break, giving e.g. "com.ralnemex:id/tvPlanOldPrice".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
