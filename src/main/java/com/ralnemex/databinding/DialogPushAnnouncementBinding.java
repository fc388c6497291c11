/*
 * Gives typed access to the views of the dialog_push_announcement layout. inflate builds the view
 * tree from that layout and hands its root to bind, which finds nine required children by ID and
 * stores them, with the root LinearLayout, in final fields. The binding keeps no other state, so
 * each inflate or bind call returns a new instance over the tree it was given. Callers use getRoot
 * as the content view and reach children through the fields instead of repeating ID lookups.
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

public final class DialogPushAnnouncementBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnPushModalAction;

  @NonNull
  public final TextView btnPushModalDismiss;

  @NonNull
  public final CardView cardPushModalImage;

  @NonNull
  public final ImageView ivPushModalIcon;

  @NonNull
  public final ImageView ivPushModalImage;

  @NonNull
  public final FrameLayout layoutPushModalIconBadge;

  @NonNull
  public final TextView tvPushModalBadge;

  @NonNull
  public final TextView tvPushModalMessage;

  @NonNull
  public final TextView tvPushModalTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private DialogPushAnnouncementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnPushModalAction, @NonNull TextView btnPushModalDismiss,
      @NonNull CardView cardPushModalImage, @NonNull ImageView ivPushModalIcon,
      @NonNull ImageView ivPushModalImage, @NonNull FrameLayout layoutPushModalIconBadge,
      @NonNull TextView tvPushModalBadge, @NonNull TextView tvPushModalMessage,
      @NonNull TextView tvPushModalTitle) {
    this.rootView = rootView;
    this.btnPushModalAction = btnPushModalAction;
    this.btnPushModalDismiss = btnPushModalDismiss;
    this.cardPushModalImage = cardPushModalImage;
    this.ivPushModalIcon = ivPushModalIcon;
    this.ivPushModalImage = ivPushModalImage;
    this.layoutPushModalIconBadge = layoutPushModalIconBadge;
    this.tvPushModalBadge = tvPushModalBadge;
    this.tvPushModalMessage = tvPushModalMessage;
    this.tvPushModalTitle = tvPushModalTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPushAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no container and no attach, so the root comes back detached and its XML
    // layout parameters are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPushAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root from that container, while
    // the fixed false keeps inflate returning the root itself rather than the parent.
    View root = inflater.inflate(R.layout.dialog_push_announcement, parent, false);
    // Attaching is done by hand after inflation; passing true with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // The same lookup path serves freshly inflated trees and views created elsewhere, so both get
    // the same missing-view check.
    return bind(root);
  }

  @NonNull
  public static DialogPushAnnouncementBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnPushModalAction;
      TextView btnPushModalAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPushModalAction == null) {
        break missingId;
      }

      id = R.id.btnPushModalDismiss;
      TextView btnPushModalDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnPushModalDismiss == null) {
        break missingId;
      }

      id = R.id.cardPushModalImage;
      CardView cardPushModalImage = ViewBindings.findChildViewById(rootView, id);
      if (cardPushModalImage == null) {
        break missingId;
      }

      id = R.id.ivPushModalIcon;
      ImageView ivPushModalIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPushModalIcon == null) {
        break missingId;
      }

      id = R.id.ivPushModalImage;
      ImageView ivPushModalImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPushModalImage == null) {
        break missingId;
      }

      id = R.id.layoutPushModalIconBadge;
      FrameLayout layoutPushModalIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutPushModalIconBadge == null) {
        break missingId;
      }

      id = R.id.tvPushModalBadge;
      TextView tvPushModalBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPushModalBadge == null) {
        break missingId;
      }

      id = R.id.tvPushModalMessage;
      TextView tvPushModalMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPushModalMessage == null) {
        break missingId;
      }

      id = R.id.tvPushModalTitle;
      TextView tvPushModalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPushModalTitle == null) {
        break missingId;
      }

      // The cast runs only after all nine children are found; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new DialogPushAnnouncementBinding((LinearLayout) rootView, btnPushModalAction,
          btnPushModalDismiss, cardPushModalImage, ivPushModalIcon, ivPushModalImage,
          layoutPushModalIconBadge, tvPushModalBadge, tvPushModalMessage, tvPushModalTitle);
    }
    // Reached only through a break, so id still holds the ID of the failed lookup. For example, if
    // the card is absent while both buttons exist, this is R.id.cardPushModalImage, and
    // getResourceName gives its full package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
