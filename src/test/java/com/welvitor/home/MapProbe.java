package com.welvitor.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.welvitor.R;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what the map stand-in shows: its markers (image views, in the order they were added),
 * each one's icon and the open info window.
 */
final class MapProbe {
    /** The point the test geocoder gives for 杭州市. */

    private MapProbe() {
    }

    static MapView map(Activity activity) {
        return activity.findViewById(R.id.map_view);
    }

    static List<ImageView> markers(MapView map) {
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) map.getChildAt(i));
            }
        }
        return markers;
    }

    static int icon(ImageView marker) {
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    /** The info window (the map's child that holds a name_text), or null when none is open. */
    static View infoWindow(MapView map) {
        View view = map.findViewById(R.id.name_text);
        while (view != null && view.getParent() != map) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void clickWindow(MapView map) {
        infoWindow(map).performClick();
    }
}
