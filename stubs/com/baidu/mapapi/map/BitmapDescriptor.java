// Stand-in for the outside library Baidu Map SDK (class BitmapDescriptor): a small working
// replacement written from this app's callers. Nothing is drawn here, so the image is only
// referred to by its resource id.
package com.baidu.mapapi.map;

/**
 * The image of a marker, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {
    /** Drawable resource id of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
