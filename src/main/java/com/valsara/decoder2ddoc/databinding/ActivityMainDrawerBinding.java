/*
 * Builds the navigation-drawer screen binding, either by inflating R.layout.activity_main_drawer
 * or from an existing view, then binds the nested app bar and finds the navigation view. The
 * drawer layout and the root are the same view, cast from rootView.
 */
package com.valsara.decoder2ddoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.valsara.decoder2ddoc.R;

public final class ActivityMainDrawerBinding {
    public final ActivityMainAppBarBinding appBar;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;
    private final DrawerLayout rootView;

    private ActivityMainDrawerBinding(DrawerLayout rootView, ActivityMainAppBarBinding appBar, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainDrawerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the parent only supplies layout parameters, then adds the view
     * itself when attachToParent is true; a null parent with attachToParent true throws
     * NullPointerException at addView.
     */
    public static ActivityMainDrawerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main_drawer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The app bar is bound before nav_view is looked up, so a missing toolbar or content view
     * inside it is reported first; rootView must be a DrawerLayout or the cast throws.
     */
    public static ActivityMainDrawerBinding bind(View rootView) {
        int id = R.id.appBar;
        View appBar = ViewBindings.findChildViewById(rootView, R.id.appBar);
        if (appBar != null) {
            ActivityMainAppBarBinding appBarBinding = ActivityMainAppBarBinding.bind(appBar);
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            NavigationView navigationView = (NavigationView) ViewBindings.findChildViewById(rootView, R.id.nav_view);
            if (navigationView != null) {
                return new ActivityMainDrawerBinding((DrawerLayout) rootView, appBarBinding, drawerLayout, navigationView);
            }
            id = R.id.nav_view;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
