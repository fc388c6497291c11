/*
 * Provides the typed view handles for the dialog_select_genres layout: a confirm button, a close
 * icon, a ChipGroup and a counter TextView under a LinearLayout root. inflate creates the tree and
 * bind checks each of the four children by ID before constructing the binding. The binding keeps
 * only these references, one set per inflated tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.ralnemex.R;

public final class DialogSelectGenresBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirmGenres;

  @NonNull
  public final ImageView btnSheetClose;

  /**
   * Only the group itself is bound; no individual chips are looked up here.
   */
  @NonNull
  public final ChipGroup chipGroupGenres;

  @NonNull
  public final TextView tvGenreSelectionCounter;

  private DialogSelectGenresBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnConfirmGenres, @NonNull ImageView btnSheetClose,
      @NonNull ChipGroup chipGroupGenres, @NonNull TextView tvGenreSelectionCounter) {
    this.rootView = rootView;
    this.btnConfirmGenres = btnConfirmGenres;
    this.btnSheetClose = btnSheetClose;
    this.chipGroupGenres = chipGroupGenres;
    this.tvGenreSelectionCounter = tvGenreSelectionCounter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectGenresBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectGenresBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the returned view is the root; the parent, if any, only shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.dialog_select_genres, parent, false);
    // Needs a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectGenresBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // If this element is changed to a class that is not an AppCompatButton, the generic lookup
      // throws ClassCastException instead of returning null.
      id = R.id.btnConfirmGenres;
      AppCompatButton btnConfirmGenres = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmGenres == null) {
        break missingId;
      }

      id = R.id.btnSheetClose;
      ImageView btnSheetClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSheetClose == null) {
        break missingId;
      }

      id = R.id.chipGroupGenres;
      ChipGroup chipGroupGenres = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupGenres == null) {
        break missingId;
      }

      id = R.id.tvGenreSelectionCounter;
      TextView tvGenreSelectionCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvGenreSelectionCounter == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all four lookups succeed.
      return new DialogSelectGenresBinding((LinearLayout) rootView, btnConfirmGenres, btnSheetClose,
          chipGroupGenres, tvGenreSelectionCounter);
    }
    // id keeps the value of the last lookup attempted, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
