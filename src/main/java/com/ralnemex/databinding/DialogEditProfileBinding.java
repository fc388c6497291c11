/*
 * Binds the edit-profile dialog layout, R.layout.dialog_edit_profile, to seven typed fields: a
 * save control, a close icon and five text inputs. inflate builds the layout and hands its root to
 * bind. bind resolves every field by id and constructs the binding only if none is missing;
 * otherwise it throws with the first missing id's name.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogEditProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a LinearLayout, not a Button, so the layout element with this id must be a
   * LinearLayout or a subclass for bind's assignment to succeed.
   */
  @NonNull
  public final LinearLayout btnSaveProfile;

  @NonNull
  public final ImageView btnSheetClose;

  @NonNull
  public final EditText etProfileAge;

  @NonNull
  public final EditText etProfileCity;

  @NonNull
  public final EditText etProfileEmail;

  @NonNull
  public final EditText etProfileFullName;

  @NonNull
  public final EditText etProfilePhone;

  /**
   * Private; instances come only from bind after each view has been found.
   */
  private DialogEditProfileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnSaveProfile, @NonNull ImageView btnSheetClose,
      @NonNull EditText etProfileAge, @NonNull EditText etProfileCity,
      @NonNull EditText etProfileEmail, @NonNull EditText etProfileFullName,
      @NonNull EditText etProfilePhone) {
    this.rootView = rootView;
    this.btnSaveProfile = btnSaveProfile;
    this.btnSheetClose = btnSheetClose;
    this.etProfileAge = etProfileAge;
    this.etProfileCity = etProfileCity;
    this.etProfileEmail = etProfileEmail;
    this.etProfileFullName = etProfileFullName;
    this.etProfilePhone = etProfilePhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the layout file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here and addView below keep the returned View the layout root that bind expects, while
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups follow field order: with etProfileCity missing, id stays R.id.etProfileCity, and
    // etProfileEmail, etProfileFullName and etProfilePhone are never searched.
    missingId: {
      id = R.id.btnSaveProfile;
      LinearLayout btnSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfile == null) {
        break missingId;
      }

      id = R.id.btnSheetClose;
      ImageView btnSheetClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetClose == null) {
        break missingId;
      }

      id = R.id.etProfileAge;
      EditText etProfileAge = ViewBindings.findChildViewById(rootView, id);
      if (etProfileAge == null) {
        break missingId;
      }

      id = R.id.etProfileCity;
      EditText etProfileCity = ViewBindings.findChildViewById(rootView, id);
      if (etProfileCity == null) {
        break missingId;
      }

      id = R.id.etProfileEmail;
      EditText etProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (etProfileEmail == null) {
        break missingId;
      }

      id = R.id.etProfileFullName;
      EditText etProfileFullName = ViewBindings.findChildViewById(rootView, id);
      if (etProfileFullName == null) {
        break missingId;
      }

      id = R.id.etProfilePhone;
      EditText etProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (etProfilePhone == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a LinearLayout; otherwise it throws
      // ClassCastException even though every child was found.
      return new DialogEditProfileBinding((LinearLayout) rootView, btnSaveProfile, btnSheetClose,
          etProfileAge, etProfileCity, etProfileEmail, etProfileFullName, etProfilePhone);
    }
    // Resolves the id to a name such as "com.ralnemex:id/etProfileAge" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
