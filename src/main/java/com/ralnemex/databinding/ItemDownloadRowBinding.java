/*
 * Holds typed references to the views of the item_download_row layout, so callers can reach each
 * one without repeated lookups. A binding comes either from inflate, which builds the view tree
 * and hands it to bind, or from bind called directly on a tree inflated elsewhere. bind finds all
 * 28 required children by id in a fixed order. It either returns a binding with every field filled
 * or throws at the first child it cannot find. The private constructor only stores what bind
 * found, so every instance holds non-null views from a single tree.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

// ============================================================
// item_download_row.xml
// ============================================================
public final class ItemDownloadRowBinding implements ViewBinding {
  /**
   * The root of the bound tree. bind casts whatever view it receives to CardView, so the layout's
   * top element must be a CardView or binding ends in ClassCastException. This field is private
   * and is exposed only through getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout btnDeleteDownload;

  @NonNull
  public final FrameLayout btnPauseResume;

  @NonNull
  public final LinearLayout btnWatchOffline;

  /**
   * Typed as plain View, like dividerAction2 and the three view* fields. The lookup in bind
   * therefore accepts any view class under these ids, while the other fields demand their declared
   * widget class or a subclass.
   */
  @NonNull
  public final View dividerAction1;

  @NonNull
  public final View dividerAction2;

  @NonNull
  public final ImageView ivAudioBadgeIcon;

  @NonNull
  public final ImageView ivDownloadPoster;

  /**
   * A second CardView found beneath the root by id; it is a different object from rootView.
   */
  @NonNull
  public final CardView ivDownloadPosterCard;

  @NonNull
  public final ImageView ivDragHandle;

  @NonNull
  public final ImageView ivPauseResumeIcon;

  @NonNull
  public final ImageView ivStatusCheck;

  @NonNull
  public final LinearLayout layoutActionCapsule;

  @NonNull
  public final LinearLayout layoutActionContainer;

  @NonNull
  public final FrameLayout layoutAudioBadge;

  @NonNull
  public final LinearLayout layoutBadgesRow;

  @NonNull
  public final LinearLayout layoutCardProgressContainer;

  @NonNull
  public final FrameLayout layoutDragHandle;

  @NonNull
  public final LinearLayout layoutQualityComboCapsule;

  @NonNull
  public final ProgressBar pbDownloadProgress;

  @NonNull
  public final TextView tvDownloadEpisodeInline;

  @NonNull
  public final TextView tvDownloadSize;

  @NonNull
  public final TextView tvDownloadStatus;

  @NonNull
  public final TextView tvDownloadTitle;

  @NonNull
  public final TextView tvEpisodeBadge;

  @NonNull
  public final TextView tvResolutionBadge;

  @NonNull
  public final View viewAudioComboDivider;

  @NonNull
  public final View viewCardProgressEmpty;

  @NonNull
  public final View viewCardProgressFill;

  /**
   * Private, so instances come only from bind, which has already rejected every null. The
   * constructor does no checks of its own and just stores each reference in the matching final
   * field.
   */
  private ItemDownloadRowBinding(@NonNull CardView rootView, @NonNull FrameLayout btnDeleteDownload,
      @NonNull FrameLayout btnPauseResume, @NonNull LinearLayout btnWatchOffline,
      @NonNull View dividerAction1, @NonNull View dividerAction2,
      @NonNull ImageView ivAudioBadgeIcon, @NonNull ImageView ivDownloadPoster,
      @NonNull CardView ivDownloadPosterCard, @NonNull ImageView ivDragHandle,
      @NonNull ImageView ivPauseResumeIcon, @NonNull ImageView ivStatusCheck,
      @NonNull LinearLayout layoutActionCapsule, @NonNull LinearLayout layoutActionContainer,
      @NonNull FrameLayout layoutAudioBadge, @NonNull LinearLayout layoutBadgesRow,
      @NonNull LinearLayout layoutCardProgressContainer, @NonNull FrameLayout layoutDragHandle,
      @NonNull LinearLayout layoutQualityComboCapsule, @NonNull ProgressBar pbDownloadProgress,
      @NonNull TextView tvDownloadEpisodeInline, @NonNull TextView tvDownloadSize,
      @NonNull TextView tvDownloadStatus, @NonNull TextView tvDownloadTitle,
      @NonNull TextView tvEpisodeBadge, @NonNull TextView tvResolutionBadge,
      @NonNull View viewAudioComboDivider, @NonNull View viewCardProgressEmpty,
      @NonNull View viewCardProgressFill) {
    this.rootView = rootView;
    this.btnDeleteDownload = btnDeleteDownload;
    this.btnPauseResume = btnPauseResume;
    this.btnWatchOffline = btnWatchOffline;
    this.dividerAction1 = dividerAction1;
    this.dividerAction2 = dividerAction2;
    this.ivAudioBadgeIcon = ivAudioBadgeIcon;
    this.ivDownloadPoster = ivDownloadPoster;
    this.ivDownloadPosterCard = ivDownloadPosterCard;
    this.ivDragHandle = ivDragHandle;
    this.ivPauseResumeIcon = ivPauseResumeIcon;
    this.ivStatusCheck = ivStatusCheck;
    this.layoutActionCapsule = layoutActionCapsule;
    this.layoutActionContainer = layoutActionContainer;
    this.layoutAudioBadge = layoutAudioBadge;
    this.layoutBadgesRow = layoutBadgesRow;
    this.layoutCardProgressContainer = layoutCardProgressContainer;
    this.layoutDragHandle = layoutDragHandle;
    this.layoutQualityComboCapsule = layoutQualityComboCapsule;
    this.pbDownloadProgress = pbDownloadProgress;
    this.tvDownloadEpisodeInline = tvDownloadEpisodeInline;
    this.tvDownloadSize = tvDownloadSize;
    this.tvDownloadStatus = tvDownloadStatus;
    this.tvDownloadTitle = tvDownloadTitle;
    this.tvEpisodeBadge = tvEpisodeBadge;
    this.tvResolutionBadge = tvResolutionBadge;
    this.viewAudioComboDivider = viewAudioComboDivider;
    this.viewCardProgressEmpty = viewCardProgressEmpty;
    this.viewCardProgressFill = viewCardProgressFill;
  }

  /**
   * Fulfils ViewBinding and returns the narrowed CardView type, so callers that need card methods
   * on the row root need no cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Short form with no parent and no attachment. With a null parent, LayoutInflater does not turn
   * the root's layout_ attributes into layout params, so the row has none until it is added
   * somewhere.
   */
  @NonNull
  public static ItemDownloadRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets LayoutInflater build layout params for the root from that parent, even
   * though the inflate call below never attaches.
   */
  @NonNull
  public static ItemDownloadRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. With false, inflate returns the new root rather than the
    // parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.item_download_row, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly; a null parent makes this step throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach. If a required child is missing, the exception is thrown after
    // the row has already been added to parent.
    return bind(root);
  }

  /**
   * Looks up each required child with ViewBindings.findChildViewById, which searches the root's
   * descendants but not the root itself. The labeled block lets any failed lookup jump straight to
   * the error path below. Reaching the return inside the block means every lookup succeeded.
   */
  @NonNull
  public static ItemDownloadRowBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the failed
    // lookup. Each step assigns id before it searches.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are missing only the
      // first in that order is reported. For example, if both btnPauseResume and tvDownloadTitle
      // are absent, the error names btnPauseResume.
      id = R.id.btnDeleteDownload;
      // findChildViewById is generic, so this assignment casts the found view to FrameLayout. A
      // view of another class under this id ends in ClassCastException rather than in the
      // missing-view error.
      FrameLayout btnDeleteDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDownload == null) {
        break missingId;
      }

      id = R.id.btnPauseResume;
      FrameLayout btnPauseResume = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseResume == null) {
        break missingId;
      }

      id = R.id.btnWatchOffline;
      LinearLayout btnWatchOffline = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchOffline == null) {
        break missingId;
      }

      id = R.id.dividerAction1;
      View dividerAction1 = ViewBindings.findChildViewById(rootView, id);
      if (dividerAction1 == null) {
        break missingId;
      }

      id = R.id.dividerAction2;
      View dividerAction2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerAction2 == null) {
        break missingId;
      }

      id = R.id.ivAudioBadgeIcon;
      ImageView ivAudioBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAudioBadgeIcon == null) {
        break missingId;
      }

      id = R.id.ivDownloadPoster;
      ImageView ivDownloadPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadPoster == null) {
        break missingId;
      }

      id = R.id.ivDownloadPosterCard;
      // This CardView is matched by id like the others. It cannot be confused with the root,
      // because the search never considers rootView itself.
      CardView ivDownloadPosterCard = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadPosterCard == null) {
        break missingId;
      }

      id = R.id.ivDragHandle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.ivPauseResumeIcon;
      ImageView ivPauseResumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPauseResumeIcon == null) {
        break missingId;
      }

      id = R.id.ivStatusCheck;
      ImageView ivStatusCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusCheck == null) {
        break missingId;
      }

      id = R.id.layoutActionCapsule;
      LinearLayout layoutActionCapsule = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionCapsule == null) {
        break missingId;
      }

      id = R.id.layoutActionContainer;
      LinearLayout layoutActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionContainer == null) {
        break missingId;
      }

      id = R.id.layoutAudioBadge;
      FrameLayout layoutAudioBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutAudioBadge == null) {
        break missingId;
      }

      id = R.id.layoutBadgesRow;
      LinearLayout layoutBadgesRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutBadgesRow == null) {
        break missingId;
      }

      id = R.id.layoutCardProgressContainer;
      LinearLayout layoutCardProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutCardProgressContainer == null) {
        break missingId;
      }

      id = R.id.layoutDragHandle;
      FrameLayout layoutDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (layoutDragHandle == null) {
        break missingId;
      }

      id = R.id.layoutQualityComboCapsule;
      LinearLayout layoutQualityComboCapsule = ViewBindings.findChildViewById(rootView, id);
      if (layoutQualityComboCapsule == null) {
        break missingId;
      }

      id = R.id.pbDownloadProgress;
      ProgressBar pbDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tvDownloadEpisodeInline;
      TextView tvDownloadEpisodeInline = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadEpisodeInline == null) {
        break missingId;
      }

      id = R.id.tvDownloadSize;
      TextView tvDownloadSize = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadSize == null) {
        break missingId;
      }

      id = R.id.tvDownloadStatus;
      TextView tvDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadStatus == null) {
        break missingId;
      }

      id = R.id.tvDownloadTitle;
      TextView tvDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadTitle == null) {
        break missingId;
      }

      id = R.id.tvEpisodeBadge;
      TextView tvEpisodeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeBadge == null) {
        break missingId;
      }

      id = R.id.tvResolutionBadge;
      TextView tvResolutionBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvResolutionBadge == null) {
        break missingId;
      }

      id = R.id.viewAudioComboDivider;
      View viewAudioComboDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewAudioComboDivider == null) {
        break missingId;
      }

      id = R.id.viewCardProgressEmpty;
      View viewCardProgressEmpty = ViewBindings.findChildViewById(rootView, id);
      if (viewCardProgressEmpty == null) {
        break missingId;
      }

      id = R.id.viewCardProgressFill;
      View viewCardProgressFill = ViewBindings.findChildViewById(rootView, id);
      if (viewCardProgressFill == null) {
        break missingId;
      }

      // The root is cast to CardView only after all children are found. A root of another class
      // therefore fails here with ClassCastException, not earlier.
      return new ItemDownloadRowBinding((CardView) rootView, btnDeleteDownload, btnPauseResume,
          btnWatchOffline, dividerAction1, dividerAction2, ivAudioBadgeIcon, ivDownloadPoster,
          ivDownloadPosterCard, ivDragHandle, ivPauseResumeIcon, ivStatusCheck, layoutActionCapsule,
          layoutActionContainer, layoutAudioBadge, layoutBadgesRow, layoutCardProgressContainer,
          layoutDragHandle, layoutQualityComboCapsule, pbDownloadProgress, tvDownloadEpisodeInline,
          tvDownloadSize, tvDownloadStatus, tvDownloadTitle, tvEpisodeBadge, tvResolutionBadge,
          viewAudioComboDivider, viewCardProgressEmpty, viewCardProgressFill);
    }
    // Turns the numeric id left by the failed step into its full resource name, in the form
    // package:id/name, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means a required non-null field would otherwise have been null.
    // The caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
