/*
 * Holds typed references to every view of the activity_payment_webview layout, so callers reach
 * them without repeated lookups. Callers either inflate the layout, optionally attaching it to a
 * parent, or hand an already inflated root to bind. Both paths end in bind, which resolves each
 * required view by id and either builds the holder or throws, naming the first id it could not
 * find. The root is a LinearLayout and is exposed twice, through getRoot and through
 * layoutPaymentWebViewRoot. All fields are final and set once in the private constructor, so a
 * binding never changes after bind returns.
 */
package com.ralnemex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ralnemex.R;

public final class ActivityPaymentWebviewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is the same object as layoutPaymentWebViewRoot,
   * because bind casts the root rather than looking it up.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSafetyNetRetry;

  @NonNull
  public final ImageView btnWebViewClose;

  @NonNull
  public final ImageView btnWebViewRefresh;

  @NonNull
  public final ImageView ivSafetyNetIcon;

  @NonNull
  public final ImageView ivSslIcon;

  /**
   * This view is not found by id. bind stores the bound root itself here, so this field and
   * getRoot always refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout layoutPaymentWebViewRoot;

  @NonNull
  public final LinearLayout layoutSafetyNetOverlay;

  @NonNull
  public final LinearLayout layoutUrlBar;

  @NonNull
  public final LinearLayout layoutWebViewHeader;

  @NonNull
  public final WebView paymentWebView;

  @NonNull
  public final ProgressBar pbWebViewProgress;

  @NonNull
  public final TextView tvSafetyNetDesc;

  @NonNull
  public final TextView tvSafetyNetTitle;

  @NonNull
  public final TextView tvSslStatus;

  @NonNull
  public final TextView tvWebViewUrl;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each field
   * satisfies its NonNull annotation.
   */
  private ActivityPaymentWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSafetyNetRetry, @NonNull ImageView btnWebViewClose,
      @NonNull ImageView btnWebViewRefresh, @NonNull ImageView ivSafetyNetIcon,
      @NonNull ImageView ivSslIcon, @NonNull LinearLayout layoutPaymentWebViewRoot,
      @NonNull LinearLayout layoutSafetyNetOverlay, @NonNull LinearLayout layoutUrlBar,
      @NonNull LinearLayout layoutWebViewHeader, @NonNull WebView paymentWebView,
      @NonNull ProgressBar pbWebViewProgress, @NonNull TextView tvSafetyNetDesc,
      @NonNull TextView tvSafetyNetTitle, @NonNull TextView tvSslStatus,
      @NonNull TextView tvWebViewUrl) {
    this.rootView = rootView;
    this.btnSafetyNetRetry = btnSafetyNetRetry;
    this.btnWebViewClose = btnWebViewClose;
    this.btnWebViewRefresh = btnWebViewRefresh;
    this.ivSafetyNetIcon = ivSafetyNetIcon;
    this.ivSslIcon = ivSslIcon;
    this.layoutPaymentWebViewRoot = layoutPaymentWebViewRoot;
    this.layoutSafetyNetOverlay = layoutSafetyNetOverlay;
    this.layoutUrlBar = layoutUrlBar;
    this.layoutWebViewHeader = layoutWebViewHeader;
    this.paymentWebView = paymentWebView;
    this.pbWebViewProgress = pbWebViewProgress;
    this.tvSafetyNetDesc = tvSafetyNetDesc;
    this.tvSafetyNetTitle = tvSafetyNetTitle;
    this.tvSslStatus = tvSslStatus;
    this.tvWebViewUrl = tvWebViewUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from. Use the
    // three-argument form when the view will live in a known container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params from it. Attaching is
    // left false here and done below, so the root is added at most once.
    View root = inflater.inflate(R.layout.activity_payment_webview, parent, false);
    if (attachToParent) {
      // This throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    // Binding runs after attaching, so a failed lookup throws while the root is already inside the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labelled block acts as a single exit. Any null lookup breaks out to the error path below
    // with id still holding the id that failed. Full success returns from inside the block, so the
    // code after it runs only on failure.
    missingId: {
      id = R.id.btnSafetyNetRetry;
      MaterialButton btnSafetyNetRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnSafetyNetRetry == null) {
        break missingId;
      }

      id = R.id.btnWebViewClose;
      ImageView btnWebViewClose = ViewBindings.findChildViewById(rootView, id);
      if (btnWebViewClose == null) {
        break missingId;
      }

      id = R.id.btnWebViewRefresh;
      ImageView btnWebViewRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnWebViewRefresh == null) {
        break missingId;
      }

      id = R.id.ivSafetyNetIcon;
      ImageView ivSafetyNetIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSafetyNetIcon == null) {
        break missingId;
      }

      id = R.id.ivSslIcon;
      ImageView ivSslIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSslIcon == null) {
        break missingId;
      }

      // The root is cast rather than searched for. The cast throws ClassCastException if the bound
      // view is not a LinearLayout, and that check happens only after the first five lookups have
      // passed.
      LinearLayout layoutPaymentWebViewRoot = (LinearLayout) rootView;

      id = R.id.layoutSafetyNetOverlay;
      LinearLayout layoutSafetyNetOverlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutSafetyNetOverlay == null) {
        break missingId;
      }

      id = R.id.layoutUrlBar;
      LinearLayout layoutUrlBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutUrlBar == null) {
        break missingId;
      }

      id = R.id.layoutWebViewHeader;
      LinearLayout layoutWebViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebViewHeader == null) {
        break missingId;
      }

      id = R.id.paymentWebView;
      WebView paymentWebView = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebView == null) {
        break missingId;
      }

      id = R.id.pbWebViewProgress;
      ProgressBar pbWebViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbWebViewProgress == null) {
        break missingId;
      }

      id = R.id.tvSafetyNetDesc;
      TextView tvSafetyNetDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSafetyNetDesc == null) {
        break missingId;
      }

      id = R.id.tvSafetyNetTitle;
      TextView tvSafetyNetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSafetyNetTitle == null) {
        break missingId;
      }

      id = R.id.tvSslStatus;
      TextView tvSslStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSslStatus == null) {
        break missingId;
      }

      id = R.id.tvWebViewUrl;
      TextView tvWebViewUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvWebViewUrl == null) {
        break missingId;
      }

      // Every required view was found. The root is cast again here for the private rootView field.
      return new ActivityPaymentWebviewBinding((LinearLayout) rootView, btnSafetyNetRetry,
          btnWebViewClose, btnWebViewRefresh, ivSafetyNetIcon, ivSslIcon,
          layoutPaymentWebViewRoot, layoutSafetyNetOverlay, layoutUrlBar, layoutWebViewHeader,
          paymentWebView, pbWebViewProgress, tvSafetyNetDesc, tvSafetyNetTitle, tvSslStatus,
          tvWebViewUrl);
    }
    // This is reached only through a break, so id is the first id whose view was absent.
    // getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
