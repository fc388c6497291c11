/*
 * Binds the custom player-control layout to typed fields for its top, centre and bottom bars and
 * its audio, subtitle, quality and next-episode controls, plus seven views that use Media3 UI
 * library ids. Both inflate overloads inflate the layout unattached and pass it to bind. bind
 * resolves all twenty-eight views in a fixed order and then calls the private constructor, so
 * every field of a built instance is non-null. The top view must be a RelativeLayout for the final
 * cast in bind to succeed.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class CustomPlayerControlBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so getRoot can return that type; it is the same object passed to bind,
   * after the cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClosePlayer;

  /**
   * btnPlayerAudio and btnPlayerSubtitle are FrameLayouts, and btnPlayerNextEp and
   * btnPlayerQuality are LinearLayouts, so only View-level methods such as click listeners apply
   * to them. Their icons and text are held in the separate iv and tv fields.
   */
  @NonNull
  public final FrameLayout btnPlayerAudio;

  @NonNull
  public final ImageButton btnPlayerLock;

  @NonNull
  public final LinearLayout btnPlayerNextEp;

  @NonNull
  public final ImageButton btnPlayerPip;

  @NonNull
  public final LinearLayout btnPlayerQuality;

  @NonNull
  public final ImageButton btnPlayerResize;

  @NonNull
  public final FrameLayout btnPlayerSubtitle;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  @NonNull
  public final ImageView ivPlayerAudioIcon;

  @NonNull
  public final ImageView ivPlayerSubtitleIcon;

  /**
   * The bar and control containers are ViewGroups, so a visibility change on one of them applies
   * to every child it holds.
   */
  @NonNull
  public final LinearLayout layoutNextEpisodeContainer;

  @NonNull
  public final FrameLayout layoutPlayPauseContainer;

  @NonNull
  public final LinearLayout layoutPlayerBottomBar;

  @NonNull
  public final LinearLayout layoutPlayerCenterControls;

  @NonNull
  public final LinearLayout layoutPlayerTopBar;

  @NonNull
  public final TextView tvPlayerAudioLabel;

  @NonNull
  public final TextView tvPlayerNextEpLabel;

  @NonNull
  public final TextView tvPlayerQualityLabel;

  /**
   * tvPlayerSubtitle and tvPlayerSubtitleLabel are two separate required TextViews bound to
   * different ids, so text meant for one does not reach the other.
   */
  @NonNull
  public final TextView tvPlayerSubtitle;

  @NonNull
  public final TextView tvPlayerSubtitleLabel;

  @NonNull
  public final TextView tvPlayerTitle;

  /**
   * Private, and reached only from bind after all twenty-eight lookups succeed. The argument order
   * must match the field list exactly, because many neighbouring parameters share a type and a
   * swap would still compile.
   */
  private CustomPlayerControlBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClosePlayer, @NonNull FrameLayout btnPlayerAudio,
      @NonNull ImageButton btnPlayerLock, @NonNull LinearLayout btnPlayerNextEp,
      @NonNull ImageButton btnPlayerPip, @NonNull LinearLayout btnPlayerQuality,
      @NonNull ImageButton btnPlayerResize, @NonNull FrameLayout btnPlayerSubtitle,
      @NonNull TextView exoDuration, @NonNull ImageButton exoFfwd, @NonNull ImageButton exoPause,
      @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton exoRew,
      @NonNull ImageView ivPlayerAudioIcon, @NonNull ImageView ivPlayerSubtitleIcon,
      @NonNull LinearLayout layoutNextEpisodeContainer,
      @NonNull FrameLayout layoutPlayPauseContainer, @NonNull LinearLayout layoutPlayerBottomBar,
      @NonNull LinearLayout layoutPlayerCenterControls, @NonNull LinearLayout layoutPlayerTopBar,
      @NonNull TextView tvPlayerAudioLabel, @NonNull TextView tvPlayerNextEpLabel,
      @NonNull TextView tvPlayerQualityLabel, @NonNull TextView tvPlayerSubtitle,
      @NonNull TextView tvPlayerSubtitleLabel, @NonNull TextView tvPlayerTitle) {
    this.rootView = rootView;
    this.btnClosePlayer = btnClosePlayer;
    this.btnPlayerAudio = btnPlayerAudio;
    this.btnPlayerLock = btnPlayerLock;
    this.btnPlayerNextEp = btnPlayerNextEp;
    this.btnPlayerPip = btnPlayerPip;
    this.btnPlayerQuality = btnPlayerQuality;
    this.btnPlayerResize = btnPlayerResize;
    this.btnPlayerSubtitle = btnPlayerSubtitle;
    this.exoDuration = exoDuration;
    this.exoFfwd = exoFfwd;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
    this.ivPlayerAudioIcon = ivPlayerAudioIcon;
    this.ivPlayerSubtitleIcon = ivPlayerSubtitleIcon;
    this.layoutNextEpisodeContainer = layoutNextEpisodeContainer;
    this.layoutPlayPauseContainer = layoutPlayPauseContainer;
    this.layoutPlayerBottomBar = layoutPlayerBottomBar;
    this.layoutPlayerCenterControls = layoutPlayerCenterControls;
    this.layoutPlayerTopBar = layoutPlayerTopBar;
    this.tvPlayerAudioLabel = tvPlayerAudioLabel;
    this.tvPlayerNextEpLabel = tvPlayerNextEpLabel;
    this.tvPlayerQualityLabel = tvPlayerQualityLabel;
    this.tvPlayerSubtitle = tvPlayerSubtitle;
    this.tvPlayerSubtitleLabel = tvPlayerSubtitleLabel;
    this.tvPlayerTitle = tvPlayerTitle;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters here, so root is this layout's own top
    // view; attaching happens in the next step. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.custom_player_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlayerControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup writes id before searching, so a break leaves id on the first view not found.
    // The order follows the field names alphabetically: app button ids, then the Media3 ids, then
    // the remaining app ids.
    missingId: {
      id = R.id.btnClosePlayer;
      ImageButton btnClosePlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePlayer == null) {
        break missingId;
      }

      id = R.id.btnPlayerAudio;
      FrameLayout btnPlayerAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerAudio == null) {
        break missingId;
      }

      id = R.id.btnPlayerLock;
      ImageButton btnPlayerLock = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerLock == null) {
        break missingId;
      }

      id = R.id.btnPlayerNextEp;
      LinearLayout btnPlayerNextEp = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerNextEp == null) {
        break missingId;
      }

      id = R.id.btnPlayerPip;
      ImageButton btnPlayerPip = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerPip == null) {
        break missingId;
      }

      id = R.id.btnPlayerQuality;
      LinearLayout btnPlayerQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerQuality == null) {
        break missingId;
      }

      id = R.id.btnPlayerResize;
      ImageButton btnPlayerResize = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerResize == null) {
        break missingId;
      }

      id = R.id.btnPlayerSubtitle;
      FrameLayout btnPlayerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerSubtitle == null) {
        break missingId;
      }

      // exo_duration through exo_rew come from androidx.media3.ui.R rather than the app's R, so
      // the layout must declare these seven views with the Media3 library's ids. Media3's
      // PlayerControlView finds its duration, position, play, pause, seek and time-bar views by
      // these same ids.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      // exo_pause and exo_play are looked up separately and both are required, so a layout with
      // only one combined play/pause button fails here.
      id = androidx.media3.ui.R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      // findChildViewById is generic, so each assignment carries an implicit cast. A view with
      // this id that is not a DefaultTimeBar throws ClassCastException instead of the missing-view
      // error, and the same holds for every typed lookup in this method.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      id = R.id.ivPlayerAudioIcon;
      ImageView ivPlayerAudioIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayerAudioIcon == null) {
        break missingId;
      }

      id = R.id.ivPlayerSubtitleIcon;
      ImageView ivPlayerSubtitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayerSubtitleIcon == null) {
        break missingId;
      }

      id = R.id.layoutNextEpisodeContainer;
      LinearLayout layoutNextEpisodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutNextEpisodeContainer == null) {
        break missingId;
      }

      id = R.id.layoutPlayPauseContainer;
      FrameLayout layoutPlayPauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayPauseContainer == null) {
        break missingId;
      }

      id = R.id.layoutPlayerBottomBar;
      LinearLayout layoutPlayerBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerBottomBar == null) {
        break missingId;
      }

      id = R.id.layoutPlayerCenterControls;
      LinearLayout layoutPlayerCenterControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerCenterControls == null) {
        break missingId;
      }

      id = R.id.layoutPlayerTopBar;
      LinearLayout layoutPlayerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerTopBar == null) {
        break missingId;
      }

      id = R.id.tvPlayerAudioLabel;
      TextView tvPlayerAudioLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerAudioLabel == null) {
        break missingId;
      }

      id = R.id.tvPlayerNextEpLabel;
      TextView tvPlayerNextEpLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerNextEpLabel == null) {
        break missingId;
      }

      id = R.id.tvPlayerQualityLabel;
      TextView tvPlayerQualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerQualityLabel == null) {
        break missingId;
      }

      id = R.id.tvPlayerSubtitle;
      TextView tvPlayerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerSubtitle == null) {
        break missingId;
      }

      id = R.id.tvPlayerSubtitleLabel;
      TextView tvPlayerSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerSubtitleLabel == null) {
        break missingId;
      }

      id = R.id.tvPlayerTitle;
      TextView tvPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerTitle == null) {
        break missingId;
      }

      // The final cast needs the layout's top view to be a RelativeLayout; with any other root
      // every lookup can succeed and this still throws ClassCastException.
      return new CustomPlayerControlBinding((RelativeLayout) rootView, btnClosePlayer, btnPlayerAudio,
          btnPlayerLock, btnPlayerNextEp, btnPlayerPip, btnPlayerQuality, btnPlayerResize,
          btnPlayerSubtitle, exoDuration, exoFfwd, exoPause, exoPlay, exoPosition, exoProgress,
          exoRew, ivPlayerAudioIcon, ivPlayerSubtitleIcon, layoutNextEpisodeContainer,
          layoutPlayPauseContainer, layoutPlayerBottomBar, layoutPlayerCenterControls,
          layoutPlayerTopBar, tvPlayerAudioLabel, tvPlayerNextEpLabel, tvPlayerQualityLabel,
          tvPlayerSubtitle, tvPlayerSubtitleLabel, tvPlayerTitle);
    }
    // Reached only through a break. A layout missing both btnPlayerPip and tvPlayerTitle stops at
    // btnPlayerPip, the fifth lookup, so the message names that one. The later gap is reported
    // only once that view is added.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
