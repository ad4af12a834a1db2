// Stand-in for the outside library Baidu Map SDK (class BitmapDescriptorFactory): a small working
// replacement written from this app's callers.
package com.baidu.mapapi.map;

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
}
