// Stand-in for the outside library Baidu Map SDK (class BitmapDescriptorFactory): a small working
// replacement written from this app's callers.
package com.baidu.mapapi.map;

import android.view.View;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** An image from a drawable resource; the resource is not decoded, as no map is drawn here. */
    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("resourceId must not be 0");
        }
        return new BitmapDescriptor(resourceId);
    }

    /**
     * A still image of the view as it is now: later changes to the view do not change the image.
     * The view is measured at its wanted size and laid out; as no map is drawn here, only that
     * size is kept (it is the area of an {@link InfoWindow} that takes taps).
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        return new BitmapDescriptor(width, height);
    }
}
