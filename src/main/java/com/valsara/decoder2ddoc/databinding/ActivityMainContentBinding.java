/*
 * Binds the main content area by looking up seven child views by id under a ConstraintLayout root
 * and keeping five of them as public fields, with the nested document layout wrapped in its own
 * binding. The lookups run in a fixed chain, each one only after the previous succeeded, and the
 * first missing view ends the chain with an exception.
 */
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

public final class ActivityMainContentBinding {
    public final Doc101LayoutBinding docLayout;
    public final FloatingActionButton fabImage;
    public final FloatingActionButton fabScan;
    public final LinearLayout hintEmpty;
    public final TextView specVersion;

    private ActivityMainContentBinding(ConstraintLayout rootView, FrameLayout adFrame, FrameLayout dataFrame, Doc101LayoutBinding docLayout, FloatingActionButton fabImage, FloatingActionButton fabScan, LinearLayout hintEmpty, TextView specVersion) {
        this.docLayout = docLayout;
        this.fabImage = fabImage;
        this.fabScan = fabScan;
        this.hintEmpty = hintEmpty;
        this.specVersion = specVersion;
    }

    public static ActivityMainContentBinding bind(View rootView) {
        // id is reassigned just before each lookup, so when the chain stops it holds the id of the
        // view that was not found; e.g. if fabImage is absent, adFrame, dataFrame and doc_layout
        // have passed and the message names fabImage as returned by getResourceName, in
        // package:id/fabImage form.
        int id = R.id.adFrame;
        FrameLayout adFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.adFrame);
        if (adFrame != null) {
            id = R.id.dataFrame;
            FrameLayout dataFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.dataFrame);
            if (dataFrame != null) {
                id = R.id.doc_layout;
                View docLayout = ViewBindings.findChildViewById(rootView, R.id.doc_layout);
                if (docLayout != null) {
                    // The nested binding is built as soon as doc_layout is found, so its own
                    // missing-view exception can surface before fabImage, fabScan, hint_empty and
                    // specVersion are checked.
                    Doc101LayoutBinding docLayoutBinding = Doc101LayoutBinding.bind(docLayout);
                    id = R.id.fabImage;
                    FloatingActionButton fabImage = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabImage);
                    if (fabImage != null) {
                        id = R.id.fabScan;
                        FloatingActionButton fabScan = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.fabScan);
                        if (fabScan != null) {
                            id = R.id.hint_empty;
                            LinearLayout hintEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.hint_empty);
                            if (hintEmpty != null) {
                                id = R.id.specVersion;
                                TextView specVersion = (TextView) ViewBindings.findChildViewById(rootView, R.id.specVersion);
                                if (specVersion != null) {
                                    // rootView must be a ConstraintLayout; another root type
                                    // throws ClassCastException here, after all seven lookups have
                                    // passed.
                                    return new ActivityMainContentBinding((ConstraintLayout) rootView, adFrame, dataFrame, docLayoutBinding, fabImage, fabScan, hintEmpty, specVersion);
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
