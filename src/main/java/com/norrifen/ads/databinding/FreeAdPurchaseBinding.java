/*
 * Gives callers typed access to the free_ad_purchase layout's buy and cancel buttons and its price
 * and privacy text, so they need not search the view tree themselves. Either inflate overload
 * produces the view and hands it to bind, or a caller passes an already-inflated root to bind
 * directly. bind checks each required child in a fixed order and either builds the wrapper or
 * throws, naming the first absent ID. getRoot returns the top view to place on screen.
 */
package com.norrifen.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norrifen.ads.R;

public final class FreeAdPurchaseBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buy;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView privacy;

  /**
   * Receives all eight children that bind looked up but keeps only four; centerShim, congrat, msg
   * and only matter here solely because bind requires them to exist.
   */
  private FreeAdPurchaseBinding(@NonNull RelativeLayout rootView, @NonNull Button buy,
      @NonNull Button cancel, @NonNull View centerShim, @NonNull TextView congrat,
      @NonNull TextView msg, @NonNull TextView only, @NonNull TextView price,
      @NonNull TextView privacy) {
    this.rootView = rootView;
    this.buy = buy;
    this.cancel = cancel;
    this.price = price;
    this.privacy = privacy;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeAdPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreeAdPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forcing attach to false lets the parent supply layout parameters
    // for the root without adding it yet; addView then attaches it only when the caller asks.
    View root = inflater.inflate(R.layout.free_ad_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeAdPurchaseBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // The labelled block lets any failed lookup skip the constructor and fall through to the error
    // path, with id still holding the missing resource. For example, if buy and cancel are found
    // but centerShim is not, control leaves with id equal to R.id.centerShim.
    missingId: {
      id = R.id.buy;
      Button buy = ViewBindings.findChildViewById(rootView, id);
      if (buy == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.centerShim;
      View centerShim = ViewBindings.findChildViewById(rootView, id);
      if (centerShim == null) {
        break missingId;
      }

      id = R.id.congrat;
      TextView congrat = ViewBindings.findChildViewById(rootView, id);
      if (congrat == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.only;
      TextView only = ViewBindings.findChildViewById(rootView, id);
      if (only == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other view type throws ClassCastException here,
      // even after every child was found.
      return new FreeAdPurchaseBinding((RelativeLayout) rootView, buy, cancel, centerShim, congrat,
          msg, only, price, privacy);
    }
    // Reached only through a break. It turns the numeric ID into its full resource name so the
    // exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
