package com.welvitor.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.welvitor.PlaceGeocoder;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.home.outlet.OutletActivity;
import com.welvitor.ui.home.outlet.OutletDetailActivity;
import com.welvitor.ui.home.pollution.PollutionActivity;
import com.welvitor.ui.home.pollution.PollutionDetailActivity;
import com.welvitor.ui.home.section.SectionActivity;
import com.welvitor.ui.home.section.SectionDetailActivity;
import com.welvitor.ui.home.station.StationActivity;
import com.welvitor.ui.home.station.StationDetailActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map layers of the followed river: each record a marker, a tap highlights it and opens its
 * window, the window opens the record's detail; and how the camera frames the records. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class MapLayersTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private final GlobalField gf = MainApplication.getInstance().getGlobalField();

    @Before
    public void signIn() {
        gf.setUserCode("zhangsan");
        gf.setCityName("杭州市");
        gf.setRiverId("R001");
    }

    /** Opens the map and waits for its markers. */
    private MapView open(Class<? extends Activity> cls, int markers) throws Exception {
        MapView map = MapProbe.map(Robolectric.buildActivity(cls).setup().get());
        StubServer.waitFor(() -> MapProbe.markers(map).size() == markers);
        return map;
    }

    /** Taps marker index, checks the icons and the window's name, opens the detail from it. */
    private Activity tapAndOpen(MapView map, int index, int normal, int highlighted, String name,
                                Class<? extends Activity> detail) throws Exception {
        List<ImageView> markers = MapProbe.markers(map);
        markers.get(index).performClick();
        assertEquals(highlighted, MapProbe.icon(markers.get(index)));
        assertEquals(normal, MapProbe.icon(markers.get(index == 0 ? 1 : 0)));
        assertEquals(name, ((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText().toString());
        MapProbe.clickWindow(map);
        Intent intent = shadowOf((Activity) map.getContext()).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(detail, intent).setup().get();
        TextView first = screen.findViewById(R.id.value_text1);
        StubServer.waitFor(() -> first.getText().length() > 0);
        assertEquals(name, first.getText().toString());
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pollutionSourceTapOpensItsDetail() throws Exception {
        MapView map = open(PollutionActivity.class, 4);
        Activity detail = tapAndOpen(map, 1, R.drawable.pollution_icon, R.drawable.pollution_suspect_icon1,
                "茅家埠养殖场", PollutionDetailActivity.class);
        assertEquals("疑似新增污染源", text(detail, R.id.value_text5));
        assertEquals("清水河", text(detail, R.id.value_text6));

        // a tap on the map closes the window and takes the highlight away
        map.performClick();
        assertNull(MapProbe.infoWindow(map));
        assertEquals(R.drawable.pollution_suspect_icon, MapProbe.icon(MapProbe.markers(map).get(1)));
    }

    @Test
    public void outletTapOpensItsDetail() throws Exception {
        Activity detail = tapAndOpen(open(OutletActivity.class, 2), 1, R.drawable.outlet_icon,
                R.drawable.outlet_icon1, "茅家埠2号排污口", OutletDetailActivity.class);
        assertEquals("XH-PW-002", text(detail, R.id.value_text3));
        assertEquals("待整治", text(detail, R.id.value_text9));
    }

    @Test
    public void sectionTapOpensItsDetail() throws Exception {
        Activity detail = tapAndOpen(open(SectionActivity.class, 2), 0, R.drawable.section_icon,
                R.drawable.section_icon1, "龙井断面", SectionDetailActivity.class);
        assertEquals("西湖区环境监测站", text(detail, R.id.value_text9));
    }

    @Test
    public void stationTapOpensItsDetail() throws Exception {
        Activity detail = tapAndOpen(open(StationActivity.class, 2), 1, R.drawable.station_icon,
                R.drawable.station_icon1, "入江泵站", StationDetailActivity.class);
        assertEquals("排涝泵站", text(detail, R.id.value_text4));
    }

    @Test
    public void recordsWithoutCoordinatesAreLeftOutOfTheFraming() throws Exception {
        // 4 sources, one without coordinates: the camera frames the other three
        MapView map = open(PollutionActivity.class, 4);
        CameraPosition camera = map.getMap().getCameraPosition();
        assertTrue(camera.target.toString(), camera.target.latitude > 30.25 && camera.target.latitude < 30.264);
        assertTrue(camera.target.toString(), camera.target.longitude > 120.12 && camera.target.longitude < 120.136);
    }

    @Test
    public void aSinglePointIsShownAtItsFixedZoom() throws Exception {
        gf.setRiverId("R002");
        MapView map = open(PollutionActivity.class, 1);
        CameraPosition camera = map.getMap().getCameraPosition();
        assertEquals(30.2690, camera.target.latitude, 1e-9);
        assertEquals(120.1080, camera.target.longitude, 1e-9);
        assertEquals(13f, camera.zoom, 0f);
    }

    @Test
    public void noPointsFallBackToTheCity() throws Exception {
        gf.setRiverId("R003");
        MapView map = open(SectionActivity.class, 1);
        StubServer.waitFor(() -> map.getMap().getCameraPosition().target.latitude == PlaceGeocoder.CITY_LAT);
        assertEquals(PlaceGeocoder.CITY_LNG, map.getMap().getCameraPosition().target.longitude, 1e-9);
        assertEquals(13f, map.getMap().getCameraPosition().zoom, 0f);
    }
}
