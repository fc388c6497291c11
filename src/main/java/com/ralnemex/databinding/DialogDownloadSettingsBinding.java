/*
 * Holds typed references to the views of the download-settings dialog layout, so callers reach
 * each control without repeated lookups. A binding comes from inflate, which builds
 * R.layout.dialog_download_settings and passes the new root to bind, or from calling bind on an
 * already inflated root. bind looks up all fifteen child views by id in a fixed order. It
 * constructs the binding only when every one is found, and otherwise throws with the name of the
 * first missing id.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogDownloadSettingsBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to LinearLayout, so the layout's
   * top element must be a LinearLayout or a subclass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnChangeStorageFolder;

  @NonNull
  public final TextView btnCopyPath;

  /**
   * These two controls are ImageViews rather than buttons; bind's assignment casts each lookup
   * result to the declared type, so the layout element with this id must stay compatible with it.
   */
  @NonNull
  public final ImageView btnDecreaseConcurrent;

  @NonNull
  public final ImageView btnIncreaseConcurrent;

  @NonNull
  public final TextView btnResetDefaultPath;

  @NonNull
  public final AppCompatButton btnSaveDownloadSettings;

  @NonNull
  public final LinearLayout layoutDownloadSettingsBottom;

  @NonNull
  public final LinearLayout layoutPathCard;

  @NonNull
  public final LinearLayout layoutStorageChooser;

  @NonNull
  public final NestedScrollView scrollDownloadSettings;

  @NonNull
  public final SwitchCompat switchAutoResume;

  @NonNull
  public final SwitchCompat switchWifiOnly;

  @NonNull
  public final TextView tvCurrentStoragePath;

  @NonNull
  public final TextView tvValueConcurrent;

  @NonNull
  public final View viewDownloadSettingsBottomHalo;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these views
   * is null.
   */
  private DialogDownloadSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnChangeStorageFolder, @NonNull TextView btnCopyPath,
      @NonNull ImageView btnDecreaseConcurrent, @NonNull ImageView btnIncreaseConcurrent,
      @NonNull TextView btnResetDefaultPath, @NonNull AppCompatButton btnSaveDownloadSettings,
      @NonNull LinearLayout layoutDownloadSettingsBottom, @NonNull LinearLayout layoutPathCard,
      @NonNull LinearLayout layoutStorageChooser, @NonNull NestedScrollView scrollDownloadSettings,
      @NonNull SwitchCompat switchAutoResume, @NonNull SwitchCompat switchWifiOnly,
      @NonNull TextView tvCurrentStoragePath, @NonNull TextView tvValueConcurrent,
      @NonNull View viewDownloadSettingsBottomHalo) {
    this.rootView = rootView;
    this.btnChangeStorageFolder = btnChangeStorageFolder;
    this.btnCopyPath = btnCopyPath;
    this.btnDecreaseConcurrent = btnDecreaseConcurrent;
    this.btnIncreaseConcurrent = btnIncreaseConcurrent;
    this.btnResetDefaultPath = btnResetDefaultPath;
    this.btnSaveDownloadSettings = btnSaveDownloadSettings;
    this.layoutDownloadSettingsBottom = layoutDownloadSettingsBottom;
    this.layoutPathCard = layoutPathCard;
    this.layoutStorageChooser = layoutStorageChooser;
    this.scrollDownloadSettings = scrollDownloadSettings;
    this.switchAutoResume = switchAutoResume;
    this.switchWifiOnly = switchWifiOnly;
    this.tvCurrentStoragePath = tvCurrentStoragePath;
    this.tvValueConcurrent = tvValueConcurrent;
    this.viewDownloadSettingsBottomHalo = viewDownloadSettingsBottomHalo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view bind received, typed as LinearLayout.
    return rootView;
  }

  @NonNull
  public static DialogDownloadSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment; without a parent the inflater does not apply the
    // layout root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps the
    // returned View the layout root, which bind needs; inflating with attach true would return
    // parent instead.
    View root = inflater.inflate(R.layout.dialog_download_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogDownloadSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in field order and stop at the first null: if btnCopyPath is absent, id is left
    // at R.id.btnCopyPath and the remaining thirteen views are never searched.
    missingId: {
      id = R.id.btnChangeStorageFolder;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself; the assignment casts the result, so an element of an incompatible type fails with
      // ClassCastException rather than at the null check.
      TextView btnChangeStorageFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeStorageFolder == null) {
        break missingId;
      }

      id = R.id.btnCopyPath;
      TextView btnCopyPath = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyPath == null) {
        break missingId;
      }

      id = R.id.btnDecreaseConcurrent;
      ImageView btnDecreaseConcurrent = ViewBindings.findChildViewById(rootView, id);
      if (btnDecreaseConcurrent == null) {
        break missingId;
      }

      id = R.id.btnIncreaseConcurrent;
      ImageView btnIncreaseConcurrent = ViewBindings.findChildViewById(rootView, id);
      if (btnIncreaseConcurrent == null) {
        break missingId;
      }

      id = R.id.btnResetDefaultPath;
      TextView btnResetDefaultPath = ViewBindings.findChildViewById(rootView, id);
      if (btnResetDefaultPath == null) {
        break missingId;
      }

      id = R.id.btnSaveDownloadSettings;
      AppCompatButton btnSaveDownloadSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDownloadSettings == null) {
        break missingId;
      }

      id = R.id.layoutDownloadSettingsBottom;
      LinearLayout layoutDownloadSettingsBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownloadSettingsBottom == null) {
        break missingId;
      }

      id = R.id.layoutPathCard;
      LinearLayout layoutPathCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutPathCard == null) {
        break missingId;
      }

      id = R.id.layoutStorageChooser;
      LinearLayout layoutStorageChooser = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorageChooser == null) {
        break missingId;
      }

      id = R.id.scrollDownloadSettings;
      NestedScrollView scrollDownloadSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollDownloadSettings == null) {
        break missingId;
      }

      id = R.id.switchAutoResume;
      SwitchCompat switchAutoResume = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoResume == null) {
        break missingId;
      }

      id = R.id.switchWifiOnly;
      SwitchCompat switchWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (switchWifiOnly == null) {
        break missingId;
      }

      id = R.id.tvCurrentStoragePath;
      TextView tvCurrentStoragePath = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentStoragePath == null) {
        break missingId;
      }

      id = R.id.tvValueConcurrent;
      TextView tvValueConcurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvValueConcurrent == null) {
        break missingId;
      }

      id = R.id.viewDownloadSettingsBottomHalo;
      View viewDownloadSettingsBottomHalo = ViewBindings.findChildViewById(rootView, id);
      if (viewDownloadSettingsBottomHalo == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; a root that is not a LinearLayout fails
      // this cast with ClassCastException after every child was found.
      return new DialogDownloadSettingsBinding((LinearLayout) rootView, btnChangeStorageFolder,
          btnCopyPath, btnDecreaseConcurrent, btnIncreaseConcurrent, btnResetDefaultPath,
          btnSaveDownloadSettings, layoutDownloadSettingsBottom, layoutPathCard,
          layoutStorageChooser, scrollDownloadSettings, switchAutoResume, switchWifiOnly,
          tvCurrentStoragePath, tvValueConcurrent, viewDownloadSettingsBottomHalo);
    }
    // getResourceName gives the full name, for example "com.ralnemex:id/btnCopyPath", so the
    // message identifies the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
