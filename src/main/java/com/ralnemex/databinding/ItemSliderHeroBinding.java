/*
 * Binds the slider hero layout: a FrameLayout root holding one backdrop image. inflate creates the
 * tree without attaching it, adds it to the parent only when asked, and passes the root to bind.
 * bind checks the backdrop child, then casts the root.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/** Binding class for layout R.layout.item_slider_hero. */
public final class ItemSliderHeroBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Resolved by id among the root's descendants, so it may sit at any depth inside the layout.
   */
  @NonNull
  public final ImageView ivHeroBackdrop;

  private ItemSliderHeroBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivHeroBackdrop) {
    this.rootView = rootView;
    this.ivHeroBackdrop = ivHeroBackdrop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSliderHeroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSliderHeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed at false so that the call returns the hero root; a requested attach happens
    // through addView.
    View root = inflater.inflate(R.layout.item_slider_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSliderHeroBinding bind(@NonNull View rootView) {
    // The backdrop is the only required child. Its absence throws with its resource name, e.g.
    // "com.ralnemex:id/ivHeroBackdrop".
    int id = R.id.ivHeroBackdrop;
    ImageView ivHeroBackdrop = ViewBindings.findChildViewById(rootView, id);
    if (ivHeroBackdrop == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root that is not a FrameLayout throws ClassCastException here, after the backdrop was
    // already found.
    return new ItemSliderHeroBinding((FrameLayout) rootView, ivHeroBackdrop);
  }
}
