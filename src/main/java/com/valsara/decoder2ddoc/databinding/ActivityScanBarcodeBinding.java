/*
 * Binds the camera scanning screen from R.layout.activity_scan_barcode, whose preview is a plain
 * SurfaceView. inflate and bind both end in bind, which checks five child views in order
 * (camFrame, drawView, flashLight, preview, progress) and keeps three of them plus the
 * RelativeLayout root.
 */
package com.valsara.decoder2ddoc.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.valsara.decoder2ddoc.R;
import com.valsara.decoder2ddoc.activity.widget.BarCodeSurfaceView;

public final class ActivityScanBarcodeBinding {
    public final ImageView flashLight;
    public final SurfaceView preview;
    public final ProgressBar progress;
    private final RelativeLayout rootView;

    private ActivityScanBarcodeBinding(RelativeLayout rootView, FrameLayout frameLayout, BarCodeSurfaceView barCodeSurfaceView, ImageView flashLight, SurfaceView preview, ProgressBar progress) {
        this.rootView = rootView;
        this.flashLight = flashLight;
        this.preview = preview;
        this.progress = progress;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityScanBarcodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent while inflating with attachToRoot false lets the inflater build layout
     * parameters for that parent; the view is then added by hand only when attachToParent is true,
     * which needs a non-null parent.
     */
    public static ActivityScanBarcodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_scan_barcode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityScanBarcodeBinding bind(View rootView) {
        // id is set one step ahead of each lookup, so the exception names the first missing view;
        // e.g. with camFrame and drawView present but no flashLight, the message ends with the
        // resource name of flashLight.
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
                    // The cast ties the layout to a SurfaceView; a different view type under
                    // preview throws ClassCastException rather than the missing-view error.
                    SurfaceView surfaceView = (SurfaceView) ViewBindings.findChildViewById(rootView, R.id.preview);
                    if (surfaceView != null) {
                        id = R.id.progress;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
                        if (progressBar != null) {
                            return new ActivityScanBarcodeBinding((RelativeLayout) rootView, frameLayout, barCodeSurfaceView, imageView, surfaceView, progressBar);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
