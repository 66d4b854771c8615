package com.welvitor.ui.work.patrol.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths a recorded track before it is drawn. First the jumps are dropped: a point that the track
 * visits and leaves again, so that going through it is more than JUMP_METERS longer than going
 * straight from its neighbour before to its neighbour after (a stray fix far off the way). Then
 * each round moves every point to a quarter of its neighbour before, half of itself and a quarter
 * of its neighbour after, which takes out the jitter of the fixes (points to alternate sides of the
 * way meet in the middle). No point is ever moved further than MAX_SHIFT_METERS (about the error of
 * a fix) from where it was taken, so a bend that the fixes follow stays where it is instead of
 * being cut. The intensity is the number of rounds; the first and last points are kept as they are.
 */
public class PathSmoothTool {

    /** A detour through one point longer than this (metres) marks that point as a jump. */
    private static final double JUMP_METERS = 40;
    /** The furthest (metres) a point is moved from its fix: about the error of a fix. */
    private static final double MAX_SHIFT_METERS = 5;

    private int intensity = 3;

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * The smoothed track: jumps dropped, then smoothed. Null for a null track.
     */
    public List<LatLng> pathOptimize(List<LatLng> originList) {
        if (originList == null) {
            return null;
        }
        List<LatLng> fixes = removeJumps(originList);
        List<LatLng> path = fixes;
        for (int i = 0; i < intensity && path.size() > 2; i++) {
            path = smooth(path, fixes);
        }
        return path;
    }

    private List<LatLng> removeJumps(List<LatLng> points) {
        List<LatLng> kept = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (!kept.isEmpty() && i < points.size() - 1) {
                LatLng before = kept.get(kept.size() - 1);
                LatLng after = points.get(i + 1);
                double detour = AMapUtils.calculateLineDistance(before, point)
                        + AMapUtils.calculateLineDistance(point, after)
                        - AMapUtils.calculateLineDistance(before, after);
                if (detour > JUMP_METERS) {
                    continue;
                }
            }
            kept.add(point);
        }
        return kept;
    }

    /**
     * One round: each inner point becomes (before + 2 * itself + after) / 4, held within
     * MAX_SHIFT_METERS of its fix in fixes.
     */
    private List<LatLng> smooth(List<LatLng> points, List<LatLng> fixes) {
        int n = points.size();
        List<LatLng> result = new ArrayList<LatLng>(n);
        result.add(points.get(0));
        for (int i = 1; i < n - 1; i++) {
            LatLng before = points.get(i - 1);
            LatLng point = points.get(i);
            LatLng after = points.get(i + 1);
            LatLng moved = new LatLng((before.latitude + 2 * point.latitude + after.latitude) / 4,
                    (before.longitude + 2 * point.longitude + after.longitude) / 4);
            result.add(clamp(fixes.get(i), moved));
        }
        result.add(points.get(n - 1));
        return result;
    }

    /**
     * The point moved to, drawn back towards the fix if it is further than MAX_SHIFT_METERS from it.
     */
    private LatLng clamp(LatLng fix, LatLng moved) {
        double shift = AMapUtils.calculateLineDistance(fix, moved);
        if (shift <= MAX_SHIFT_METERS) {
            return moved;
        }
        double scale = MAX_SHIFT_METERS / shift;
        return new LatLng(fix.latitude + (moved.latitude - fix.latitude) * scale,
                fix.longitude + (moved.longitude - fix.longitude) * scale);
    }
}
