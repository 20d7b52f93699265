/*
 * Gives typed references to the game toolbar's back icon, market name and wallet balance views,
 * under a LinearLayout root. bind looks up each child by id in a fixed order. It either returns a
 * binding with every view present or throws, so callers never get a binding that holds a null
 * view.
 */
package com.miratix.rana567.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miratix.rana567.R;

public final class ToolbarGameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvMarketName;

  @NonNull
  public final TextView tvWalletBalance;

  private ToolbarGameBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull TextView tvMarketName, @NonNull TextView tvWalletBalance) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvMarketName = tvMarketName;
    this.tvWalletBalance = tvWalletBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarGameBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a missing view breaks out while id still holds the id that failed. The code
    // after the block turns that id into a resource name for the exception message.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_market_name;
      TextView tvMarketName = ViewBindings.findChildViewById(rootView, id);
      if (tvMarketName == null) {
        break missingId;
      }

      id = R.id.tv_wallet_balance;
      TextView tvWalletBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletBalance == null) {
        break missingId;
      }

      // The cast assumes the view passed in is the layout's LinearLayout root. Any other view type
      // throws ClassCastException.
      return new ToolbarGameBinding((LinearLayout) rootView, ivBack, tvMarketName,
          tvWalletBalance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
