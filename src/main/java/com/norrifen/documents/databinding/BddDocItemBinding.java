/*
 * Binds a list item layout with a FrameLayout root to typed fields for its document texts, icons,
 * undo controls and progress view. Only bind exists, so the caller inflates the view tree itself
 * and passes its root in. bind finds every required child by ID and either returns the binding or
 * throws, naming the first ID not found. There is no getRoot, so the root view is reachable only
 * through the reference the caller already holds.
 */
package com.norrifen.documents.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norrifen.documents.R;

public final class BddDocItemBinding {
  @NonNull
  public final Button buttonUndo;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final ImageView docOpenClose;

  @NonNull
  public final TextView docScanDate;

  @NonNull
  public final TextView docSignDate;

  @NonNull
  public final ImageView docStateIcon;

  @NonNull
  public final TextView docType;

  /**
   * Typed as plain View, so the layout may use any view class for this ID without breaking the
   * lookup.
   */
  @NonNull
  public final View progressIndicator;

  @NonNull
  public final ConstraintLayout swipableContainer;

  @NonNull
  public final TextView testDoc;

  @NonNull
  public final FrameLayout undoContainer;

  private BddDocItemBinding(@NonNull FrameLayout rootView, @NonNull Button buttonUndo,
      @NonNull LinearLayout details, @NonNull ImageView docOpenClose, @NonNull TextView docScanDate,
      @NonNull TextView docSignDate, @NonNull ImageView docStateIcon, @NonNull TextView docType,
      @NonNull View progressIndicator, @NonNull ConstraintLayout swipableContainer,
      @NonNull TextView testDoc, @NonNull FrameLayout undoContainer,
      @NonNull LinearLayout undoData, @NonNull AppCompatTextView userNameDeleted) {
    this.buttonUndo = buttonUndo;
    this.details = details;
    this.docOpenClose = docOpenClose;
    this.docScanDate = docScanDate;
    this.docSignDate = docSignDate;
    this.docStateIcon = docStateIcon;
    this.docType = docType;
    this.progressIndicator = progressIndicator;
    this.swipableContainer = swipableContainer;
    this.testDoc = testDoc;
    this.undoContainer = undoContainer;
  }

  @NonNull
  public static BddDocItemBinding bind(@NonNull View rootView) {
    int id;
    // Thirteen lookups run in a fixed order. id keeps the last one tried, so the exception names the
    // first missing view and skips the rest.
    missingId: {
      id = R.id.button_undo;
      Button buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.doc_open_close;
      ImageView docOpenClose = ViewBindings.findChildViewById(rootView, id);
      if (docOpenClose == null) {
        break missingId;
      }

      id = R.id.docScanDate;
      TextView docScanDate = ViewBindings.findChildViewById(rootView, id);
      if (docScanDate == null) {
        break missingId;
      }

      id = R.id.docSignDate;
      TextView docSignDate = ViewBindings.findChildViewById(rootView, id);
      if (docSignDate == null) {
        break missingId;
      }

      id = R.id.docStateIcon;
      ImageView docStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (docStateIcon == null) {
        break missingId;
      }

      id = R.id.docType;
      TextView docType = ViewBindings.findChildViewById(rootView, id);
      if (docType == null) {
        break missingId;
      }

      // Declared as View, so this lookup accepts any view type; for the typed lookups around it, a
      // view of the wrong class under the right ID fails with ClassCastException at the assignment
      // rather than with the missing-ID message.
      id = R.id.progress_indicator;
      View progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.swipable_container;
      ConstraintLayout swipableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipableContainer == null) {
        break missingId;
      }

      id = R.id.testDoc;
      TextView testDoc = ViewBindings.findChildViewById(rootView, id);
      if (testDoc == null) {
        break missingId;
      }

      id = R.id.undo_container;
      FrameLayout undoContainer = ViewBindings.findChildViewById(rootView, id);
      if (undoContainer == null) {
        break missingId;
      }

      // undo_data and user_name_deleted are required like the others: if either is absent bind
      // throws, even though every view held in a field was found.
      id = R.id.undo_data;
      LinearLayout undoData = ViewBindings.findChildViewById(rootView, id);
      if (undoData == null) {
        break missingId;
      }

      id = R.id.user_name_deleted;
      AppCompatTextView userNameDeleted = ViewBindings.findChildViewById(rootView, id);
      if (userNameDeleted == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds; the root must be a FrameLayout or this cast
      // throws ClassCastException.
      return new BddDocItemBinding((FrameLayout) rootView, buttonUndo, details, docOpenClose,
          docScanDate, docSignDate, docStateIcon, docType, progressIndicator, swipableContainer,
          testDoc, undoContainer, undoData, userNameDeleted);
    }
    // E.g. if docType and testDoc are both absent the message names docType, because it is tried
    // before testDoc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
