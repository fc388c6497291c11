/*
 * Gives typed access to the player screen's views: a PlayerView plus overlay panels, progress
 * bars, icons and labels, all resolved by id from one inflated tree. inflate builds the tree from
 * the player layout and passes it to bind, and bind can also be called on a tree inflated
 * elsewhere. bind resolves every required child in a fixed order. It either returns an instance
 * whose fields are all non-null or throws an error naming the first id it could not find. The root
 * is stored twice, as the private root returned by getRoot and as the public layoutPlayerRoot
 * field, so both refer to one object.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the same object that bind also stores in
   * layoutPlayerRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnAutoplayCancel;

  @NonNull
  public final TextView btnAutoplayPlayNow;

  @NonNull
  public final FrameLayout btnFloatingUnlock;

  @NonNull
  public final TextView btnPlayerErrorBack;

  @NonNull
  public final TextView btnPlayerErrorRetry;

  @NonNull
  public final LinearLayout hudBrightness;

  @NonNull
  public final LinearLayout hudForwardRipple;

  @NonNull
  public final LinearLayout hudRewindRipple;

  @NonNull
  public final LinearLayout hudVolume;

  @NonNull
  public final ImageView ivHudBrightnessIcon;

  @NonNull
  public final ImageView ivHudVolumeIcon;

  @NonNull
  public final ImageView ivPlayerErrorIcon;

  @NonNull
  public final LinearLayout layoutAutoplayNextPrompt;

  @NonNull
  public final LinearLayout layoutPlayerErrorContainer;

  /**
   * Not looked up by id; bind assigns the root itself here, so changes to this view act on the
   * whole tree returned by getRoot.
   */
  @NonNull
  public final FrameLayout layoutPlayerRoot;

  @NonNull
  public final ProgressBar pbHudBrightness;

  @NonNull
  public final ProgressBar pbHudVolume;

  @NonNull
  public final ProgressBar pbPlayerBuffering;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView tvAutoplayCountdown;

  @NonNull
  public final TextView tvAutoplayPromptTitle;

  @NonNull
  public final TextView tvHudBrightnessPercent;

  @NonNull
  public final TextView tvHudVolumePercent;

  @NonNull
  public final TextView tvPlayerErrorMessage;

  /**
   * Private so instances come only from bind. The argument order must match the call at the end of
   * bind. Because many parameters share a type (several TextViews, LinearLayouts and
   * ProgressBars), a swapped pair would still compile while storing the wrong views in those
   * fields.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnAutoplayCancel, @NonNull TextView btnAutoplayPlayNow,
      @NonNull FrameLayout btnFloatingUnlock, @NonNull TextView btnPlayerErrorBack,
      @NonNull TextView btnPlayerErrorRetry, @NonNull LinearLayout hudBrightness,
      @NonNull LinearLayout hudForwardRipple, @NonNull LinearLayout hudRewindRipple,
      @NonNull LinearLayout hudVolume, @NonNull ImageView ivHudBrightnessIcon,
      @NonNull ImageView ivHudVolumeIcon, @NonNull ImageView ivPlayerErrorIcon,
      @NonNull LinearLayout layoutAutoplayNextPrompt,
      @NonNull LinearLayout layoutPlayerErrorContainer, @NonNull FrameLayout layoutPlayerRoot,
      @NonNull ProgressBar pbHudBrightness, @NonNull ProgressBar pbHudVolume,
      @NonNull ProgressBar pbPlayerBuffering, @NonNull PlayerView playerView,
      @NonNull TextView tvAutoplayCountdown, @NonNull TextView tvAutoplayPromptTitle,
      @NonNull TextView tvHudBrightnessPercent, @NonNull TextView tvHudVolumePercent,
      @NonNull TextView tvPlayerErrorMessage) {
    this.rootView = rootView;
    this.btnAutoplayCancel = btnAutoplayCancel;
    this.btnAutoplayPlayNow = btnAutoplayPlayNow;
    this.btnFloatingUnlock = btnFloatingUnlock;
    this.btnPlayerErrorBack = btnPlayerErrorBack;
    this.btnPlayerErrorRetry = btnPlayerErrorRetry;
    this.hudBrightness = hudBrightness;
    this.hudForwardRipple = hudForwardRipple;
    this.hudRewindRipple = hudRewindRipple;
    this.hudVolume = hudVolume;
    this.ivHudBrightnessIcon = ivHudBrightnessIcon;
    this.ivHudVolumeIcon = ivHudVolumeIcon;
    this.ivPlayerErrorIcon = ivPlayerErrorIcon;
    this.layoutAutoplayNextPrompt = layoutAutoplayNextPrompt;
    this.layoutPlayerErrorContainer = layoutPlayerErrorContainer;
    this.layoutPlayerRoot = layoutPlayerRoot;
    this.pbHudBrightness = pbHudBrightness;
    this.pbHudVolume = pbHudVolume;
    this.pbPlayerBuffering = pbPlayerBuffering;
    this.playerView = playerView;
    this.tvAutoplayCountdown = tvAutoplayCountdown;
    this.tvAutoplayPromptTitle = tvAutoplayPromptTitle;
    this.tvHudBrightnessPercent = tvHudBrightnessPercent;
    this.tvHudVolumePercent = tvHudVolumePercent;
    this.tvPlayerErrorMessage = tvPlayerErrorMessage;
  }

  /**
   * Returns the stored root without a lookup, so every call gives the same FrameLayout, which is
   * also layoutPlayerRoot.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, so the root's layout params from the layout file are
   * not resolved against any container.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root. Attaching is left to the addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the new root, not parent, so lookups stay within this layout's own tree.
    return bind(root);
  }

  /**
   * Lookups run in the listed order and stop at the first absent id, so when several are missing
   * only the earliest is reported. For example, if both hudVolume and playerView were absent, the
   * error names hudVolume because it is checked first. ViewBindings.findChildViewById searches the
   * descendants of rootView, never rootView itself.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnAutoplayCancel;
      // findChildViewById returns a generic type. A view found under this id but of another class
      // fails with ClassCastException at this assignment rather than with the missing-view error.
      TextView btnAutoplayCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoplayCancel == null) {
        break missingId;
      }

      id = R.id.btnAutoplayPlayNow;
      TextView btnAutoplayPlayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoplayPlayNow == null) {
        break missingId;
      }

      id = R.id.btnFloatingUnlock;
      FrameLayout btnFloatingUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnFloatingUnlock == null) {
        break missingId;
      }

      id = R.id.btnPlayerErrorBack;
      TextView btnPlayerErrorBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerErrorBack == null) {
        break missingId;
      }

      id = R.id.btnPlayerErrorRetry;
      TextView btnPlayerErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerErrorRetry == null) {
        break missingId;
      }

      id = R.id.hudBrightness;
      LinearLayout hudBrightness = ViewBindings.findChildViewById(rootView, id);
      if (hudBrightness == null) {
        break missingId;
      }

      id = R.id.hudForwardRipple;
      LinearLayout hudForwardRipple = ViewBindings.findChildViewById(rootView, id);
      if (hudForwardRipple == null) {
        break missingId;
      }

      id = R.id.hudRewindRipple;
      LinearLayout hudRewindRipple = ViewBindings.findChildViewById(rootView, id);
      if (hudRewindRipple == null) {
        break missingId;
      }

      id = R.id.hudVolume;
      LinearLayout hudVolume = ViewBindings.findChildViewById(rootView, id);
      if (hudVolume == null) {
        break missingId;
      }

      id = R.id.ivHudBrightnessIcon;
      ImageView ivHudBrightnessIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHudBrightnessIcon == null) {
        break missingId;
      }

      id = R.id.ivHudVolumeIcon;
      ImageView ivHudVolumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHudVolumeIcon == null) {
        break missingId;
      }

      id = R.id.ivPlayerErrorIcon;
      ImageView ivPlayerErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayerErrorIcon == null) {
        break missingId;
      }

      id = R.id.layoutAutoplayNextPrompt;
      LinearLayout layoutAutoplayNextPrompt = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoplayNextPrompt == null) {
        break missingId;
      }

      id = R.id.layoutPlayerErrorContainer;
      LinearLayout layoutPlayerErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerErrorContainer == null) {
        break missingId;
      }

      // Taken from the root by a cast instead of a lookup, since findChildViewById only searches
      // descendants. id keeps its previous value here, and a root that is not a FrameLayout throws
      // ClassCastException at this point rather than the missing-view error.
      FrameLayout layoutPlayerRoot = (FrameLayout) rootView;

      id = R.id.pbHudBrightness;
      ProgressBar pbHudBrightness = ViewBindings.findChildViewById(rootView, id);
      if (pbHudBrightness == null) {
        break missingId;
      }

      id = R.id.pbHudVolume;
      ProgressBar pbHudVolume = ViewBindings.findChildViewById(rootView, id);
      if (pbHudVolume == null) {
        break missingId;
      }

      id = R.id.pbPlayerBuffering;
      ProgressBar pbPlayerBuffering = ViewBindings.findChildViewById(rootView, id);
      if (pbPlayerBuffering == null) {
        break missingId;
      }

      id = R.id.playerView;
      // Checked like the other views; playerView is the media3 PlayerView placed in this tree, and
      // bind requires it to be present.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tvAutoplayCountdown;
      TextView tvAutoplayCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoplayCountdown == null) {
        break missingId;
      }

      id = R.id.tvAutoplayPromptTitle;
      TextView tvAutoplayPromptTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoplayPromptTitle == null) {
        break missingId;
      }

      id = R.id.tvHudBrightnessPercent;
      TextView tvHudBrightnessPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvHudBrightnessPercent == null) {
        break missingId;
      }

      id = R.id.tvHudVolumePercent;
      TextView tvHudVolumePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvHudVolumePercent == null) {
        break missingId;
      }

      id = R.id.tvPlayerErrorMessage;
      TextView tvPlayerErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerErrorMessage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again for the private root, so
      // it and layoutPlayerRoot are the same FrameLayout.
      return new ActivityPlayerBinding((FrameLayout) rootView, btnAutoplayCancel, btnAutoplayPlayNow,
          btnFloatingUnlock, btnPlayerErrorBack, btnPlayerErrorRetry, hudBrightness, hudForwardRipple,
          hudRewindRipple, hudVolume, ivHudBrightnessIcon, ivHudVolumeIcon, ivPlayerErrorIcon,
          layoutAutoplayNextPrompt, layoutPlayerErrorContainer, layoutPlayerRoot, pbHudBrightness,
          pbHudVolume, pbPlayerBuffering, playerView, tvAutoplayCountdown, tvAutoplayPromptTitle,
          tvHudBrightnessPercent, tvHudVolumePercent, tvPlayerErrorMessage);
    }
    // Reached only through a break, with id still holding the failed lookup. getResourceName gives
    // text such as package:id/playerView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout lacking any required view fails on creation instead of
    // leaving a null field to surface later during playback handling.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
