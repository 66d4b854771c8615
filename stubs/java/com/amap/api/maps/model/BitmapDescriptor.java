// Stand-in for the AMap SDK's BitmapDescriptor: the image of a marker or line, kept as what
// BitmapDescriptorFactory got (a drawable resource id or a bitmap) and turned into a Drawable by
// the map that shows it.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    Drawable toDrawable(Resources resources) {
        if (bitmap != null) {
            return new BitmapDrawable(resources, bitmap);
        }
        return resources.getDrawable(resourceId, null);
    }
}
