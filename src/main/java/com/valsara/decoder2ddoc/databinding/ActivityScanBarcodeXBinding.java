/*
 * Mirrors the plain scanning binding for R.layout.activity_scan_barcode_x, with the one difference
 * that preview is a CameraX PreviewView. bind checks camFrame, drawView, flashLight, preview and
 * progress in that order and returns only when all five exist, keeping flashLight, preview,
 * progress and the RelativeLayout root.
 */
package com.valsara.decoder2ddoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import com.valsara.decoder2ddoc.R;
import com.valsara.decoder2ddoc.activity.widget.BarCodeSurfaceView;

public final class ActivityScanBarcodeXBinding {
    public final ImageView flashLight;
    public final PreviewView preview;
    public final ProgressBar progress;
    private final RelativeLayout rootView;

    private ActivityScanBarcodeXBinding(RelativeLayout rootView, FrameLayout frameLayout, BarCodeSurfaceView barCodeSurfaceView, ImageView flashLight, PreviewView preview, ProgressBar progress) {
        this.rootView = rootView;
        this.flashLight = flashLight;
        this.preview = preview;
        this.progress = progress;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityScanBarcodeXBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With the single-argument form, parent is null and attachToParent false, so the view is
     * inflated without layout parameters from a parent and nothing is added.
     */
    public static ActivityScanBarcodeXBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_scan_barcode_x, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityScanBarcodeXBinding bind(View rootView) {
        // Each id assignment precedes its lookup, so after a failure id still names the view that
        // returned null, and getResourceName turns it into a readable name for the exception.
        int id = R.id.camFrame;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.camFrame);
        if (frameLayout != null) {
            id = R.id.drawView;
            BarCodeSurfaceView barCodeSurfaceView = (BarCodeSurfaceView) ViewBindings.findChildViewById(rootView, R.id.drawView);
            if (barCodeSurfaceView != null) {
                id = R.id.flashLight;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.flashLight);
                if (imageView != null) {
                    id = R.id.preview;
                    // The view under preview must be a PreviewView; a plain SurfaceView there
                    // would make this cast throw ClassCastException.
                    PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(rootView, R.id.preview);
                    if (previewView != null) {
                        id = R.id.progress;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
                        if (progressBar != null) {
                            // rootView must be a RelativeLayout; any other root type fails at this
                            // cast after every child lookup has already succeeded.
                            return new ActivityScanBarcodeXBinding((RelativeLayout) rootView, frameLayout, barCodeSurfaceView, imageView, previewView, progressBar);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
