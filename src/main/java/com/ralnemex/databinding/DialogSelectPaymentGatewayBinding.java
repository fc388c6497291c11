/*
 * Maps the dialog_select_payment_gateway layout onto typed fields: a cancel TextView, title and
 * subtitle TextViews, and three LinearLayouts for the card-to-card option, the Seepal option and
 * its badge. inflate produces the view tree and forwards its root to bind. bind finds all six
 * children by ID or throws with the first missing ID. Fields are final, so one binding refers to
 * one tree for its whole life.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogSelectPaymentGatewayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancelGatewayPicker;

  @NonNull
  public final LinearLayout layoutOptionCardToCard;

  @NonNull
  public final LinearLayout layoutOptionSeepal;

  @NonNull
  public final LinearLayout layoutSeepalBadge;

  @NonNull
  public final TextView tvGatewayPickerSubtitle;

  @NonNull
  public final TextView tvGatewayPickerTitle;

  /**
   * Private, so only bind creates instances, and only after all six views have been found.
   */
  private DialogSelectPaymentGatewayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCancelGatewayPicker, @NonNull LinearLayout layoutOptionCardToCard,
      @NonNull LinearLayout layoutOptionSeepal, @NonNull LinearLayout layoutSeepalBadge,
      @NonNull TextView tvGatewayPickerSubtitle, @NonNull TextView tvGatewayPickerTitle) {
    this.rootView = rootView;
    this.btnCancelGatewayPicker = btnCancelGatewayPicker;
    this.layoutOptionCardToCard = layoutOptionCardToCard;
    this.layoutOptionSeepal = layoutOptionSeepal;
    this.layoutSeepalBadge = layoutSeepalBadge;
    this.tvGatewayPickerSubtitle = tvGatewayPickerSubtitle;
    this.tvGatewayPickerTitle = tvGatewayPickerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectPaymentGatewayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectPaymentGatewayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the root get layout params from it, and false keeps the
    // returned view the root itself, which bind requires.
    View root = inflater.inflate(R.layout.dialog_select_payment_gateway, parent, false);
    // Passing true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectPaymentGatewayBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnCancelGatewayPicker;
      TextView btnCancelGatewayPicker = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelGatewayPicker == null) {
        break missingId;
      }

      id = R.id.layoutOptionCardToCard;
      LinearLayout layoutOptionCardToCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptionCardToCard == null) {
        break missingId;
      }

      // The two option lookups are independent; each is checked for null before the next one
      // starts, so the order of lookups sets which ID is reported.
      id = R.id.layoutOptionSeepal;
      LinearLayout layoutOptionSeepal = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptionSeepal == null) {
        break missingId;
      }

      id = R.id.layoutSeepalBadge;
      LinearLayout layoutSeepalBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeepalBadge == null) {
        break missingId;
      }

      id = R.id.tvGatewayPickerSubtitle;
      TextView tvGatewayPickerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayPickerSubtitle == null) {
        break missingId;
      }

      id = R.id.tvGatewayPickerTitle;
      TextView tvGatewayPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGatewayPickerTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point; a root of another type throws
      // ClassCastException.
      return new DialogSelectPaymentGatewayBinding((LinearLayout) rootView, btnCancelGatewayPicker,
          layoutOptionCardToCard, layoutOptionSeepal, layoutSeepalBadge, tvGatewayPickerSubtitle,
          tvGatewayPickerTitle);
    }
    // Reached through a break, so id still holds the failed ID; getResourceName gives its
    // package:type/name form, and a numeric value with no resource entry would throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
