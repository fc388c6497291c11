/*
 * Gives typed access to the nine required children of the item_movie_quality_card layout, whose
 * root is a LinearLayout: one LinearLayout used as btnQualityAction, two ImageViews and six
 * TextViews. inflate builds the tree and calls bind. bind finds each child by id in the declared
 * order and stops at the first one it cannot find. Because bind is the only path to the private
 * constructor, every public field of a returned binding refers to a view found in the same tree as
 * getRoot.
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

public final class ItemMovieQualityCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a LinearLayout, not a Button, so the lookup in bind is typed LinearLayout. If the
   * layout used a different view class for this id, the typed assignment would fail with a
   * ClassCastException rather than return null.
   */
  @NonNull
  public final LinearLayout btnQualityAction;

  @NonNull
  public final ImageView ivQualityActionIcon;

  @NonNull
  public final ImageView ivQualityWatchedTag;

  @NonNull
  public final TextView tvQualityActionText;

  @NonNull
  public final TextView tvQualityAudioTag;

  @NonNull
  public final TextView tvQualityCodecTag;

  @NonNull
  public final TextView tvQualityResolutionTag;

  @NonNull
  public final TextView tvQualitySizeTag;

  @NonNull
  public final TextView tvQualitySubtitle;

  /**
   * Stores the nine found views and the root as they are. No lookup or check happens here, because
   * bind has already done both.
   */
  private ItemMovieQualityCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnQualityAction, @NonNull ImageView ivQualityActionIcon,
      @NonNull ImageView ivQualityWatchedTag, @NonNull TextView tvQualityActionText,
      @NonNull TextView tvQualityAudioTag, @NonNull TextView tvQualityCodecTag,
      @NonNull TextView tvQualityResolutionTag, @NonNull TextView tvQualitySizeTag,
      @NonNull TextView tvQualitySubtitle) {
    this.rootView = rootView;
    this.btnQualityAction = btnQualityAction;
    this.ivQualityActionIcon = ivQualityActionIcon;
    this.ivQualityWatchedTag = ivQualityWatchedTag;
    this.tvQualityActionText = tvQualityActionText;
    this.tvQualityAudioTag = tvQualityAudioTag;
    this.tvQualityCodecTag = tvQualityCodecTag;
    this.tvQualityResolutionTag = tvQualityResolutionTag;
    this.tvQualitySizeTag = tvQualitySizeTag;
    this.tvQualitySubtitle = tvQualitySubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieQualityCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the card detached with no parent. The caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieQualityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. Attachment, when asked for, happens once through
    // addView, and a null parent with attachToParent true throws on that call.
    View root = inflater.inflate(R.layout.item_movie_quality_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieQualityCardBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so the error names the missing view.
    int id;
    // Each of the nine blocks below sets id before its lookup, so a break always leaves id at the
    // failing view. For example, if tvQualityCodecTag (sixth) and tvQualitySubtitle (ninth) were
    // both absent, the loop-free sequence stops at the sixth, and only tvQualityCodecTag is
    // reported.
    missingId: {
      id = R.id.btnQualityAction;
      LinearLayout btnQualityAction = ViewBindings.findChildViewById(rootView, id);
      if (btnQualityAction == null) {
        break missingId;
      }

      id = R.id.ivQualityActionIcon;
      ImageView ivQualityActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivQualityActionIcon == null) {
        break missingId;
      }

      id = R.id.ivQualityWatchedTag;
      ImageView ivQualityWatchedTag = ViewBindings.findChildViewById(rootView, id);
      if (ivQualityWatchedTag == null) {
        break missingId;
      }

      id = R.id.tvQualityActionText;
      TextView tvQualityActionText = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityActionText == null) {
        break missingId;
      }

      id = R.id.tvQualityAudioTag;
      TextView tvQualityAudioTag = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityAudioTag == null) {
        break missingId;
      }

      id = R.id.tvQualityCodecTag;
      TextView tvQualityCodecTag = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityCodecTag == null) {
        break missingId;
      }

      id = R.id.tvQualityResolutionTag;
      TextView tvQualityResolutionTag = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityResolutionTag == null) {
        break missingId;
      }

      id = R.id.tvQualitySizeTag;
      TextView tvQualitySizeTag = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySizeTag == null) {
        break missingId;
      }

      id = R.id.tvQualitySubtitle;
      TextView tvQualitySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQualitySubtitle == null) {
        break missingId;
      }

      // Only reached when all nine lookups returned non-null. The root must be a LinearLayout for
      // this cast to succeed.
      return new ItemMovieQualityCardBinding((LinearLayout) rootView, btnQualityAction,
          ivQualityActionIcon, ivQualityWatchedTag, tvQualityActionText, tvQualityAudioTag,
          tvQualityCodecTag, tvQualityResolutionTag, tvQualitySizeTag, tvQualitySubtitle);
    }
    // Resolves the failing id to its resource name so the message says which view the layout
    // lacks, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
