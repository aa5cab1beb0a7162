package com.valsara.decoder2ddoc.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valsara.decoder2ddoc.R;
import com.norrifen.documents.databinding.Doc101LayoutBinding;

/**
 * Views of the main content layout. Every field is non-null once bind returns.
 */
public final class ActivityMainContentBinding {
    public final Doc101LayoutBinding docLayout;
    public final FloatingActionButton fabImage;
    public final FloatingActionButton fabScan;
    public final LinearLayout hintEmpty;
    public final TextView specVersion;

    private ActivityMainContentBinding(ConstraintLayout rootView, FrameLayout frameLayout, FrameLayout frameLayout2, Doc101LayoutBinding docLayout, FloatingActionButton fabImage, FloatingActionButton fabScan, LinearLayout hintEmpty, TextView specVersion) {
        this.docLayout = docLayout;
        this.fabImage = fabImage;
        this.fabScan = fabScan;
        this.hintEmpty = hintEmpty;
        this.specVersion = specVersion;
    }

    /**
     * Lookups run in a fixed order and id is advanced before each one. The exception names the
     * first missing view, so reordering changes which one is reported.
     */
    public static ActivityMainContentBinding bind(View rootView) {
        int id = R.id.adFrame;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.adFrame);
        if (frameLayout != null) {
            id = R.id.dataFrame;
            FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.dataFrame);
            if (frameLayout2 != null) {
                id = R.id.doc_layout;
                View findChildViewById = ViewBindings.findChildViewById(rootView, R.id.doc_layout);
                if (findChildViewById != null) {
                    // Doc101LayoutBinding.bind can throw for its own children before the fab and
                    // hint lookups run.
                    Doc101LayoutBinding bind = Doc101LayoutBinding.bind(findChildViewById);
                    id = R.id.fabImage;
                    FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabImage);
                    if (floatingActionButton != null) {
                        id = R.id.fabScan;
                        FloatingActionButton floatingActionButton2 = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabScan);
                        if (floatingActionButton2 != null) {
                            id = R.id.hint_empty;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.hint_empty);
                            if (linearLayout != null) {
                                id = R.id.specVersion;
                                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.specVersion);
                                if (textView != null) {
                                    // Both frames must be present but are not kept as fields. The
                                    // root must be a ConstraintLayout, or the cast throws
                                    // ClassCastException.
                                    return new ActivityMainContentBinding((ConstraintLayout) rootView, frameLayout, frameLayout2, bind, floatingActionButton, floatingActionButton2, linearLayout, textView);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
