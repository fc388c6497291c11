/*
 * Gives typed access to the views of the item_home_section_capsules layout: a title text, a
 * view-all text and a RecyclerView under a LinearLayout root. Both inflate overloads end in bind.
 * bind finds each child by id and throws before construction if any is absent, so every field of a
 * returned binding is set.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ItemHomeSectionCapsulesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSectionViewAll;

  @NonNull
  public final RecyclerView rvSectionMovies;

  @NonNull
  public final TextView tvSectionTitle;

  private ItemHomeSectionCapsulesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSectionViewAll, @NonNull RecyclerView rvSectionMovies,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.btnSectionViewAll = btnSectionViewAll;
    this.rvSectionMovies = rvSectionMovies;
    this.tvSectionTitle = tvSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeSectionCapsulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeSectionCapsulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view, so the parent, if any, only provides layout parameters.
    // The view is added to it by hand below when attachToParent is true, and that case needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_home_section_capsules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeSectionCapsulesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in the order btnSectionViewAll, rvSectionMovies, tvSectionTitle. A break leaves
    // id at the first one that failed and jumps to the throw after the block.
    missingId: {
      id = R.id.btnSectionViewAll;
      TextView btnSectionViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSectionViewAll == null) {
        break missingId;
      }

      id = R.id.rvSectionMovies;
      RecyclerView rvSectionMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvSectionMovies == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // The root is cast only after every child has been found. A root that is not a LinearLayout
      // therefore fails with ClassCastException rather than with the missing-view message.
      return new ItemHomeSectionCapsulesBinding((LinearLayout) rootView, btnSectionViewAll,
          rvSectionMovies, tvSectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
