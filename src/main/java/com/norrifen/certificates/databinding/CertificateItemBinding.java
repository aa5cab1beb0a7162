/*
 * Binds the certificate_item layout, a row of five text views, to typed fields. inflate builds the
 * view tree and hands it to bind. bind looks up every child by ID in a fixed order and either
 * builds the binding or throws, naming the first ID not found. Only the three-argument inflate
 * exists here, so a caller must state the parent and whether to attach.
 */
package com.norrifen.certificates.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norrifen.certificates.R;

public final class CertificateItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView algorithm;

  @NonNull
  public final TextView certId;

  @NonNull
  public final TextView certificateDescription;

  @NonNull
  public final TextView revoked;

  @NonNull
  public final TextView validity;

  private CertificateItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView algorithm,
      @NonNull TextView certId, @NonNull TextView certificateDescription, @NonNull TextView revoked,
      @NonNull TextView validity) {
    this.rootView = rootView;
    this.algorithm = algorithm;
    this.certId = certId;
    this.certificateDescription = certificateDescription;
    this.revoked = revoked;
    this.validity = validity;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the row gets the parent's layout params but stays detached; with
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.certificate_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run algorithm, certId, certificateDescription, revoked, validity, and id always
    // holds the one just tried; if certId and validity are both missing, the exception reports
    // certId.
    missingId: {
      id = R.id.algorithm;
      TextView algorithm = ViewBindings.findChildViewById(rootView, id);
      if (algorithm == null) {
        break missingId;
      }

      id = R.id.certId;
      TextView certId = ViewBindings.findChildViewById(rootView, id);
      if (certId == null) {
        break missingId;
      }

      id = R.id.certificateDescription;
      TextView certificateDescription = ViewBindings.findChildViewById(rootView, id);
      if (certificateDescription == null) {
        break missingId;
      }

      id = R.id.revoked;
      TextView revoked = ViewBindings.findChildViewById(rootView, id);
      if (revoked == null) {
        break missingId;
      }

      id = R.id.validity;
      TextView validity = ViewBindings.findChildViewById(rootView, id);
      if (validity == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new CertificateItemBinding((ConstraintLayout) rootView, algorithm, certId,
          certificateDescription, revoked, validity);
    }
    // A missing view is reported as a NullPointerException whose message carries the resource
    // name, e.g. one ending in id/revoked, not as a separate exception type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
