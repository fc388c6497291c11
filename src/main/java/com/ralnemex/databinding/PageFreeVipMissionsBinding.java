/*
 * Binds the missions page of the free VIP screen, which has a NestedScrollView root containing a
 * missions list container, a tab container and an empty-state text. inflate loads
 * R.layout.page_free_vip_missions detached, attaches it only when asked, and passes the root to
 * bind. bind looks up three children by id and reuses the root as scrollFreeVipMissions. A missing
 * child ends with a NullPointerException that names it.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class PageFreeVipMissionsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * This is a LinearLayout container, so mission rows are views placed inside it rather than items
   * of a RecyclerView.
   */
  @NonNull
  public final LinearLayout layoutMissionsList;

  @NonNull
  public final LinearLayout layoutTabMissions;

  /**
   * This field and rootView hold the same instance, taken from the root cast in bind.
   */
  @NonNull
  public final NestedScrollView scrollFreeVipMissions;

  /**
   * This is bound alongside layoutMissionsList. Both are always present, so showing one state or
   * the other is left to the caller.
   */
  @NonNull
  public final TextView tvMissionsEmpty;

  private PageFreeVipMissionsBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout layoutMissionsList, @NonNull LinearLayout layoutTabMissions,
      @NonNull NestedScrollView scrollFreeVipMissions, @NonNull TextView tvMissionsEmpty) {
    this.rootView = rootView;
    this.layoutMissionsList = layoutMissionsList;
    this.layoutTabMissions = layoutTabMissions;
    this.scrollFreeVipMissions = scrollFreeVipMissions;
    this.tvMissionsEmpty = tvMissionsEmpty;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageFreeVipMissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageFreeVipMissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the NestedScrollView as the returned view, which bind relies on for
    // its casts.
    View root = inflater.inflate(R.layout.page_free_vip_missions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageFreeVipMissionsBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id and reports it.
    int id;
    missingId: {
      id = R.id.layoutMissionsList;
      // This searches descendants of the root's children, not the root itself.
      LinearLayout layoutMissionsList = ViewBindings.findChildViewById(rootView, id);
      if (layoutMissionsList == null) {
        break missingId;
      }

      id = R.id.layoutTabMissions;
      LinearLayout layoutTabMissions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabMissions == null) {
        break missingId;
      }

      // The root is reused instead of looked up, because findChildViewById never matches the root
      // view. A non-NestedScrollView root throws ClassCastException here, after the two lookups
      // above have succeeded.
      NestedScrollView scrollFreeVipMissions = (NestedScrollView) rootView;

      id = R.id.tvMissionsEmpty;
      TextView tvMissionsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvMissionsEmpty == null) {
        break missingId;
      }

      // The same root object fills two constructor slots.
      return new PageFreeVipMissionsBinding((NestedScrollView) rootView, layoutMissionsList,
          layoutTabMissions, scrollFreeVipMissions, tvMissionsEmpty);
    }
    // For example, if only tvMissionsEmpty is absent, id was last set to R.id.tvMissionsEmpty and
    // its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
