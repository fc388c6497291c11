/*
 * Binds the item_free_vip_mission layout, whose LinearLayout root also serves as the mission card.
 * bind takes the root itself for cardMissionRoot and looks up the seven other views by id. The
 * returned binding therefore exposes one object through both getRoot and cardMissionRoot. As with
 * the other item bindings, a missing child stops bind with a NullPointerException naming its id,
 * and inflate always goes through bind.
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

// ============================================================
// item_free_vip_mission.xml
// ============================================================
public final class ItemFreeVipMissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView. It is set from the cast in bind, not from an id
   * lookup.
   */
  @NonNull
  public final LinearLayout cardMissionRoot;

  @NonNull
  public final FrameLayout iconContainerMission;

  @NonNull
  public final ImageView ivMissionIcon;

  @NonNull
  public final LinearLayout layoutMissionExtraTag;

  @NonNull
  public final TextView tvMissionBadge;

  @NonNull
  public final TextView tvMissionExtraTag;

  @NonNull
  public final TextView tvMissionSub;

  @NonNull
  public final TextView tvMissionTitle;

  /**
   * Receives the root twice, once as rootView and once as cardMissionRoot. It stores both without
   * checks, because bind has already verified every lookup.
   */
  private ItemFreeVipMissionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardMissionRoot, @NonNull FrameLayout iconContainerMission,
      @NonNull ImageView ivMissionIcon, @NonNull LinearLayout layoutMissionExtraTag,
      @NonNull TextView tvMissionBadge, @NonNull TextView tvMissionExtraTag,
      @NonNull TextView tvMissionSub, @NonNull TextView tvMissionTitle) {
    this.rootView = rootView;
    this.cardMissionRoot = cardMissionRoot;
    this.iconContainerMission = iconContainerMission;
    this.ivMissionIcon = ivMissionIcon;
    this.layoutMissionExtraTag = layoutMissionExtraTag;
    this.tvMissionBadge = tvMissionBadge;
    this.tvMissionExtraTag = tvMissionExtraTag;
    this.tvMissionSub = tvMissionSub;
    this.tvMissionTitle = tvMissionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFreeVipMissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFreeVipMissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind receives the mission root. When attachToParent is true,
    // adding it to parent requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_free_vip_mission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFreeVipMissionBinding bind(@NonNull View rootView) {
    int id;
    // cardMissionRoot is taken by casting the root, because findChildViewById searches only below
    // the root and cannot return it. That cast runs before any lookup, so a root of the wrong
    // class fails with ClassCastException before any id is checked.
    missingId: {
      // The root view itself is the mission card.
      LinearLayout cardMissionRoot = (LinearLayout) rootView;

      // Lookups follow alphabetical id order. With iconContainerMission and tvMissionTitle both
      // absent, the error names iconContainerMission.
      id = R.id.iconContainerMission;
      FrameLayout iconContainerMission = ViewBindings.findChildViewById(rootView, id);
      if (iconContainerMission == null) {
        break missingId;
      }

      id = R.id.ivMissionIcon;
      ImageView ivMissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMissionIcon == null) {
        break missingId;
      }

      id = R.id.layoutMissionExtraTag;
      LinearLayout layoutMissionExtraTag = ViewBindings.findChildViewById(rootView, id);
      if (layoutMissionExtraTag == null) {
        break missingId;
      }

      id = R.id.tvMissionBadge;
      TextView tvMissionBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionBadge == null) {
        break missingId;
      }

      id = R.id.tvMissionExtraTag;
      TextView tvMissionExtraTag = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionExtraTag == null) {
        break missingId;
      }

      id = R.id.tvMissionSub;
      TextView tvMissionSub = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionSub == null) {
        break missingId;
      }

      id = R.id.tvMissionTitle;
      TextView tvMissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionTitle == null) {
        break missingId;
      }

      // rootView and cardMissionRoot get the same object, so a change made through either field
      // affects the one view.
      return new ItemFreeVipMissionBinding((LinearLayout) rootView, cardMissionRoot,
          iconContainerMission, ivMissionIcon, layoutMissionExtraTag, tvMissionBadge,
          tvMissionExtraTag, tvMissionSub, tvMissionTitle);
    }
    // Reached only through a break. id holds the failed lookup, and its package:id/name resource
    // name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
