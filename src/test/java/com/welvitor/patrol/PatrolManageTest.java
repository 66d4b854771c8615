package com.welvitor.patrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.service.CurrentLocationService;
import com.welvitor.ui.work.patrol.LocationDetailActivity;
import com.welvitor.ui.work.patrol.OrgSelectedActivity;
import com.welvitor.ui.work.patrol.PatrolMaintainManageActivity;
import com.welvitor.ui.work.patrol.PatrolManageActivity;
import com.welvitor.ui.work.patrol.PatrolPeopleSelectedActivity;
import com.welvitor.ui.work.patrol.PatrolRecordDetailActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The org's patrol people and maintenance workers on the map, picking a person or an org. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class PatrolManageTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void patrolPeopleShowWhoIsPatrollingAndOneCanBePicked() throws Exception {
        PatrolProbe.signIn().setOrgId("O000");
        Activity manage = Robolectric.buildActivity(PatrolManageActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.list_view);
        StubServer.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("共4人", ((TextView) manage.findViewById(R.id.count_text)).getText().toString());
        // 张三 is on his patrol of 清水河 (seeded, still recording), 李四 is not patrolling
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("张三", text(first, R.id.name_text));
        assertEquals("巡河中", text(first, R.id.status_text));
        assertEquals("0.420km", text(first, R.id.length_text));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("李四", text(second, R.id.name_text));
        assertTrue(!"巡河中".equals(text(second, R.id.status_text)));
        // a marker for each one with a known place: the patrolling one, and 李四 once he has reported
        int placed = "离线".equals(text(second, R.id.status_text)) ? 1 : 2;
        assertEquals(placed, PatrolProbe.markerIcons((MapView) manage.findViewById(R.id.map_view)).size());

        list.performItemClick(null, 0, 0);
        Intent live = shadowOf(manage).getNextStartedActivity();
        assertEquals(PatrolRecordDetailActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("isWorking", false));

        manage.findViewById(R.id.search_text).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        Activity people = Robolectric.buildActivity(PatrolPeopleSelectedActivity.class, pick.intent).setup().get();
        ((EditText) people.findViewById(R.id.edit)).setText("李");
        ListView found = people.findViewById(R.id.list_view);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("U002", shadowOf(people).getResultIntent().getStringExtra("userId"));
    }

    @Test
    public void aWorkerReportingPlacesShowsOnlineWithTheTrackAndOrgsCanBePicked() throws Exception {
        GlobalField gf = PatrolProbe.signIn();
        gf.setOrgId("O000");
        // 李四's phone reports where he is while at work
        LocationManager manager = PatrolProbe.locationOn();
        PatrolProbe.feed(manager, 30.2705, 120.1105);
        Bundle session = new Bundle();
        session.putString("userId", "U002");
        session.putString("userCode", "lisi");
        session.putInt("locationFrequency", 60);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(),
                CurrentLocationService.class).putExtras(session));
        PatrolProbe.runStartedService(CurrentLocationService.class);

        StubServer.waitFor(() -> StubServer.post("userLocationTrajectory",
                new JSONObject().put("userId", "U002")).toString().contains("120.1105"));

        Activity maintain = Robolectric.buildActivity(PatrolMaintainManageActivity.class).setup().get();
        MapView map = maintain.findViewById(R.id.map_view);
        ListView list = maintain.findViewById(R.id.list_view);
        StubServer.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(1, PatrolProbe.markerIcons(map).size());
        // the name reads on the marker: its text stands out from the placeholder behind it
        ImageView marker = (ImageView) map.getChildAt(indexOfMarker(map));
        assertTrue(nameContrast(((BitmapDrawable) marker.getDrawable()).getBitmap()) >= 4.5);
        View lisi = list.getAdapter().getView(1, null, list);
        assertEquals("李四", text(lisi, R.id.name_text));
        assertEquals("在线", text(lisi, R.id.status_text));

        map.getChildAt(indexOfMarker(map)).performClick();
        Intent track = shadowOf(maintain).getNextStartedActivity();
        assertEquals("U002", track.getStringExtra("userId"));
        Activity detail = Robolectric.buildActivity(LocationDetailActivity.class, track).setup().get();
        MapView trackMap = detail.findViewById(R.id.map_view);
        StubServer.waitFor(() -> PatrolProbe.markerIcons(trackMap).contains(R.drawable.patrol_start_point));

        maintain.findViewById(R.id.search_text).performClick();
        Intent pick = shadowOf(maintain).getNextStartedActivityForResult().intent;
        Activity orgs = Robolectric.buildActivity(OrgSelectedActivity.class, pick).setup().get();
        ListView orgList = orgs.findViewById(R.id.list_view);
        StubServer.waitFor(() -> orgList.getAdapter().getCount() == 2);
        ((EditText) orgs.findViewById(R.id.edit)).setText("巡查");
        assertEquals(1, orgList.getAdapter().getCount());
        orgList.performItemClick(null, 0, 0);
        assertEquals("O002", shadowOf(orgs).getResultIntent().getStringExtra("orgId"));
    }

    @Test
    public void theOrgPickerOfAnOrgWithoutChildrenListsThatOrg() throws Exception {
        PatrolProbe.signIn();
        Activity maintain = Robolectric.buildActivity(PatrolMaintainManageActivity.class).setup().get();
        ListView people = maintain.findViewById(R.id.list_view);
        // 河道巡查队: 李四 and 吴刚
        StubServer.waitFor(() -> people.getAdapter().getCount() == 2);
        maintain.findViewById(R.id.search_text).performClick();
        Intent pick = shadowOf(maintain).getNextStartedActivityForResult().intent;
        Activity orgs = Robolectric.buildActivity(OrgSelectedActivity.class, pick).setup().get();
        ListView orgList = orgs.findViewById(R.id.list_view);
        StubServer.waitFor(() -> orgList.getAdapter().getCount() == 1);
        assertEquals("河道巡查队", text(orgList.getAdapter().getView(0, null, orgList), R.id.name_text));
        orgList.performItemClick(null, 0, 0);
        assertEquals("O002", shadowOf(orgs).getResultIntent().getStringExtra("orgId"));
    }

    /** The contrast ratio of a marker's most contrasting pixel (its name) to the one at its top. */
    private static double nameContrast(Bitmap marker) {
        double background = luminance(marker.getPixel(marker.getWidth() / 2, 3));
        double best = 1;
        for (int x = 0; x < marker.getWidth(); x++) {
            for (int y = 0; y < marker.getHeight(); y++) {
                double pixel = luminance(marker.getPixel(x, y));
                best = Math.max(best, (Math.max(pixel, background) + 0.05) / (Math.min(pixel, background) + 0.05));
            }
        }
        return best;
    }

    private static double luminance(int color) {
        double[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = rgb[i] / 255;
            rgb[i] = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    private static int indexOfMarker(MapView map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                return i;
            }
        }
        return -1;
    }
}
