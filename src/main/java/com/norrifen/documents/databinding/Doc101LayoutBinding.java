/*
 * Holds typed references to the child views of one document screen layout whose root is a
 * ConstraintLayout. The static bind method looks up each required child by id under a given root
 * view, checking them one at a time in a fixed order. It either builds an instance from the views
 * it found or throws, naming the first id that could not be found. Callers then read the public
 * fields and call getRoot for the root itself. Every field is final and set once, so a built
 * binding needs no further lookups.
 */
package com.norrifen.documents.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrifen.common.widget.VerticalLabelView;
import com.norrifen.documents.R;

public final class Doc101LayoutBinding {
  /**
   * The view passed to bind, kept here so getRoot can return it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned once in the constructor from a view that bind has already
   * checked, so none is null after construction.
   */
  @NonNull
  public final TextView certAuthority;

  @NonNull
  public final TextView certID;

  @NonNull
  public final ImageView codeOpenClose;

  @NonNull
  public final TextView country;

  @NonNull
  public final ImageView docBarCode;

  @NonNull
  public final TextView docLabel;

  @NonNull
  public final ImageView docOpenClose;

  @NonNull
  public final ImageView docState;

  @NonNull
  public final TextView docType;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final GridLayout infoData;

  @NonNull
  public final TextView issueDate;

  @NonNull
  public final TextView perimeter;

  @NonNull
  public final FloatingActionButton rawMessageFab;

  @NonNull
  public final TextView signDate;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView testDoc;

  @NonNull
  public final TextView version;

  @NonNull
  public final ConstraintLayout viewBarCode;

  @NonNull
  public final RecyclerView viewData;

  /**
   * Private, so instances come only from bind, which null-checks every argument before calling
   * this.
   */
  private Doc101LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView certAuthority,
      @NonNull TextView certID, @NonNull ImageView codeOpenClose, @NonNull TextView country,
      @NonNull ImageView docBarCode, @NonNull LinearLayout docBarCodeLayout,
      @NonNull TextView docLabel, @NonNull LinearLayout docMeta, @NonNull ImageView docOpenClose,
      @NonNull ImageView docState, @NonNull TextView docType, @NonNull TextView errorText,
      @NonNull GridLayout infoData, @NonNull TextView issueDate,
      @NonNull VerticalLabelView label2DDoc, @NonNull TextView perimeter,
      @NonNull FloatingActionButton rawMessageFab, @NonNull TextView signDate,
      @NonNull TextView statusText, @NonNull TextView testDoc, @NonNull TextView version,
      @NonNull ConstraintLayout viewBarCode, @NonNull RecyclerView viewData) {
    this.rootView = rootView;
    this.certAuthority = certAuthority;
    this.certID = certID;
    this.codeOpenClose = codeOpenClose;
    this.country = country;
    this.docBarCode = docBarCode;
    this.docLabel = docLabel;
    this.docOpenClose = docOpenClose;
    this.docState = docState;
    this.docType = docType;
    this.errorText = errorText;
    this.infoData = infoData;
    this.issueDate = issueDate;
    this.perimeter = perimeter;
    this.rawMessageFab = rawMessageFab;
    this.signDate = signDate;
    this.statusText = statusText;
    this.testDoc = testDoc;
    this.version = version;
    this.viewBarCode = viewBarCode;
    this.viewData = viewData;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind was called with, cast once at construction rather than on each
    // call.
    return rootView;
  }

  /**
   * The root must be a ConstraintLayout, or the cast at the final return throws ClassCastException
   * after all lookups pass. If a child is absent, no binding is created. For example, if certID is
   * missing, the check stops there, later ids are never looked up, and the exception message ends
   * with certID's resource name.
   */
  @NonNull
  public static Doc101LayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // The labeled block lets each failed lookup jump past the return while id still holds the id
    // just tried. Reaching the end of the block without a break means every lookup succeeded.
    missingId: {
      // id is set before each lookup so that, on a break, it identifies exactly which child was
      // not found.
      id = R.id.certAuthority;
      TextView certAuthority = ViewBindings.findChildViewById(rootView, id);
      if (certAuthority == null) {
        break missingId;
      }

      id = R.id.certID;
      TextView certID = ViewBindings.findChildViewById(rootView, id);
      if (certID == null) {
        break missingId;
      }

      id = R.id.code_open_close;
      ImageView codeOpenClose = ViewBindings.findChildViewById(rootView, id);
      if (codeOpenClose == null) {
        break missingId;
      }

      id = R.id.country;
      TextView country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.docBarCode;
      ImageView docBarCode = ViewBindings.findChildViewById(rootView, id);
      if (docBarCode == null) {
        break missingId;
      }

      // Required like every other child. A layout without it makes bind throw, even though no
      // public field exposes it.
      id = R.id.docBarCodeLayout;
      LinearLayout docBarCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (docBarCodeLayout == null) {
        break missingId;
      }

      id = R.id.docLabel;
      TextView docLabel = ViewBindings.findChildViewById(rootView, id);
      if (docLabel == null) {
        break missingId;
      }

      id = R.id.docMeta;
      LinearLayout docMeta = ViewBindings.findChildViewById(rootView, id);
      if (docMeta == null) {
        break missingId;
      }

      id = R.id.doc_open_close;
      ImageView docOpenClose = ViewBindings.findChildViewById(rootView, id);
      if (docOpenClose == null) {
        break missingId;
      }

      id = R.id.docState;
      ImageView docState = ViewBindings.findChildViewById(rootView, id);
      if (docState == null) {
        break missingId;
      }

      id = R.id.docType;
      TextView docType = ViewBindings.findChildViewById(rootView, id);
      if (docType == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.info_data;
      GridLayout infoData = ViewBindings.findChildViewById(rootView, id);
      if (infoData == null) {
        break missingId;
      }

      id = R.id.issueDate;
      TextView issueDate = ViewBindings.findChildViewById(rootView, id);
      if (issueDate == null) {
        break missingId;
      }

      // The lookup is typed to the custom VerticalLabelView, so the view with this id must be of
      // that class.
      id = R.id.label2DDoc;
      VerticalLabelView label2DDoc = ViewBindings.findChildViewById(rootView, id);
      if (label2DDoc == null) {
        break missingId;
      }

      id = R.id.perimeter;
      TextView perimeter = ViewBindings.findChildViewById(rootView, id);
      if (perimeter == null) {
        break missingId;
      }

      id = R.id.rawMessageFab;
      FloatingActionButton rawMessageFab = ViewBindings.findChildViewById(rootView, id);
      if (rawMessageFab == null) {
        break missingId;
      }

      id = R.id.signDate;
      TextView signDate = ViewBindings.findChildViewById(rootView, id);
      if (signDate == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.testDoc;
      TextView testDoc = ViewBindings.findChildViewById(rootView, id);
      if (testDoc == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.viewBarCode;
      ConstraintLayout viewBarCode = ViewBindings.findChildViewById(rootView, id);
      if (viewBarCode == null) {
        break missingId;
      }

      // This is the last required child, and only when it is found does control reach the return.
      id = R.id.viewData;
      RecyclerView viewData = ViewBindings.findChildViewById(rootView, id);
      if (viewData == null) {
        break missingId;
      }

      // Arguments are passed in the constructor's declared order. Several share a type, so
      // swapping two of them would compile but bind the wrong views.
      return new Doc101LayoutBinding((ConstraintLayout) rootView, certAuthority, certID,
          codeOpenClose, country, docBarCode, docBarCodeLayout, docLabel, docMeta, docOpenClose,
          docState, docType, errorText, infoData, issueDate, label2DDoc, perimeter, rawMessageFab,
          signDate, statusText, testDoc, version, viewBarCode, viewData);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers need no try block. It fails at bind time rather
    // than later, when a missing view would first be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
