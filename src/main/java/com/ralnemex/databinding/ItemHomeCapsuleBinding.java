/*
 * Gives typed access to the views of the item_home_capsule layout, which are two images, two texts
 * and the LinearLayout root, so callers need no lookups of their own. Both inflate overloads hand
 * the new view to bind, and bind can also take a view inflated elsewhere. bind resolves every
 * child by id before the constructor runs, so a returned binding always has all its fields set.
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

public final class ItemHomeCapsuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCapsuleArrow;

  @NonNull
  public final ImageView ivCapsuleIcon;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of searching
   * for a child with this id.
   */
  @NonNull
  public final LinearLayout layoutCapsuleRoot;

  @NonNull
  public final TextView tvCapsuleIcon;

  @NonNull
  public final TextView tvCapsuleTitle;

  /**
   * The constructor is private, so bind is the only way in, and bind has already checked every
   * argument for null.
   */
  private ItemHomeCapsuleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCapsuleArrow,
      @NonNull ImageView ivCapsuleIcon, @NonNull LinearLayout layoutCapsuleRoot,
      @NonNull TextView tvCapsuleIcon, @NonNull TextView tvCapsuleTitle) {
    this.rootView = rootView;
    this.ivCapsuleArrow = ivCapsuleArrow;
    this.ivCapsuleIcon = ivCapsuleIcon;
    this.layoutCapsuleRoot = layoutCapsuleRoot;
    this.tvCapsuleIcon = tvCapsuleIcon;
    this.tvCapsuleTitle = tvCapsuleTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeCapsuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeCapsuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent passed here only supplies layout parameters, because the view is not attached
    // during inflation. Attaching happens separately below and only when attachToParent is true,
    // so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_capsule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeCapsuleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from this block skips the return and falls through to the throw, with id still
    // holding the lookup that came back null. For example, if only the icon image is absent, id is
    // R.id.ivCapsuleIcon.
    missingId: {
      id = R.id.ivCapsuleArrow;
      ImageView ivCapsuleArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCapsuleArrow == null) {
        break missingId;
      }

      id = R.id.ivCapsuleIcon;
      ImageView ivCapsuleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCapsuleIcon == null) {
        break missingId;
      }

      // There is no lookup here, so the root must itself be a LinearLayout or this cast throws
      // ClassCastException.
      LinearLayout layoutCapsuleRoot = (LinearLayout) rootView;

      id = R.id.tvCapsuleIcon;
      TextView tvCapsuleIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvCapsuleIcon == null) {
        break missingId;
      }

      id = R.id.tvCapsuleTitle;
      TextView tvCapsuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCapsuleTitle == null) {
        break missingId;
      }

      return new ItemHomeCapsuleBinding((LinearLayout) rootView, ivCapsuleArrow, ivCapsuleIcon,
          layoutCapsuleRoot, tvCapsuleIcon, tvCapsuleTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
