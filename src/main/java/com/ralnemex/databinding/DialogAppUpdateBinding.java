/*
 * Wraps the dialog_app_update layout so callers reach its fourteen named child views through typed
 * final fields instead of repeated lookups. Both inflate overloads build the view tree and pass it
 * to bind. bind can also be called on a tree that is already inflated. bind resolves every
 * required child by id, and only after all are found does it call the private constructor. If any
 * child is absent, bind throws rather than returning a partial object, so every field of a
 * returned instance refers to a real view. The layout root must be a LinearLayout because bind
 * casts it to one.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

/**
 * Instances can only come from bind, because the constructor is private; both inflate overloads
 * end in bind.
 */
public final class DialogAppUpdateBinding implements ViewBinding {
  /**
   * This is the same view that was handed to bind, kept privately and exposed only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnBrowserDownload;

  @NonNull
  public final LinearLayout btnDirectDownload;

  @NonNull
  public final TextView btnUpdateDismiss;

  @NonNull
  public final ImageView ivBrowserIcon;

  @NonNull
  public final ImageView ivUpdateIcon;

  @NonNull
  public final LinearLayout layoutUpdateButtons;

  @NonNull
  public final LinearLayout layoutUpdateChangelogContainer;

  @NonNull
  public final FrameLayout layoutUpdateIconBadge;

  @NonNull
  public final NestedScrollView scrollChangelog;

  @NonNull
  public final TextView tvBrowserDownloadText;

  @NonNull
  public final TextView tvDirectDownloadText;

  @NonNull
  public final TextView tvUpdateChangelog;

  @NonNull
  public final TextView tvUpdateSubtitle;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Stores the references without checking them; bind, its only caller, has already rejected any
   * null lookup before getting here.
   */
  private DialogAppUpdateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnBrowserDownload, @NonNull LinearLayout btnDirectDownload,
      @NonNull TextView btnUpdateDismiss, @NonNull ImageView ivBrowserIcon,
      @NonNull ImageView ivUpdateIcon, @NonNull LinearLayout layoutUpdateButtons,
      @NonNull LinearLayout layoutUpdateChangelogContainer,
      @NonNull FrameLayout layoutUpdateIconBadge, @NonNull NestedScrollView scrollChangelog,
      @NonNull TextView tvBrowserDownloadText, @NonNull TextView tvDirectDownloadText,
      @NonNull TextView tvUpdateChangelog, @NonNull TextView tvUpdateSubtitle,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.btnBrowserDownload = btnBrowserDownload;
    this.btnDirectDownload = btnDirectDownload;
    this.btnUpdateDismiss = btnUpdateDismiss;
    this.ivBrowserIcon = ivBrowserIcon;
    this.ivUpdateIcon = ivUpdateIcon;
    this.layoutUpdateButtons = layoutUpdateButtons;
    this.layoutUpdateChangelogContainer = layoutUpdateChangelogContainer;
    this.layoutUpdateIconBadge = layoutUpdateIconBadge;
    this.scrollChangelog = scrollChangelog;
    this.tvBrowserDownloadText = tvBrowserDownloadText;
    this.tvDirectDownloadText = tvDirectDownloadText;
    this.tvUpdateChangelog = tvUpdateChangelog;
    this.tvUpdateSubtitle = tvUpdateSubtitle;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params are not resolved against any container and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot set to false. LayoutInflater can then build layout
    // params that suit the parent's type, and the result is the layout's own root rather than the
    // parent. Attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    // When attachToParent is true, parent must be non-null despite its @Nullable annotation, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a child is missing, the exception is thrown
    // while root is already attached to parent.
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      // The checks run in this fixed order. If both btnDirectDownload and tvUpdateTitle were
      // missing, the exception would name btnDirectDownload, because it is checked second.
      id = R.id.btnBrowserDownload;
      LinearLayout btnBrowserDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowserDownload == null) {
        break missingId;
      }

      id = R.id.btnDirectDownload;
      LinearLayout btnDirectDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDirectDownload == null) {
        break missingId;
      }

      id = R.id.btnUpdateDismiss;
      TextView btnUpdateDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateDismiss == null) {
        break missingId;
      }

      id = R.id.ivBrowserIcon;
      ImageView ivBrowserIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBrowserIcon == null) {
        break missingId;
      }

      id = R.id.ivUpdateIcon;
      ImageView ivUpdateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateIcon == null) {
        break missingId;
      }

      id = R.id.layoutUpdateButtons;
      LinearLayout layoutUpdateButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateButtons == null) {
        break missingId;
      }

      id = R.id.layoutUpdateChangelogContainer;
      LinearLayout layoutUpdateChangelogContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateChangelogContainer == null) {
        break missingId;
      }

      id = R.id.layoutUpdateIconBadge;
      FrameLayout layoutUpdateIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdateIconBadge == null) {
        break missingId;
      }

      id = R.id.scrollChangelog;
      NestedScrollView scrollChangelog = ViewBindings.findChildViewById(rootView, id);
      if (scrollChangelog == null) {
        break missingId;
      }

      id = R.id.tvBrowserDownloadText;
      TextView tvBrowserDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowserDownloadText == null) {
        break missingId;
      }

      id = R.id.tvDirectDownloadText;
      TextView tvDirectDownloadText = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectDownloadText == null) {
        break missingId;
      }

      id = R.id.tvUpdateChangelog;
      TextView tvUpdateChangelog = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateChangelog == null) {
        break missingId;
      }

      id = R.id.tvUpdateSubtitle;
      TextView tvUpdateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateSubtitle == null) {
        break missingId;
      }

      id = R.id.tvUpdateTitle;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. If rootView is not a LinearLayout, the
      // cast throws a ClassCastException even though every child was found.
      return new DialogAppUpdateBinding((LinearLayout) rootView, btnBrowserDownload,
          btnDirectDownload, btnUpdateDismiss, ivBrowserIcon, ivUpdateIcon, layoutUpdateButtons,
          layoutUpdateChangelogContainer, layoutUpdateIconBadge, scrollChangelog,
          tvBrowserDownloadText, tvDirectDownloadText, tvUpdateChangelog, tvUpdateSubtitle,
          tvUpdateTitle);
    }
    // Converts the int id left by the break into its full resource name, so the message names the
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
