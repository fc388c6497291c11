/*
 * Binds the qualities bottom-sheet layout to typed fields for its loading spinner, list and title.
 * Both inflate overloads inflate the layout unattached, optionally add it to parent, and pass it
 * to bind. bind looks up the three child views in order and fails on the first one that is
 * missing.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

public final class BottomSheetQualitiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar pbSheetLoading;

  @NonNull
  public final RecyclerView rvQualities;

  @NonNull
  public final TextView tvSheetTitle;

  private BottomSheetQualitiesBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar pbSheetLoading, @NonNull RecyclerView rvQualities,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.pbSheetLoading = pbSheetLoading;
    this.rvQualities = rvQualities;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetQualitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetQualitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the view parent's layout parameters without
    // attaching it, so root is the sheet's top view; a null parent with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_qualities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetQualitiesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a break, id still holds the last id tried, so a sheet missing both rvQualities and
    // tvSheetTitle reports only rvQualities.
    missingId: {
      id = R.id.pbSheetLoading;
      ProgressBar pbSheetLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbSheetLoading == null) {
        break missingId;
      }

      id = R.id.rvQualities;
      RecyclerView rvQualities = ViewBindings.findChildViewById(rootView, id);
      if (rvQualities == null) {
        break missingId;
      }

      id = R.id.tvSheetTitle;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // Requires the layout's top view to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new BottomSheetQualitiesBinding((LinearLayout) rootView, pbSheetLoading, rvQualities,
          tvSheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
