/*
 * Binds a navigation header view by requiring logo, name and removeAd under a RelativeLayout root,
 * exposing only removeAd. Unlike the screen bindings it has no inflate or getRoot, so callers must
 * pass a view that is already inflated.
 */
package com.valsara.decoder2ddoc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.valsara.decoder2ddoc.R;

public final class NavHeaderMainBinding {
    public final TextView removeAd;

    private NavHeaderMainBinding(RelativeLayout rootView, ImageView logo, TextView name, TextView removeAd) {
        this.removeAd = removeAd;
    }

    /**
     * Checks logo, then name, then removeAd; the exception names the first one that is absent,
     * e.g. a header without name reports name even if removeAd exists.
     */
    public static NavHeaderMainBinding bind(View rootView) {
        int id = R.id.logo;
        ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.logo);
        if (logo != null) {
            id = R.id.name;
            TextView name = (TextView) ViewBindings.findChildViewById(rootView, R.id.name);
            if (name != null) {
                id = R.id.removeAd;
                TextView removeAd = (TextView) ViewBindings.findChildViewById(rootView, R.id.removeAd);
                if (removeAd != null) {
                    return new NavHeaderMainBinding((RelativeLayout) rootView, logo, name, removeAd);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
