/*
 * Wraps an inflated app-bar view, exposing its toolbar and the nested content binding; only bind
 * can build one.
 */
package com.valsara.decoder2ddoc.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.valsara.decoder2ddoc.R;

public final class ActivityMainAppBarBinding {
    public final ActivityMainContentBinding mainContent;
    public final Toolbar toolbar;

    private ActivityMainAppBarBinding(CoordinatorLayout rootView, ActivityMainContentBinding mainContent, Toolbar toolbar) {
        this.mainContent = mainContent;
        this.toolbar = toolbar;
    }

    /**
     * rootView must be a CoordinatorLayout, or the cast throws ClassCastException once both
     * children are found.
     */
    public static ActivityMainAppBarBinding bind(View rootView) {
        int id = R.id.mainContent;
        View mainContent = ViewBindings.findChildViewById(rootView, R.id.mainContent);
        if (mainContent != null) {
            // Content is bound before the toolbar is looked up, so a broken content layout throws
            // from its own bind before the toolbar is ever checked.
            ActivityMainContentBinding mainContentBinding = ActivityMainContentBinding.bind(mainContent);
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                return new ActivityMainAppBarBinding((CoordinatorLayout) rootView, mainContentBinding, toolbar);
            }
            id = R.id.toolbar;
        }
        // id still holds mainContent unless the toolbar lookup was the one that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
