/*
 * Wraps the watch-history screen layout so callers get its back, clear and explore views, the
 * empty and header containers and the grid list as typed fields. Both inflate overloads end in
 * bind, which resolves each view once and passes them to the private constructor, so any instance
 * holds all six views. The layout's top view must be a LinearLayout, because bind casts it. The
 * lookups run in a fixed order, and that order decides which missing view an error reports.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivityWatchHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnHistoryBack;

  @NonNull
  public final ImageView btnHistoryClear;

  @NonNull
  public final TextView btnHistoryExplore;

  @NonNull
  public final LinearLayout layoutHistoryEmpty;

  @NonNull
  public final LinearLayout layoutHistoryHeader;

  @NonNull
  public final RecyclerView rvHistoryGrid;

  private ActivityWatchHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnHistoryBack, @NonNull ImageView btnHistoryClear,
      @NonNull TextView btnHistoryExplore, @NonNull LinearLayout layoutHistoryEmpty,
      @NonNull LinearLayout layoutHistoryHeader, @NonNull RecyclerView rvHistoryGrid) {
    this.rootView = rootView;
    this.btnHistoryBack = btnHistoryBack;
    this.btnHistoryClear = btnHistoryClear;
    this.btnHistoryExplore = btnHistoryExplore;
    this.layoutHistoryEmpty = layoutHistoryEmpty;
    this.layoutHistoryHeader = layoutHistoryHeader;
    this.rvHistoryGrid = rvHistoryGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWatchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWatchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply layout parameters but returns the
    // layout's own top view, which bind needs; attaching is then done by hand. With attachToParent
    // true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_watch_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWatchHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id on the first view not found.
    // If only rvHistoryGrid is absent, the five earlier lookups pass and the message names it; if
    // two views are absent, only the earlier one in this order is reported.
    missingId: {
      id = R.id.btnHistoryBack;
      ImageView btnHistoryBack = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryBack == null) {
        break missingId;
      }

      id = R.id.btnHistoryClear;
      ImageView btnHistoryClear = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryClear == null) {
        break missingId;
      }

      id = R.id.btnHistoryExplore;
      TextView btnHistoryExplore = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryExplore == null) {
        break missingId;
      }

      id = R.id.layoutHistoryEmpty;
      LinearLayout layoutHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.layoutHistoryHeader;
      LinearLayout layoutHistoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistoryHeader == null) {
        break missingId;
      }

      id = R.id.rvHistoryGrid;
      RecyclerView rvHistoryGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvHistoryGrid == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even when every child was
      // found.
      return new ActivityWatchHistoryBinding((LinearLayout) rootView, btnHistoryBack,
          btnHistoryClear, btnHistoryExplore, layoutHistoryEmpty, layoutHistoryHeader,
          rvHistoryGrid);
    }
    // Gives a name such as "com.ralnemex:id/rvHistoryGrid" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
