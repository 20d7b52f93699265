/*
 * Holds typed references to the views of the payment web view screen, so an activity can reach
 * them without looking them up by ID. It inflates the layout, then binds by finding each required
 * child and wrapping the included toolbar in its own binding. Any child that is missing stops the
 * bind with an exception that names that view's resource ID.
 */
package com.miratix.rana567.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miratix.rana567.R;

public final class ActivityPaymentWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressWebview;

  @NonNull
  public final ToolbarGameBinding toolbar;

  @NonNull
  public final WebView webviewPayment;

  private ActivityPaymentWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressWebview, @NonNull ToolbarGameBinding toolbar,
      @NonNull WebView webviewPayment) {
    this.rootView = rootView;
    this.progressWebview = progressWebview;
    this.toolbar = toolbar;
    this.webviewPayment = webviewPayment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. When attachToParent is true the view is added by hand, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_payment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID, so a break leaves id naming the first missing view.
    missingId: {
      id = R.id.progress_webview;
      ProgressBar progressWebview = ViewBindings.findChildViewById(rootView, id);
      if (progressWebview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is an included layout wrapped in its own binding, which may throw for its own
      // missing children.
      ToolbarGameBinding binding_toolbar = ToolbarGameBinding.bind(toolbar);

      id = R.id.webview_payment;
      WebView webviewPayment = ViewBindings.findChildViewById(rootView, id);
      if (webviewPayment == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout.
      return new ActivityPaymentWebviewBinding((LinearLayout) rootView, progressWebview,
          binding_toolbar, webviewPayment);
    }
    // The full resource name of the missing ID is put in the message, which helps find the layout
    // mismatch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
