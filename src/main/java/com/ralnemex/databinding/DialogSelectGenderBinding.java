/*
 * Wraps the dialog_select_gender layout in a binding with typed fields for three LinearLayout
 * options, three check ImageViews, an options container and a plain View. Construction goes
 * inflate, then bind, then the private constructor: bind looks each child up by ID and either
 * builds the binding or throws, naming the first absent ID. Every field is final and set once, so
 * a binding stays tied to the tree it was created from.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogSelectGenderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnGenderFemale;

  @NonNull
  public final LinearLayout btnGenderMale;

  @NonNull
  public final LinearLayout btnGenderOther;

  @NonNull
  public final ImageView ivCheckFemale;

  @NonNull
  public final ImageView ivCheckMale;

  @NonNull
  public final ImageView ivCheckOther;

  @NonNull
  public final LinearLayout layoutGenderOptions;

  /**
   * Typed as plain View, so the layout may use any view class under this ID without the lookup in
   * bind failing on a cast.
   */
  @NonNull
  public final View viewGenderBottomHalo;

  /**
   * Receives views that bind has already located; nothing here checks them again.
   */
  private DialogSelectGenderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnGenderFemale, @NonNull LinearLayout btnGenderMale,
      @NonNull LinearLayout btnGenderOther, @NonNull ImageView ivCheckFemale,
      @NonNull ImageView ivCheckMale, @NonNull ImageView ivCheckOther,
      @NonNull LinearLayout layoutGenderOptions, @NonNull View viewGenderBottomHalo) {
    this.rootView = rootView;
    this.btnGenderFemale = btnGenderFemale;
    this.btnGenderMale = btnGenderMale;
    this.btnGenderOther = btnGenderOther;
    this.ivCheckFemale = ivCheckFemale;
    this.ivCheckMale = ivCheckMale;
    this.ivCheckOther = ivCheckOther;
    this.layoutGenderOptions = layoutGenderOptions;
    this.viewGenderBottomHalo = viewGenderBottomHalo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectGenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, returning a root that is not in any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies the root's layout params; false keeps the inflated root as the
    // returned view so it can be bound.
    View root = inflater.inflate(R.layout.dialog_select_gender, parent, false);
    // Attaching is left to the flag; true with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectGenderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // findChildViewById searches below rootView, so these children may sit at any depth, for
      // example inside layoutGenderOptions.
      id = R.id.btnGenderFemale;
      LinearLayout btnGenderFemale = ViewBindings.findChildViewById(rootView, id);
      if (btnGenderFemale == null) {
        break missingId;
      }

      id = R.id.btnGenderMale;
      LinearLayout btnGenderMale = ViewBindings.findChildViewById(rootView, id);
      if (btnGenderMale == null) {
        break missingId;
      }

      id = R.id.btnGenderOther;
      LinearLayout btnGenderOther = ViewBindings.findChildViewById(rootView, id);
      if (btnGenderOther == null) {
        break missingId;
      }

      id = R.id.ivCheckFemale;
      ImageView ivCheckFemale = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckFemale == null) {
        break missingId;
      }

      id = R.id.ivCheckMale;
      ImageView ivCheckMale = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckMale == null) {
        break missingId;
      }

      id = R.id.ivCheckOther;
      ImageView ivCheckOther = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckOther == null) {
        break missingId;
      }

      id = R.id.layoutGenderOptions;
      LinearLayout layoutGenderOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutGenderOptions == null) {
        break missingId;
      }

      id = R.id.viewGenderBottomHalo;
      View viewGenderBottomHalo = ViewBindings.findChildViewById(rootView, id);
      if (viewGenderBottomHalo == null) {
        break missingId;
      }

      // The root is assumed to be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new DialogSelectGenderBinding((LinearLayout) rootView, btnGenderFemale, btnGenderMale,
          btnGenderOther, ivCheckFemale, ivCheckMale, ivCheckOther, layoutGenderOptions,
          viewGenderBottomHalo);
    }
    // Runs only after a break, so id names the first child that returned null, e.g.
    // R.id.ivCheckMale when the male check icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
