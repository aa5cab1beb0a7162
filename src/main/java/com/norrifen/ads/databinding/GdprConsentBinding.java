/*
 * Gives callers typed access to the gdpr_consent layout's consent yes/no buttons, its buy button
 * and its buyLatter text. Inflating routes through bind, or bind takes an existing root directly.
 * bind looks up the four children in order and throws on the first one that is absent, so a
 * returned instance always holds all four views.
 */
package com.norrifen.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norrifen.ads.R;

public final class GdprConsentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBuy;

  @NonNull
  public final Button btnConsentNo;

  @NonNull
  public final Button btnConsentYes;

  @NonNull
  public final TextView buyLatter;

  private GdprConsentBinding(@NonNull LinearLayout rootView, @NonNull Button btnBuy,
      @NonNull Button btnConsentNo, @NonNull Button btnConsentYes, @NonNull TextView buyLatter) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.btnConsentNo = btnConsentNo;
    this.btnConsentYes = btnConsentYes;
    this.buyLatter = buyLatter;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GdprConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GdprConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attach stays false here; attaching, if
    // requested, happens through the explicit addView below.
    View root = inflater.inflate(R.layout.gdpr_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GdprConsentBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // A missing child breaks out of this block with id set to that child's resource. For example,
    // if btnBuy and btnConsentNo are present but btnConsentYes is not, id ends as
    // R.id.btnConsentYes.
    missingId: {
      id = R.id.btnBuy;
      Button btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btnConsentNo;
      Button btnConsentNo = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentNo == null) {
        break missingId;
      }

      id = R.id.btnConsentYes;
      Button btnConsentYes = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentYes == null) {
        break missingId;
      }

      id = R.id.buyLatter;
      TextView buyLatter = ViewBindings.findChildViewById(rootView, id);
      if (buyLatter == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another view type throws ClassCastException at this cast.
      return new GdprConsentBinding((LinearLayout) rootView, btnBuy, btnConsentNo, btnConsentYes,
          buyLatter);
    }
    // Only a failed lookup reaches this line. It converts the numeric ID into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
