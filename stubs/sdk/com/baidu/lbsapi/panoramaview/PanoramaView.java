/*
 * Stand-in for the Baidu panorama SDK's PanoramaView (a renderer and the maker's image server, not rebuilt):
 * a plain view that remembers the point it shows and reports the load's begin and end for it.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PanoramaView extends View {
    private PanoramaViewListener listener;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanorama(double longitude, double latitude) {
        if (listener != null) {
            listener.onLoadPanoramaBegin();
        }
        this.longitude = longitude;
        this.latitude = latitude;
        if (listener != null) {
            listener.onLoadPanoramaEnd("{\"x\":" + longitude + ",\"y\":" + latitude + "}");
        }
    }

    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public void destroy() {
        listener = null;
    }

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }
}
