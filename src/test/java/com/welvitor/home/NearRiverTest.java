package com.welvitor.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.home.river.RiverInfoActivity;
import com.welvitor.ui.home.river.RiverMapActivity;
import com.welvitor.ui.home.river.RiverMapListActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Nearby rivers, on the map and as a list, and the river info they open. */
@RunWith(RobolectricTestRunner.class)
public class NearRiverTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void signIn() {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("lisi");   // follows 白马河
        gf.setCityCode("330100");
        gf.setCityName("杭州市");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyRiversAreListedNearestFirst() throws Exception {
        Activity list = Robolectric.buildActivity(RiverMapListActivity.class).setup().get();
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> listView.getAdapter().getCount() == 3);
        String names = "";
        for (int i = 0; i < 3; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            names += ((TextView) row.findViewById(R.id.name_text)).getText() + " ";
        }
        assertEquals("白马河 清水河 运河支流 ", names);

        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(RiverInfoActivity.class, intent).setup().get();
        assertEquals("清水河", text(info, R.id.river_name_text));
        assertEquals("12.5公里", text(info, R.id.length_text));
        assertEquals("陈警官", text(info, R.id.sheriff_text));
        assertEquals("0571-88000002", text(info, R.id.phone_text2));
    }

    @Test
    public void aRiverOnTheMapOpensItsInfo() throws Exception {
        Activity screen = Robolectric.buildActivity(RiverMapActivity.class).setup().get();
        MapView map = MapProbe.map(screen);
        StubServer.waitFor(() -> MapProbe.markers(map).size() == 3);

        MapProbe.markers(map).get(0).performClick();
        assertEquals("白马河", ((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText().toString());
        MapProbe.clickWindow(map);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(RiverInfoActivity.class, intent).setup().get();
        assertEquals("白马河", text(info, R.id.river_name_text));
        // a river without a complaints phone hides that row
        assertEquals(View.GONE, info.findViewById(R.id.phone_text2).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.phone_text1).getVisibility());
    }
}
