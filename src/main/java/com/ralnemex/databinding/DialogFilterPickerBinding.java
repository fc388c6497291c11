/*
 * Binds the filter-picker dialog layout, R.layout.dialog_filter_picker, to ten typed fields. They
 * cover a search box with its clear icon, an option list, header texts and apply and clear-all
 * controls. Callers either inflate the layout through one of the two inflate overloads or pass an
 * existing root to bind. bind resolves each field by id in declaration order and builds the
 * binding only when all are present. Both inflate overloads return through bind, so they fail the
 * same way on an incomplete layout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class DialogFilterPickerBinding implements ViewBinding {
  /**
   * The top element of the layout must be a LinearLayout, because bind casts the root to that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClearPickerSearch;

  @NonNull
  public final TextView btnPickerApply;

  @NonNull
  public final TextView btnPickerClearAll;

  @NonNull
  public final EditText etPickerSearch;

  @NonNull
  public final LinearLayout layoutPickerBottom;

  @NonNull
  public final FrameLayout layoutPickerSearch;

  /**
   * Only stored here; this binding sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView rvPickerOptions;

  @NonNull
  public final TextView tvPickerHeaderCount;

  @NonNull
  public final TextView tvPickerHeaderTitle;

  /**
   * Typed as a plain View, so an element of any type with this id satisfies bind's lookup.
   */
  @NonNull
  public final View viewPickerBottomHalo;

  /**
   * Private; bind is the only path that creates an instance, and it passes only non-null views.
   */
  private DialogFilterPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnClearPickerSearch, @NonNull TextView btnPickerApply,
      @NonNull TextView btnPickerClearAll, @NonNull EditText etPickerSearch,
      @NonNull LinearLayout layoutPickerBottom, @NonNull FrameLayout layoutPickerSearch,
      @NonNull RecyclerView rvPickerOptions, @NonNull TextView tvPickerHeaderCount,
      @NonNull TextView tvPickerHeaderTitle, @NonNull View viewPickerBottomHalo) {
    this.rootView = rootView;
    this.btnClearPickerSearch = btnClearPickerSearch;
    this.btnPickerApply = btnPickerApply;
    this.btnPickerClearAll = btnPickerClearAll;
    this.etPickerSearch = etPickerSearch;
    this.layoutPickerBottom = layoutPickerBottom;
    this.layoutPickerSearch = layoutPickerSearch;
    this.rvPickerOptions = rvPickerOptions;
    this.tvPickerHeaderCount = tvPickerHeaderCount;
    this.tvPickerHeaderTitle = tvPickerHeaderTitle;
    this.viewPickerBottomHalo = viewPickerBottomHalo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that bind received, cast once to LinearLayout.
    return rootView;
  }

  @NonNull
  public static DialogFilterPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout_ attributes are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below so that inflate returns the layout root itself, which
    // bind needs, rather than parent.
    View root = inflater.inflate(R.layout.dialog_filter_picker, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a missing view throws while the root stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static DialogFilterPickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Ten lookups in field order: if etPickerSearch, the fourth, is missing, id holds
    // R.id.etPickerSearch and the last six lookups are skipped.
    missingId: {
      id = R.id.btnClearPickerSearch;
      // The assignment casts the lookup result, so a layout element of an incompatible type throws
      // ClassCastException here instead of reaching the null check.
      ImageView btnClearPickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPickerSearch == null) {
        break missingId;
      }

      id = R.id.btnPickerApply;
      TextView btnPickerApply = ViewBindings.findChildViewById(rootView, id);
      if (btnPickerApply == null) {
        break missingId;
      }

      id = R.id.btnPickerClearAll;
      TextView btnPickerClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnPickerClearAll == null) {
        break missingId;
      }

      id = R.id.etPickerSearch;
      EditText etPickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (etPickerSearch == null) {
        break missingId;
      }

      id = R.id.layoutPickerBottom;
      LinearLayout layoutPickerBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickerBottom == null) {
        break missingId;
      }

      id = R.id.layoutPickerSearch;
      FrameLayout layoutPickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutPickerSearch == null) {
        break missingId;
      }

      id = R.id.rvPickerOptions;
      RecyclerView rvPickerOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvPickerOptions == null) {
        break missingId;
      }

      id = R.id.tvPickerHeaderCount;
      TextView tvPickerHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerHeaderCount == null) {
        break missingId;
      }

      id = R.id.tvPickerHeaderTitle;
      TextView tvPickerHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerHeaderTitle == null) {
        break missingId;
      }

      id = R.id.viewPickerBottomHalo;
      View viewPickerBottomHalo = ViewBindings.findChildViewById(rootView, id);
      if (viewPickerBottomHalo == null) {
        break missingId;
      }

      // Reached only when all ten views were found; a root that is not a LinearLayout fails this
      // cast.
      return new DialogFilterPickerBinding((LinearLayout) rootView, btnClearPickerSearch,
          btnPickerApply, btnPickerClearAll, etPickerSearch, layoutPickerBottom, layoutPickerSearch,
          rvPickerOptions, tvPickerHeaderCount, tvPickerHeaderTitle, viewPickerBottomHalo);
    }
    // Turns the id into its full resource name, for example "com.ralnemex:id/rvPickerOptions", for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
