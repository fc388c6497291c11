/*
 * Binds the dialog_referral_code layout to typed fields. inflate parses the layout and passes the
 * resulting root to bind. bind resolves nine children by ID (an ImageView, a FrameLayout, an
 * EditText, a ProgressBar and five TextViews) and then calls the private constructor. A child
 * missing from the tree stops binding with an exception that names its ID, so a returned instance
 * always has every field set. The instance holds only references and registers no listeners.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class DialogReferralCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClearReferral;

  @NonNull
  public final TextView btnSkipReferral;

  /**
   * Typed as FrameLayout to match the layout; if the element with this ID is changed to another
   * class, the generic lookup in bind throws ClassCastException at runtime.
   */
  @NonNull
  public final FrameLayout btnSubmitReferral;

  @NonNull
  public final EditText etReferralCode;

  @NonNull
  public final ProgressBar pbReferralLoading;

  @NonNull
  public final TextView tvReferralError;

  @NonNull
  public final TextView tvReferralMessage;

  @NonNull
  public final TextView tvReferralTitle;

  @NonNull
  public final TextView tvSubmitReferralText;

  private DialogReferralCodeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnClearReferral, @NonNull TextView btnSkipReferral,
      @NonNull FrameLayout btnSubmitReferral, @NonNull EditText etReferralCode,
      @NonNull ProgressBar pbReferralLoading, @NonNull TextView tvReferralError,
      @NonNull TextView tvReferralMessage, @NonNull TextView tvReferralTitle,
      @NonNull TextView tvSubmitReferralText) {
    this.rootView = rootView;
    this.btnClearReferral = btnClearReferral;
    this.btnSkipReferral = btnSkipReferral;
    this.btnSubmitReferral = btnSubmitReferral;
    this.etReferralCode = etReferralCode;
    this.pbReferralLoading = pbReferralLoading;
    this.tvReferralError = tvReferralError;
    this.tvReferralMessage = tvReferralMessage;
    this.tvReferralTitle = tvReferralTitle;
    this.tvSubmitReferralText = tvSubmitReferralText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogReferralCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attach; the returned root has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReferralCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is always false because inflating with true would return the parent, not
    // the root that bind needs; attaching happens explicitly below.
    View root = inflater.inflate(R.layout.dialog_referral_code, parent, false);
    // A true flag requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReferralCodeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnClearReferral;
      ImageView btnClearReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnClearReferral == null) {
        break missingId;
      }

      id = R.id.btnSkipReferral;
      TextView btnSkipReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipReferral == null) {
        break missingId;
      }

      id = R.id.btnSubmitReferral;
      FrameLayout btnSubmitReferral = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitReferral == null) {
        break missingId;
      }

      // The order of lookups decides which ID the error names when several children are missing:
      // with etReferralCode and tvReferralError both absent, only etReferralCode is reported.
      id = R.id.etReferralCode;
      EditText etReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (etReferralCode == null) {
        break missingId;
      }

      id = R.id.pbReferralLoading;
      ProgressBar pbReferralLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbReferralLoading == null) {
        break missingId;
      }

      id = R.id.tvReferralError;
      TextView tvReferralError = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralError == null) {
        break missingId;
      }

      id = R.id.tvReferralMessage;
      TextView tvReferralMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralMessage == null) {
        break missingId;
      }

      id = R.id.tvReferralTitle;
      TextView tvReferralTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReferralTitle == null) {
        break missingId;
      }

      id = R.id.tvSubmitReferralText;
      TextView tvSubmitReferralText = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmitReferralText == null) {
        break missingId;
      }

      // The root is cast only here; a root of another type fails with ClassCastException even
      // though all children were found.
      return new DialogReferralCodeBinding((LinearLayout) rootView, btnClearReferral,
          btnSkipReferral, btnSubmitReferral, etReferralCode, pbReferralLoading, tvReferralError,
          tvReferralMessage, tvReferralTitle, tvSubmitReferralText);
    }
    // id still holds the value set just before the failing lookup, because each step assigns it
    // before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
