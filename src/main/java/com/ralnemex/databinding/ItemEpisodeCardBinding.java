/*
 * Gives typed access to the ten child views of the item_episode_card layout, whose root is a
 * LinearLayout. inflate creates the tree and passes it to bind. bind looks up each child by id in
 * alphabetical order and returns a fully filled binding, or throws NullPointerException naming the
 * first id it could not find.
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

// ============================================================
// item_episode_card.xml
// ============================================================
public final class ItemEpisodeCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout, not a Button. The lookup in bind demands that class, so changing the XML
   * element type for this id means changing this field and its lookup too.
   */
  @NonNull
  public final LinearLayout btnEpisodeAction;

  @NonNull
  public final ImageView ivEpisodeActionIcon;

  @NonNull
  public final ImageView ivEpisodeWatchedTag;

  @NonNull
  public final TextView tvEpisodeActionText;

  @NonNull
  public final TextView tvEpisodeAudioTag;

  @NonNull
  public final TextView tvEpisodeExtraTag;

  @NonNull
  public final TextView tvEpisodeName;

  @NonNull
  public final TextView tvEpisodeNumber;

  @NonNull
  public final TextView tvEpisodeResTag;

  @NonNull
  public final TextView tvEpisodeSizeTag;

  /**
   * Called only from bind, after every lookup has succeeded; it performs no null checks itself.
   */
  private ItemEpisodeCardBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnEpisodeAction, @NonNull ImageView ivEpisodeActionIcon,
      @NonNull ImageView ivEpisodeWatchedTag, @NonNull TextView tvEpisodeActionText,
      @NonNull TextView tvEpisodeAudioTag, @NonNull TextView tvEpisodeExtraTag,
      @NonNull TextView tvEpisodeName, @NonNull TextView tvEpisodeNumber,
      @NonNull TextView tvEpisodeResTag, @NonNull TextView tvEpisodeSizeTag) {
    this.rootView = rootView;
    this.btnEpisodeAction = btnEpisodeAction;
    this.ivEpisodeActionIcon = ivEpisodeActionIcon;
    this.ivEpisodeWatchedTag = ivEpisodeWatchedTag;
    this.tvEpisodeActionText = tvEpisodeActionText;
    this.tvEpisodeAudioTag = tvEpisodeAudioTag;
    this.tvEpisodeExtraTag = tvEpisodeExtraTag;
    this.tvEpisodeName = tvEpisodeName;
    this.tvEpisodeNumber = tvEpisodeNumber;
    this.tvEpisodeResTag = tvEpisodeResTag;
    this.tvEpisodeSizeTag = tvEpisodeSizeTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false, so inflate returns the item root itself. Attaching happens
    // separately just below and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_episode_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id. The labeled block turns the first null result into a jump
   * to the error path, while full success returns from inside the block.
   */
  @NonNull
  public static ItemEpisodeCardBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      // Order of lookups fixes which id is reported: if tvEpisodeName and tvEpisodeSizeTag are
      // both absent, the message names tvEpisodeName.
      id = R.id.btnEpisodeAction;
      LinearLayout btnEpisodeAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEpisodeAction == null) {
        break missingId;
      }

      id = R.id.ivEpisodeActionIcon;
      ImageView ivEpisodeActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodeActionIcon == null) {
        break missingId;
      }

      id = R.id.ivEpisodeWatchedTag;
      ImageView ivEpisodeWatchedTag = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodeWatchedTag == null) {
        break missingId;
      }

      id = R.id.tvEpisodeActionText;
      TextView tvEpisodeActionText = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeActionText == null) {
        break missingId;
      }

      id = R.id.tvEpisodeAudioTag;
      TextView tvEpisodeAudioTag = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeAudioTag == null) {
        break missingId;
      }

      id = R.id.tvEpisodeExtraTag;
      TextView tvEpisodeExtraTag = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeExtraTag == null) {
        break missingId;
      }

      id = R.id.tvEpisodeName;
      TextView tvEpisodeName = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeName == null) {
        break missingId;
      }

      id = R.id.tvEpisodeNumber;
      TextView tvEpisodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeNumber == null) {
        break missingId;
      }

      id = R.id.tvEpisodeResTag;
      TextView tvEpisodeResTag = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeResTag == null) {
        break missingId;
      }

      id = R.id.tvEpisodeSizeTag;
      TextView tvEpisodeSizeTag = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeSizeTag == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only once all ten children exist; a root of another class
      // throws ClassCastException here.
      return new ItemEpisodeCardBinding((LinearLayout) rootView, btnEpisodeAction,
          ivEpisodeActionIcon, ivEpisodeWatchedTag, tvEpisodeActionText, tvEpisodeAudioTag,
          tvEpisodeExtraTag, tvEpisodeName, tvEpisodeNumber, tvEpisodeResTag, tvEpisodeSizeTag);
    }
    // Converts the failed id to its package:id/name resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
