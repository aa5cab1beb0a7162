/*
 * Binds a layout whose root view is itself the single row TextView, so no child lookup by ID is
 * done.
 */
package com.norrifen.documents.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ActivityRawLineBinding {
  @NonNull
  public final TextView row;

  private ActivityRawLineBinding(@NonNull TextView rootView, @NonNull TextView row) {
    this.row = row;
  }

  @NonNull
  public static ActivityRawLineBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    TextView row = (TextView) rootView;

    return new ActivityRawLineBinding((TextView) rootView, row);
  }
}
