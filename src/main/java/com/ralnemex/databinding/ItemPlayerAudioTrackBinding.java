/*
 * Holds references to the four children of the item_player_audio_track layout, whose root is a
 * LinearLayout: two ImageViews and two TextViews. inflate creates the layout and immediately calls
 * bind, which fetches each child by id and builds the binding only when all four exist. If one is
 * missing, bind throws a NullPointerException carrying that view's resource name, so a mismatch
 * between layout and binding fails right away rather than on later use.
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

public final class ItemPlayerAudioTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAudioCheckmark;

  @NonNull
  public final ImageView ivAudioTrackIcon;

  @NonNull
  public final TextView tvAudioTrackSubtitle;

  @NonNull
  public final TextView tvAudioTrackTitle;

  /**
   * Private, so instances exist only through bind, which has already checked that all four
   * references are non-null.
   */
  private ItemPlayerAudioTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAudioCheckmark, @NonNull ImageView ivAudioTrackIcon,
      @NonNull TextView tvAudioTrackSubtitle, @NonNull TextView tvAudioTrackTitle) {
    this.rootView = rootView;
    this.ivAudioCheckmark = ivAudioCheckmark;
    this.ivAudioTrackIcon = ivAudioTrackIcon;
    this.tvAudioTrackSubtitle = tvAudioTrackSubtitle;
    this.tvAudioTrackTitle = tvAudioTrackTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerAudioTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent, the root's layout attributes are not turned into params
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlayerAudioTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here. Attaching is a separate addView call
    // that needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_player_audio_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerAudioTrackBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so the error names the missing view.
    int id;
    // Lookup order is ivAudioCheckmark, ivAudioTrackIcon, tvAudioTrackSubtitle, tvAudioTrackTitle.
    // When several are missing, the earliest in this order is the one reported. For instance, with
    // both text views absent, the error names tvAudioTrackSubtitle.
    missingId: {
      id = R.id.ivAudioCheckmark;
      ImageView ivAudioCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioCheckmark == null) {
        break missingId;
      }

      id = R.id.ivAudioTrackIcon;
      ImageView ivAudioTrackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioTrackIcon == null) {
        break missingId;
      }

      id = R.id.tvAudioTrackSubtitle;
      TextView tvAudioTrackSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioTrackSubtitle == null) {
        break missingId;
      }

      id = R.id.tvAudioTrackTitle;
      TextView tvAudioTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioTrackTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or ClassCastException is thrown.
      return new ItemPlayerAudioTrackBinding((LinearLayout) rootView, ivAudioCheckmark,
          ivAudioTrackIcon, tvAudioTrackSubtitle, tvAudioTrackTitle);
    }
    // The name comes from the id of the lookup that broke out of the block, so the message points
    // at one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
