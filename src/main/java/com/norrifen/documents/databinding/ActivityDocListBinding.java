/*
 * Binds the activity_doc_list layout to typed fields for its empty text view, progress bar and
 * list. inflate creates the view tree, and bind checks five required children by ID in order. bind
 * then returns the binding or throws, naming the first child that is absent. The same bind can be
 * used on a tree inflated elsewhere.
 */
package com.norrifen.documents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norrifen.documents.R;

public final class ActivityDocListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView viewData;

  private ActivityDocListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adFrame, @NonNull TextView empty, @NonNull FrameLayout frameData,
      @NonNull ProgressBar progress, @NonNull RecyclerView viewData) {
    this.rootView = rootView;
    this.empty = empty;
    this.progress = progress;
    this.viewData = viewData;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocListBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent and no attach: the returned root is detached and carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this step; when attachToParent is true, parent
    // must be non-null or the addView call throws.
    View root = inflater.inflate(R.layout.activity_doc_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocListBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is adFrame, empty, frameData, progress, viewData, and the first null breaks out
    // with id still set; e.g. if frameData and progress are both missing, id stays at
    // R.id.frameData and progress is never searched.
    missingId: {
      id = R.id.adFrame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.frameData;
      FrameLayout frameData = ViewBindings.findChildViewById(rootView, id);
      if (frameData == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.viewData;
      RecyclerView viewData = ViewBindings.findChildViewById(rootView, id);
      if (viewData == null) {
        break missingId;
      }

      // All five views were found; the root must be a ConstraintLayout or this cast throws
      // ClassCastException.
      return new ActivityDocListBinding((ConstraintLayout) rootView, adFrame, empty, frameData,
          progress, viewData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
