/*
 * Binds the dialog_app_update_download layout and exposes its fourteen children as typed final
 * fields. Among them are the progress bar, the percent and size texts, and separate containers for
 * progress, error actions and permission actions. inflate creates the tree, optionally adds it to
 * a parent, then delegates to bind. bind looks up every child by id and builds the object only if
 * none is missing; otherwise it throws, naming the first missing id. A caller therefore never
 * holds an instance with an absent view, as long as the root is a LinearLayout, which bind
 * requires through its cast.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * The constructor is private, so bind is the only path to an instance and the one place where
 * missing views are detected.
 */
public final class DialogAppUpdateDownloadBinding implements ViewBinding {
  /**
   * The inflated or supplied root, returned unchanged by getRoot; it is never reassigned after
   * construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnBrowserFallbackDownload;

  @NonNull
  public final TextView btnCancelUpdateDownload;

  @NonNull
  public final LinearLayout btnGrantPermissionAndInstall;

  @NonNull
  public final LinearLayout btnRetryUpdateDownload;

  @NonNull
  public final ImageView ivUpdateDownloadIcon;

  @NonNull
  public final FrameLayout layoutUpdateDownloadIconBadge;

  @NonNull
  public final LinearLayout layoutUpdateErrorActions;

  @NonNull
  public final LinearLayout layoutUpdatePermissionActions;

  @NonNull
  public final LinearLayout layoutUpdateProgressContainer;

  @NonNull
  public final ProgressBar pbUpdateDownload;

  @NonNull
  public final TextView tvUpdateDownloadSub;

  @NonNull
  public final TextView tvUpdateDownloadTitle;

  @NonNull
  public final TextView tvUpdatePercent;

  @NonNull
  public final TextView tvUpdateSize;

  /**
   * Copies each argument into its field as given. Non-nullness is guaranteed by bind, which
   * returns early through the exception before this call if any lookup failed.
   */
  private DialogAppUpdateDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnBrowserFallbackDownload,
      @NonNull TextView btnCancelUpdateDownload,
      @NonNull LinearLayout btnGrantPermissionAndInstall,
      @NonNull LinearLayout btnRetryUpdateDownload, @NonNull ImageView ivUpdateDownloadIcon,
      @NonNull FrameLayout layoutUpdateDownloadIconBadge,
      @NonNull LinearLayout layoutUpdateErrorActions,
      @NonNull LinearLayout layoutUpdatePermissionActions,
      @NonNull LinearLayout layoutUpdateProgressContainer, @NonNull ProgressBar pbUpdateDownload,
      @NonNull TextView tvUpdateDownloadSub, @NonNull TextView tvUpdateDownloadTitle,
      @NonNull TextView tvUpdatePercent, @NonNull TextView tvUpdateSize) {
    this.rootView = rootView;
    this.btnBrowserFallbackDownload = btnBrowserFallbackDownload;
    this.btnCancelUpdateDownload = btnCancelUpdateDownload;
    this.btnGrantPermissionAndInstall = btnGrantPermissionAndInstall;
    this.btnRetryUpdateDownload = btnRetryUpdateDownload;
    this.ivUpdateDownloadIcon = ivUpdateDownloadIcon;
    this.layoutUpdateDownloadIconBadge = layoutUpdateDownloadIconBadge;
    this.layoutUpdateErrorActions = layoutUpdateErrorActions;
    this.layoutUpdatePermissionActions = layoutUpdatePermissionActions;
    this.layoutUpdateProgressContainer = layoutUpdateProgressContainer;
    this.pbUpdateDownload = pbUpdateDownload;
    this.tvUpdateDownloadSub = tvUpdateDownloadSub;
    this.tvUpdateDownloadTitle = tvUpdateDownloadTitle;
    this.tvUpdatePercent = tvUpdatePercent;
    this.tvUpdateSize = tvUpdateSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the caller to place getRoot
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's root view. The
    // parent, when supplied, only shapes that root's layout params.
    View root = inflater.inflate(R.layout.dialog_app_update_download, parent, false);
    // A true attachToParent with a null parent ends in a NullPointerException from addView, since
    // nothing here checks parent first.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before binding, so a failed bind can leave an already added root inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateDownloadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      // Lookups follow this order, not the order of views in the layout. If
      // btnCancelUpdateDownload and tvUpdateSize were both absent, the message would report
      // btnCancelUpdateDownload, the second check, and tvUpdateSize would never be searched for.
      id = R.id.btnBrowserFallbackDownload;
      LinearLayout btnBrowserFallbackDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowserFallbackDownload == null) {
        break missingId;
      }

      id = R.id.btnCancelUpdateDownload;
      TextView btnCancelUpdateDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelUpdateDownload == null) {
        break missingId;
      }

      id = R.id.btnGrantPermissionAndInstall;
      LinearLayout btnGrantPermissionAndInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermissionAndInstall == null) {
        break missingId;
      }

      id = R.id.btnRetryUpdateDownload;
      LinearLayout btnRetryUpdateDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryUpdateDownload == null) {
        break missingId;
      }

      id = R.id.ivUpdateDownloadIcon;
      ImageView ivUpdateDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateDownloadIcon == null) {
        break missingId;
      }

      id = R.id.layoutUpdateDownloadIconBadge;
      FrameLayout layoutUpdateDownloadIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateDownloadIconBadge == null) {
        break missingId;
      }

      id = R.id.layoutUpdateErrorActions;
      LinearLayout layoutUpdateErrorActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateErrorActions == null) {
        break missingId;
      }

      id = R.id.layoutUpdatePermissionActions;
      LinearLayout layoutUpdatePermissionActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdatePermissionActions == null) {
        break missingId;
      }

      id = R.id.layoutUpdateProgressContainer;
      LinearLayout layoutUpdateProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateProgressContainer == null) {
        break missingId;
      }

      // The progress bar is fetched as a ProgressBar. The lookup is cast to that type, so if a
      // view of another class carried this id, the cast would throw instead of returning null.
      id = R.id.pbUpdateDownload;
      ProgressBar pbUpdateDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateDownload == null) {
        break missingId;
      }

      id = R.id.tvUpdateDownloadSub;
      TextView tvUpdateDownloadSub = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateDownloadSub == null) {
        break missingId;
      }

      id = R.id.tvUpdateDownloadTitle;
      TextView tvUpdateDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateDownloadTitle == null) {
        break missingId;
      }

      id = R.id.tvUpdatePercent;
      TextView tvUpdatePercent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatePercent == null) {
        break missingId;
      }

      id = R.id.tvUpdateSize;
      TextView tvUpdateSize = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateSize == null) {
        break missingId;
      }

      // Runs only after the fourteenth lookup succeeds. The cast of rootView to LinearLayout is
      // the one requirement placed on the root itself.
      return new DialogAppUpdateDownloadBinding((LinearLayout) rootView, btnBrowserFallbackDownload,
          btnCancelUpdateDownload, btnGrantPermissionAndInstall, btnRetryUpdateDownload,
          ivUpdateDownloadIcon, layoutUpdateDownloadIconBadge, layoutUpdateErrorActions,
          layoutUpdatePermissionActions, layoutUpdateProgressContainer, pbUpdateDownload,
          tvUpdateDownloadSub, tvUpdateDownloadTitle, tvUpdatePercent, tvUpdateSize);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName expands it
    // to package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as an unchecked NullPointerException, so callers are not forced
    // to catch it, and a layout without a required child fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
