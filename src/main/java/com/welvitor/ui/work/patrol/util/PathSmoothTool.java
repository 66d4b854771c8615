package com.welvitor.ui.work.patrol.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths a recorded track before it is drawn. First the jumps are dropped: a point that the track
 * visits and leaves again, so that going through it is more than JUMP_METERS longer than going
 * straight from its neighbour before to its neighbour after (a stray fix far off the way). Then
 * each coordinate is run through a one-dimensional Kalman filter forwards and backwards and the
 * two estimates are averaged, which removes the jitter of the fixes without the lag a one-way
 * filter has. The intensity is the number of filter rounds; the first and last points are kept as
 * they are.
 */
public class PathSmoothTool {

    /** A detour through one point longer than this (metres) marks that point as a jump. */
    private static final double JUMP_METERS = 40;
    /** Kalman process noise: how far (in degrees squared) the true position may move per step. */
    private static final double PROCESS_NOISE = 1e-10;
    /** Kalman measurement noise of a fix, in degrees squared (about 5 m). */
    private static final double MEASUREMENT_NOISE = 2e-9;

    private int intensity = 3;

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * The smoothed track: jumps dropped, then filtered. Null for a null track.
     */
    public List<LatLng> pathOptimize(List<LatLng> originList) {
        if (originList == null) {
            return null;
        }
        List<LatLng> path = removeJumps(originList);
        for (int i = 0; i < intensity && path.size() > 2; i++) {
            path = filter(path);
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

    private List<LatLng> filter(List<LatLng> points) {
        int n = points.size();
        double[] lat = new double[n];
        double[] lng = new double[n];
        for (int i = 0; i < n; i++) {
            lat[i] = points.get(i).latitude;
            lng[i] = points.get(i).longitude;
        }
        double[] smoothLat = forwardBackward(lat);
        double[] smoothLng = forwardBackward(lng);
        List<LatLng> result = new ArrayList<LatLng>(n);
        result.add(points.get(0));
        for (int i = 1; i < n - 1; i++) {
            result.add(new LatLng(smoothLat[i], smoothLng[i]));
        }
        result.add(points.get(n - 1));
        return result;
    }

    private double[] forwardBackward(double[] values) {
        int n = values.length;
        double[] forward = kalman(values, 0, n, 1);
        double[] backward = kalman(values, n - 1, -1, -1);
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            result[i] = (forward[i] + backward[i]) / 2;
        }
        return result;
    }

    /**
     * Kalman estimates of values taken in order from start to end (exclusive) by step.
     */
    private double[] kalman(double[] values, int start, int end, int step) {
        double[] estimates = new double[values.length];
        double estimate = values[start];
        double error = MEASUREMENT_NOISE;
        for (int i = start; i != end; i += step) {
            error += PROCESS_NOISE;
            double gain = error / (error + MEASUREMENT_NOISE);
            estimate += gain * (values[i] - estimate);
            error *= 1 - gain;
            estimates[i] = estimate;
        }
        return estimates;
    }
}
