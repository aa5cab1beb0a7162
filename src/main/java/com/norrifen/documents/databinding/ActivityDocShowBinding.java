/*
 * Binds the activity_doc_show layout, whose doc_layout child is itself bound as a sub-layout. bind
 * checks that adFrame and dataFrame exist and then finds the doc_layout view. It passes that view
 * to Doc101LayoutBinding.bind and keeps the nested binding it returns. Callers reach the inner
 * views through docLayout.
 */
package com.norrifen.documents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.norrifen.documents.R;

public final class ActivityDocShowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a binding rather than a view; its views come from the sub-tree found under
   * R.id.doc_layout.
   */
  @NonNull
  public final Doc101LayoutBinding docLayout;

  private ActivityDocShowBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adFrame, @NonNull FrameLayout dataFrame,
      @NonNull Doc101LayoutBinding docLayout) {
    this.rootView = rootView;
    this.docLayout = docLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocShowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_doc_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocShowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adFrame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.dataFrame;
      FrameLayout dataFrame = ViewBindings.findChildViewById(rootView, id);
      if (dataFrame == null) {
        break missingId;
      }

      id = R.id.doc_layout;
      // Looked up as a plain View because only its presence is checked here; the typed views
      // inside it are resolved by the nested bind call.
      View docLayout = ViewBindings.findChildViewById(rootView, id);
      if (docLayout == null) {
        break missingId;
      }
      // Runs only after doc_layout is found; anything Doc101LayoutBinding.bind throws propagates
      // out of this method unchanged instead of reaching the missing-ID message below.
      Doc101LayoutBinding binding_docLayout = Doc101LayoutBinding.bind(docLayout);

      return new ActivityDocShowBinding((ConstraintLayout) rootView, adFrame, dataFrame,
          binding_docLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
