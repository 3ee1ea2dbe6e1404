// Stand-in for the AMap 3D map SDK's BitmapDescriptor: a marker icon, kept either as a snapshot bitmap or as a drawable resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The snapshot taken by fromView, or null for an icon made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Gives 0 for resource icons, which are never decoded here, unlike AMap's.
     */
    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
