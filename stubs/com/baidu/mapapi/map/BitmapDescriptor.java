// Stand-in for the outside library Baidu Map SDK (class BitmapDescriptor): a small working
// replacement written from this app's callers. Nothing is drawn here, so the image is only
// referred to by its resource id, or, for one made from a view, by the size the view measured.
package com.baidu.mapapi.map;

/**
 * The image of a marker or an info window, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
    /** Drawable resource id of the image, or 0 for an image made from a view. */
    final int resourceId;
    /** Size in pixels of an image made from a view; 0 for one made from a resource. */
    final int width;
    final int height;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
        this.width = 0;
        this.height = 0;
    }

    BitmapDescriptor(int width, int height) {
        this.resourceId = 0;
        this.width = width;
        this.height = height;
    }
}
