/*
 * Binds the activity_raw layout and exposes its hexView list. inflate creates the view tree and
 * passes it to bind. bind requires adFrame, frameData and hexView to be present and returns the
 * binding, or throws with the name of the first ID it could not find.
 */
package com.norrifen.documents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.norrifen.documents.R;

public final class ActivityRawBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView hexView;

  private ActivityRawBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adFrame,
      @NonNull FrameLayout frameData, @NonNull RecyclerView hexView) {
    this.rootView = rootView;
    this.hexView = hexView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRawBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller receives a detached root and must add it to a window
    // or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_raw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRawBinding bind(@NonNull View rootView) {
    int id;
    // Order is adFrame, frameData, hexView; a null breaks out of the block with id still naming
    // that lookup, e.g. R.id.frameData if both frames are absent.
    missingId: {
      id = R.id.adFrame;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.frameData;
      FrameLayout frameData = ViewBindings.findChildViewById(rootView, id);
      if (frameData == null) {
        break missingId;
      }

      id = R.id.hexView;
      RecyclerView hexView = ViewBindings.findChildViewById(rootView, id);
      if (hexView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new ActivityRawBinding((ConstraintLayout) rootView, adFrame, frameData, hexView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
