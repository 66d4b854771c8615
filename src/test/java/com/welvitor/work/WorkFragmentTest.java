package com.welvitor.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.home.outlet.OutletActivity;
import com.welvitor.ui.home.river.RiverMapActivity;
import com.welvitor.ui.home.section.SectionActivity;
import com.welvitor.ui.home.station.StationActivity;
import com.welvitor.ui.work.complaint.ComplaintListActivity;
import com.welvitor.ui.work.complaint.EventListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Work tab: the user's modules with their counts, the weather, and opening a module. */
@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static String cell(GridView grid, int position, int textId) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((android.widget.TextView) cell.findViewById(textId)).getText().toString();
    }

    @Test
    public void modulesShowCountsAndWeatherAndOpenTheirScreens() throws Exception {
        GlobalField gf = WorkProbe.signIn("U001");
        WorkProbe.enableLocation();
        Activity host = MainScreen.open("APP_MAIN_002");
        GridView common = host.findViewById(R.id.grid_view1);
        // 2 complaints and 1 event wait for 张三
        StubServer.waitFor(() -> common.getAdapter().getCount() == 4 && cell(common, 0, R.id.count_text).equals("2"));
        assertEquals(Arrays.asList("投诉处理", "河道督查", "问题上报", "考勤打卡"), Arrays.asList(
                cell(common, 0, R.id.name_text), cell(common, 1, R.id.name_text),
                cell(common, 2, R.id.name_text), cell(common, 3, R.id.name_text)));
        assertEquals("1", cell(common, 1, R.id.count_text));
        assertEquals(View.GONE, common.getAdapter().getView(2, null, common).findViewById(R.id.count_text).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.manage_layout).getVisibility());

        // a fix for which the geocoder finds no place: the weather stays the stored city's
        WorkProbe.locate(30.27, 120.15);
        StubServer.waitFor(() -> true);
        for (Thread lookUp : Thread.getAllStackTraces().keySet()) {
            if (lookUp.getName().equals("AMapLocationClient-geocoder")) {
                lookUp.join();
            }
        }
        StubServer.waitFor(() -> WorkProbe.text(host, R.id.temp_text).equals("24"));
        assertEquals("18/27°C", WorkProbe.text(host, R.id.temp_range_text));
        assertEquals("良", WorkProbe.text(host, R.id.air_quality_text));
        assertEquals("杭州市", WorkProbe.text(host, R.id.city_text));

        StubServer.waitFor(() -> gf.getAuthData() != null);
        common.performItemClick(null, 0, 0);
        WorkProbe.next(host, ComplaintListActivity.class);
        common.performItemClick(null, 1, 1);
        Intent events = WorkProbe.next(host, EventListActivity.class);
        assertTrue(events.getStringExtra("authData").contains("REVIEW_EVENT"));
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(cell(grid, i, R.id.name_text));
        }
        return names;
    }

    private static int markers(MapView map) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            count += map.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapModulesOpenTheirScreensWhichShowTheirRecords() throws Exception {
        GlobalField gf = WorkProbe.signIn("U001");
        gf.setRiverId("R001");
        Activity host = MainScreen.open("APP_MAIN_002");
        GridView serve = host.findViewById(R.id.grid_view3);
        StubServer.waitFor(() -> names(serve).contains("监测站") && gf.getAuthData() != null);
        // the city's 3 rivers; 清水河's 2 outlets, 2 sections and 2 sluice stations
        Object[][] modules = {{"河道地图", RiverMapActivity.class, 3}, {"排污口", OutletActivity.class, 2},
                {"河道断面", SectionActivity.class, 2}, {"监测站", StationActivity.class, 2}};
        for (Object[] module : modules) {
            int position = names(serve).indexOf(module[0]);
            serve.performItemClick(null, position, position);
            Intent open = WorkProbe.next(host, (Class<?>) module[1]);
            Activity screen = Robolectric.buildActivity((Class<Activity>) module[1], open).setup().get();
            MapView map = screen.findViewById(R.id.map_view);
            StubServer.waitFor(() -> markers(map) == (int) module[2]);
        }
    }
}
