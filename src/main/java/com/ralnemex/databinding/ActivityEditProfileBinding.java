/*
 * Wraps the tree inflated from R.layout.activity_edit_profile so callers get typed, non-null
 * references to its twenty named views instead of repeated id lookups. A binding comes either from
 * one of the inflate overloads, which inflate the layout and hand the new root to bind, or from
 * calling bind directly on a tree inflated elsewhere. bind resolves each id once, in a fixed order
 * that matches the field order. It then either builds the binding with every reference or throws,
 * naming the first id it could not find. The fields are final, and getRoot returns the FrameLayout
 * root.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralnemex.R;

public final class ActivityEditProfileBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is private and reached only through getRoot, and it is typed
   * FrameLayout because bind casts the incoming root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is final and assigned once from bind's lookups. A binding therefore
   * stays tied to the views it found; inflating the layout again produces a separate binding with
   * new views.
   */
  @NonNull
  public final LinearLayout btnCancelProfile;

  @NonNull
  public final FrameLayout btnChangeAvatar;

  @NonNull
  public final ImageView btnEditProfileBack;

  @NonNull
  public final LinearLayout btnSaveProfile;

  @NonNull
  public final MaterialCardView cardEditAvatarFrame;

  @NonNull
  public final EditText etEditProfileAge;

  @NonNull
  public final EditText etEditProfileEmail;

  @NonNull
  public final EditText etEditProfileFullName;

  @NonNull
  public final EditText etEditProfilePhone;

  @NonNull
  public final ImageView ivEditAvatarPreview;

  @NonNull
  public final LinearLayout layoutCompleteProfileMissionNotice;

  @NonNull
  public final LinearLayout layoutEditProfileGender;

  @NonNull
  public final LinearLayout layoutEditProfileGenres;

  @NonNull
  public final LinearLayout layoutEditProfileTopBar;

  @NonNull
  public final LinearLayout layoutFloatingBottomBar;

  @NonNull
  public final RecyclerView rvEditAvatars;

  @NonNull
  public final NestedScrollView scrollEditProfile;

  @NonNull
  public final TextView tvEditProfileGender;

  @NonNull
  public final TextView tvEditProfileGenres;

  @NonNull
  public final TextView tvSaveProfileLabel;

  /**
   * Private, so every instance comes from bind, whose null checks ensure no argument reaches here
   * as null.
   */
  private ActivityEditProfileBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnCancelProfile, @NonNull FrameLayout btnChangeAvatar,
      @NonNull ImageView btnEditProfileBack, @NonNull LinearLayout btnSaveProfile,
      @NonNull MaterialCardView cardEditAvatarFrame, @NonNull EditText etEditProfileAge,
      @NonNull EditText etEditProfileEmail, @NonNull EditText etEditProfileFullName,
      @NonNull EditText etEditProfilePhone, @NonNull ImageView ivEditAvatarPreview,
      @NonNull LinearLayout layoutCompleteProfileMissionNotice,
      @NonNull LinearLayout layoutEditProfileGender, @NonNull LinearLayout layoutEditProfileGenres,
      @NonNull LinearLayout layoutEditProfileTopBar,
      @NonNull LinearLayout layoutFloatingBottomBar, @NonNull RecyclerView rvEditAvatars,
      @NonNull NestedScrollView scrollEditProfile, @NonNull TextView tvEditProfileGender,
      @NonNull TextView tvEditProfileGenres, @NonNull TextView tvSaveProfileLabel) {
    this.rootView = rootView;
    this.btnCancelProfile = btnCancelProfile;
    this.btnChangeAvatar = btnChangeAvatar;
    this.btnEditProfileBack = btnEditProfileBack;
    this.btnSaveProfile = btnSaveProfile;
    this.cardEditAvatarFrame = cardEditAvatarFrame;
    this.etEditProfileAge = etEditProfileAge;
    this.etEditProfileEmail = etEditProfileEmail;
    this.etEditProfileFullName = etEditProfileFullName;
    this.etEditProfilePhone = etEditProfilePhone;
    this.ivEditAvatarPreview = ivEditAvatarPreview;
    this.layoutCompleteProfileMissionNotice = layoutCompleteProfileMissionNotice;
    this.layoutEditProfileGender = layoutEditProfileGender;
    this.layoutEditProfileGenres = layoutEditProfileGenres;
    this.layoutEditProfileTopBar = layoutEditProfileTopBar;
    this.layoutFloatingBottomBar = layoutFloatingBottomBar;
    this.rvEditAvatars = rvEditAvatars;
    this.scrollEditProfile = scrollEditProfile;
    this.tvEditProfileGender = tvEditProfileGender;
    this.tvEditProfileGenres = tvEditProfileGenres;
    this.tvSaveProfileLabel = tvSaveProfileLabel;
  }

  /**
   * Returns the same FrameLayout that bind received, with no further lookup.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a container and is not
   * added to one.
   */
  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. With attachment it would return parent instead of the
    // new root, and bind needs the new root. Passing parent still lets the root's layout params be
    // generated from it.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so if an id is missing the exception is thrown while the root is
    // already inside parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all twenty ids. rootView itself must be a FrameLayout, or
   * the cast at construction throws ClassCastException.
   */
  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // Each step stores its id before looking it up, so when a lookup returns null, id still names
    // that view as control leaves the block. For example, if the layout lacks
    // R.id.etEditProfileEmail, the six lookups before it succeed, id holds that id, and the
    // message reports its resource name.
    missingId: {
      id = R.id.btnCancelProfile;
      // ViewBindings.findChildViewById searches below rootView and returns null, rather than
      // throwing, when the id is absent. That null return is what each following check tests.
      LinearLayout btnCancelProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelProfile == null) {
        break missingId;
      }

      id = R.id.btnChangeAvatar;
      FrameLayout btnChangeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatar == null) {
        break missingId;
      }

      id = R.id.btnEditProfileBack;
      ImageView btnEditProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfileBack == null) {
        break missingId;
      }

      id = R.id.btnSaveProfile;
      LinearLayout btnSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfile == null) {
        break missingId;
      }

      id = R.id.cardEditAvatarFrame;
      // The result is assigned straight to the declared type, so a view of a different class at
      // this id fails with ClassCastException, not with the missing-view message.
      MaterialCardView cardEditAvatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (cardEditAvatarFrame == null) {
        break missingId;
      }

      id = R.id.etEditProfileAge;
      EditText etEditProfileAge = ViewBindings.findChildViewById(rootView, id);
      if (etEditProfileAge == null) {
        break missingId;
      }

      id = R.id.etEditProfileEmail;
      EditText etEditProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEditProfileEmail == null) {
        break missingId;
      }

      id = R.id.etEditProfileFullName;
      EditText etEditProfileFullName = ViewBindings.findChildViewById(rootView, id);
      if (etEditProfileFullName == null) {
        break missingId;
      }

      id = R.id.etEditProfilePhone;
      EditText etEditProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (etEditProfilePhone == null) {
        break missingId;
      }

      id = R.id.ivEditAvatarPreview;
      ImageView ivEditAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivEditAvatarPreview == null) {
        break missingId;
      }

      id = R.id.layoutCompleteProfileMissionNotice;
      LinearLayout layoutCompleteProfileMissionNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompleteProfileMissionNotice == null) {
        break missingId;
      }

      id = R.id.layoutEditProfileGender;
      LinearLayout layoutEditProfileGender = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditProfileGender == null) {
        break missingId;
      }

      id = R.id.layoutEditProfileGenres;
      LinearLayout layoutEditProfileGenres = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditProfileGenres == null) {
        break missingId;
      }

      id = R.id.layoutEditProfileTopBar;
      LinearLayout layoutEditProfileTopBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditProfileTopBar == null) {
        break missingId;
      }

      id = R.id.layoutFloatingBottomBar;
      LinearLayout layoutFloatingBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutFloatingBottomBar == null) {
        break missingId;
      }

      id = R.id.rvEditAvatars;
      // Returned exactly as found; bind sets no adapter or layout manager on it.
      RecyclerView rvEditAvatars = ViewBindings.findChildViewById(rootView, id);
      if (rvEditAvatars == null) {
        break missingId;
      }

      id = R.id.scrollEditProfile;
      NestedScrollView scrollEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (scrollEditProfile == null) {
        break missingId;
      }

      id = R.id.tvEditProfileGender;
      TextView tvEditProfileGender = ViewBindings.findChildViewById(rootView, id);
      if (tvEditProfileGender == null) {
        break missingId;
      }

      id = R.id.tvEditProfileGenres;
      TextView tvEditProfileGenres = ViewBindings.findChildViewById(rootView, id);
      if (tvEditProfileGenres == null) {
        break missingId;
      }

      id = R.id.tvSaveProfileLabel;
      TextView tvSaveProfileLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveProfileLabel == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The root's class is the one requirement
      // not checked before this cast.
      return new ActivityEditProfileBinding((FrameLayout) rootView, btnCancelProfile,
          btnChangeAvatar, btnEditProfileBack, btnSaveProfile, cardEditAvatarFrame, etEditProfileAge,
          etEditProfileEmail, etEditProfileFullName, etEditProfilePhone, ivEditAvatarPreview,
          layoutCompleteProfileMissionNotice, layoutEditProfileGender, layoutEditProfileGenres,
          layoutEditProfileTopBar, layoutFloatingBottomBar, rvEditAvatars, scrollEditProfile,
          tvEditProfileGender, tvEditProfileGenres, tvSaveProfileLabel);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // The type is NullPointerException, so a caller catching that type also catches this layout
    // mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
