package com.welvitor.patrol;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.welvitor.ui.work.patrol.util.PathSmoothTool;
import com.welvitor.ui.work.patrol.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The smoothing of a drawn track and the reading of a stored one. */
@RunWith(RobolectricTestRunner.class)
public class PathSmoothToolTest {

    private static double offLine(LatLng point) {
        return AMapUtils.calculateLineDistance(point, new LatLng(30.27, point.longitude));
    }

    @Test
    public void aJumpIsDroppedAndTheJitterCalmedWithTheEndsKept() {
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // walking east along latitude 30.27, each fix up to ~3 m off to alternate sides
            track.add(new LatLng(30.27 + (i % 2 == 0 ? 0.00003 : -0.00003), 120.1 + i * 0.0002));
        }
        LatLng jump = new LatLng(30.2712, 120.1011);  // ~130 m off the way, between fixes 5 and 6
        track.add(6, jump);

        PathSmoothTool tool = new PathSmoothTool();
        tool.setIntensity(3);
        List<LatLng> smooth = tool.pathOptimize(track);

        assertFalse(smooth.contains(jump));
        assertEquals(12, smooth.size());
        assertEquals(track.get(0), smooth.get(0));
        assertEquals(track.get(track.size() - 1), smooth.get(smooth.size() - 1));
        for (int i = 1; i < smooth.size() - 1; i++) {
            assertTrue("point " + i + " is " + offLine(smooth.get(i)) + " m off", offLine(smooth.get(i)) < 2);
        }
        // the way still goes east in order
        for (int i = 1; i < smooth.size(); i++) {
            assertTrue(smooth.get(i).longitude > smooth.get(i - 1).longitude);
        }
    }

    @Test
    public void aTurnIsKeptAndNoIntensityLeavesTheTrackAsItIs() {
        List<LatLng> corner = Arrays.asList(new LatLng(30.27, 120.1), new LatLng(30.27, 120.1003),
                new LatLng(30.2703, 120.1003), new LatLng(30.2706, 120.1003));
        PathSmoothTool tool = new PathSmoothTool();
        tool.setIntensity(0);
        assertEquals(corner, tool.pathOptimize(corner));
        tool.setIntensity(3);
        assertEquals(4, tool.pathOptimize(corner).size());
        assertEquals(null, tool.pathOptimize(null));
    }

    @Test
    public void aBendTheFixesFollowIsNotCut() {
        LatLng corner = new LatLng(30.27, 120.1);
        // degrees per metre north and east at the corner
        double north = 0.001 / AMapUtils.calculateLineDistance(corner, new LatLng(30.271, 120.1));
        double east = 0.001 / AMapUtils.calculateLineDistance(corner, new LatLng(30.27, 120.101));
        for (int spacing : new int[] {30, 3}) {
            // an L: 240 m east to the corner, then 240 m north, a fix every `spacing` metres
            List<LatLng> track = new ArrayList<>();
            for (int m = 0; m < 240; m += spacing) {
                track.add(new LatLng(corner.latitude, corner.longitude + (m - 240) * east));
            }
            for (int m = 0; m <= 240; m += spacing) {
                track.add(new LatLng(corner.latitude + m * north, corner.longitude));
            }
            PathSmoothTool tool = new PathSmoothTool();
            tool.setIntensity(3);
            List<LatLng> smooth = tool.pathOptimize(track);

            double length = 0;
            double nearest = Double.MAX_VALUE;
            for (int i = 0; i < smooth.size(); i++) {
                if (i > 0) {
                    length += AMapUtils.calculateLineDistance(smooth.get(i - 1), smooth.get(i));
                }
                nearest = Math.min(nearest, AMapUtils.calculateLineDistance(corner, smooth.get(i)));
            }
            // the corner fix may move up to ~5 m inwards, which shortens the way by a few metres
            assertEquals("drawn length at " + spacing + " m spacing", 480, length, 8);
            assertTrue("the corner is " + nearest + " m off at " + spacing + " m spacing", nearest < 6);
        }
    }

    @Test
    public void storedChunksReadBackAsOneTrack() {
        List<LatLng> points = Util.parseLocations("120.1,30.27;120.2,30.28;" + "null;;bad;120.3,30.29;");
        assertEquals(Arrays.asList(new LatLng(30.27, 120.1), new LatLng(30.28, 120.2), new LatLng(30.29, 120.3)),
                points);
    }
}
