/*
 * Binds the archive tab page, which has a FrameLayout root holding an empty-state LinearLayout, an
 * included skeleton grid, two ProgressBars and a RecyclerView grid. inflate loads
 * R.layout.page_archive_tab detached, adds it to the parent if asked, and passes the root to bind.
 * bind resolves each child by id in a fixed order and stops at the first absent one. The include
 * is wrapped through LayoutSkeletonGridBinding.bind, so its own root must be a ShimmerFrameLayout.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class PageArchiveTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutArchiveTabEmpty;

  /**
   * This field holds the include's binding object, not a view. Its ShimmerFrameLayout is reached
   * through getRoot() or layoutSkeletonGrid.
   */
  @NonNull
  public final LayoutSkeletonGridBinding layoutSkeletonArchiveTab;

  @NonNull
  public final ProgressBar pbArchiveTabLazyLoading;

  @NonNull
  public final ProgressBar pbArchiveTabLoading;

  @NonNull
  public final RecyclerView rvArchiveTabGrid;

  private PageArchiveTabBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutArchiveTabEmpty,
      @NonNull LayoutSkeletonGridBinding layoutSkeletonArchiveTab,
      @NonNull ProgressBar pbArchiveTabLazyLoading, @NonNull ProgressBar pbArchiveTabLoading,
      @NonNull RecyclerView rvArchiveTabGrid) {
    this.rootView = rootView;
    this.layoutArchiveTabEmpty = layoutArchiveTabEmpty;
    this.layoutSkeletonArchiveTab = layoutSkeletonArchiveTab;
    this.pbArchiveTabLazyLoading = pbArchiveTabLazyLoading;
    this.pbArchiveTabLoading = pbArchiveTabLoading;
    this.rvArchiveTabGrid = rvArchiveTabGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageArchiveTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageArchiveTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the result is the page root itself. With true, inflate would
    // return the parent instead and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.page_archive_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageArchiveTabBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id and reports it.
    int id;
    missingId: {
      id = R.id.layoutArchiveTabEmpty;
      // ViewBindings.findChildViewById searches under the root's children, never the root itself.
      // The generic result is cast to the declared type, so a view of another class throws
      // ClassCastException rather than being treated as missing.
      LinearLayout layoutArchiveTabEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutArchiveTabEmpty == null) {
        break missingId;
      }

      id = R.id.layoutSkeletonArchiveTab;
      // The include is fetched as a plain View because only its wrapper binding is stored.
      View layoutSkeletonArchiveTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutSkeletonArchiveTab == null) {
        break missingId;
      }
      // The include is wrapped before the remaining lookups run. A wrong root type inside the
      // include therefore throws ClassCastException even if a later view is also absent.
      LayoutSkeletonGridBinding binding_layoutSkeletonArchiveTab = LayoutSkeletonGridBinding.bind(layoutSkeletonArchiveTab);

      id = R.id.pbArchiveTabLazyLoading;
      ProgressBar pbArchiveTabLazyLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbArchiveTabLazyLoading == null) {
        break missingId;
      }

      id = R.id.pbArchiveTabLoading;
      ProgressBar pbArchiveTabLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbArchiveTabLoading == null) {
        break missingId;
      }

      id = R.id.rvArchiveTabGrid;
      RecyclerView rvArchiveTabGrid = ViewBindings.findChildViewById(rootView, id);
      if (rvArchiveTabGrid == null) {
        break missingId;
      }

      // The FrameLayout cast assumes the page's top element. Every other argument has already been
      // checked as non-null.
      return new PageArchiveTabBinding((FrameLayout) rootView, layoutArchiveTabEmpty,
          binding_layoutSkeletonArchiveTab, pbArchiveTabLazyLoading, pbArchiveTabLoading,
          rvArchiveTabGrid);
    }
    // id still holds the value set just before the failed check. For example, an absent grid makes
    // the message end with the full resource name for rvArchiveTabGrid, in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
