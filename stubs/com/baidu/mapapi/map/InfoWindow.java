// Stand-in for the outside library Baidu Map SDK (class InfoWindow): a small working replacement
// written from this app's callers. Nothing is drawn here: the window is kept by the map while
// shown, and a tap on its area reaches its click listener (or, for a window made from a view, the
// view's own click listener).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A popup shown above a point of the map with {@link BaiduMap#showInfoWindow(InfoWindow)}. Its
 * image (usually made with {@link BitmapDescriptorFactory#fromView}) is placed with the middle of
 * its bottom edge on the point, moved down by yOffset pixels (a negative offset moves it up).
 */
public class InfoWindow {

    /** Gets the taps on a shown info window. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final BitmapDescriptor bitmapDescriptor;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;
    /** The view of a window made from a view (it gets the taps itself), or null. */
    final View view;

    /**
     * @param listener gets the taps on the window; may be null
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        if (bitmapDescriptor == null) {
            throw new IllegalArgumentException("bitmapDescriptor must not be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
        this.view = null;
    }

    /**
     * A window showing the view itself: a tap on its area is a click on the view (its
     * OnClickListener runs). Its size is the one the view measures at its wanted size now.
     */
    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        this.position = position;
        this.yOffset = yOffset;
        this.listener = null;
        this.view = view;
    }
}
