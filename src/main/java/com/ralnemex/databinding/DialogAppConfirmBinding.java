/*
 * Wraps the view tree of R.layout.dialog_app_confirm and exposes nine of its descendants as typed,
 * final fields alongside the LinearLayout root. The inflate overloads build the tree and hand its
 * root to bind. bind checks each ID in order and creates the binding through the private
 * constructor only when all nine are present; otherwise it throws a NullPointerException naming
 * the first missing ID.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogAppConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDialogNegative;

  @NonNull
  public final TextView btnDialogPositive;

  /**
   * Must be an EditText or a subclass in the layout. bind requires it just like the other views,
   * so the layout must contain it for every use of this binding, whether or not callers show it.
   */
  @NonNull
  public final EditText etDialogInput;

  @NonNull
  public final ImageView ivDialogIcon;

  @NonNull
  public final LinearLayout layoutDialogButtons;

  /**
   * This is the only FrameLayout field; a different container type under layoutDialogIconBadge
   * makes bind throw ClassCastException.
   */
  @NonNull
  public final FrameLayout layoutDialogIconBadge;

  @NonNull
  public final LinearLayout layoutDialogInput;

  @NonNull
  public final TextView tvDialogMessage;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Private, so bind is the only creator. Its arguments are positional, so keep this list and the
   * call in bind in the same order.
   */
  private DialogAppConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDialogNegative, @NonNull TextView btnDialogPositive,
      @NonNull EditText etDialogInput, @NonNull ImageView ivDialogIcon,
      @NonNull LinearLayout layoutDialogButtons, @NonNull FrameLayout layoutDialogIconBadge,
      @NonNull LinearLayout layoutDialogInput, @NonNull TextView tvDialogMessage,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnDialogNegative = btnDialogNegative;
    this.btnDialogPositive = btnDialogPositive;
    this.etDialogInput = etDialogInput;
    this.ivDialogIcon = ivDialogIcon;
    this.layoutDialogButtons = layoutDialogButtons;
    this.layoutDialogIconBadge = layoutDialogIconBadge;
    this.layoutDialogInput = layoutDialogInput;
    this.tvDialogMessage = tvDialogMessage;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the tree comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so root is the layout's own root. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_app_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppConfirmBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out and its ID is reported.
    int id;
    missingId: {
      // For example, if tvDialogMessage is missing, the first seven lookups pass, id holds
      // R.id.tvDialogMessage at the break, and its resource name ends up in the exception message.
      id = R.id.btnDialogNegative;
      TextView btnDialogNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogNegative == null) {
        break missingId;
      }

      id = R.id.btnDialogPositive;
      TextView btnDialogPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogPositive == null) {
        break missingId;
      }

      id = R.id.etDialogInput;
      EditText etDialogInput = ViewBindings.findChildViewById(rootView, id);
      if (etDialogInput == null) {
        break missingId;
      }

      id = R.id.ivDialogIcon;
      ImageView ivDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogIcon == null) {
        break missingId;
      }

      id = R.id.layoutDialogButtons;
      LinearLayout layoutDialogButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogButtons == null) {
        break missingId;
      }

      id = R.id.layoutDialogIconBadge;
      FrameLayout layoutDialogIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogIconBadge == null) {
        break missingId;
      }

      id = R.id.layoutDialogInput;
      LinearLayout layoutDialogInput = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialogInput == null) {
        break missingId;
      }

      id = R.id.tvDialogMessage;
      TextView tvDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMessage == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups pass, so a root that is not a LinearLayout fails
      // here with ClassCastException.
      return new DialogAppConfirmBinding((LinearLayout) rootView, btnDialogNegative,
          btnDialogPositive, etDialogInput, ivDialogIcon, layoutDialogButtons,
          layoutDialogIconBadge, layoutDialogInput, tvDialogMessage, tvDialogTitle);
    }
    // Reached only by a break. getResourceName turns the numeric ID into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
