/*
 * Binds the two views of the item_filter_picker_option layout: a check image and a title text
 * under a LinearLayout root. inflate produces the tree and then calls bind. bind finds both views
 * by id and fails with a NullPointerException naming the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnemex.R;

// ============================================================
// item_filter_picker_option.xml
// ============================================================
public final class ItemFilterPickerOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOptionCheck;

  @NonNull
  public final TextView tvOptionTitle;

  private ItemFilterPickerOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivOptionCheck, @NonNull TextView tvOptionTitle) {
    this.rootView = rootView;
    this.ivOptionCheck = ivOptionCheck;
    this.tvOptionTitle = tvOptionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterPickerOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterPickerOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the option root. When attachToParent is
    // true it is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_filter_picker_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterPickerOptionBinding bind(@NonNull View rootView) {
    int id;
    // Any break out of this block leaves id holding the view that was not found. ivOptionCheck is
    // checked first, so it is the one reported if both views are missing.
    missingId: {
      id = R.id.ivOptionCheck;
      ImageView ivOptionCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionCheck == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      TextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      // Reached only when both views exist. The root cast requires the layout's top element to be
      // a LinearLayout.
      return new ItemFilterPickerOptionBinding((LinearLayout) rootView, ivOptionCheck, tvOptionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
