package com.welvitor.patrol;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
        StubServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("共2人", ((TextView) manage.findViewById(R.id.count_text)).getText().toString());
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
        StubServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, PatrolProbe.markerIcons(map).size());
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

    private static int indexOfMarker(MapView map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof android.widget.ImageView) {
                return i;
            }
        }
        return -1;
    }
}
