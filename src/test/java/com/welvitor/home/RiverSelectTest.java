package com.welvitor.home;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.news.Session;
import com.welvitor.ui.other.RiverSelectActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Picking another river to follow makes it the river the Home tab shows. */
@RunWith(RobolectricTestRunner.class)
public class RiverSelectTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void followingAnotherRiverMakesItTheShownRiver() throws Exception {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("lisi");
        gf.setUserId("U002");
        gf.setRiverId("R002");
        gf.setRiverName("白马河");

        Activity select = Robolectric.buildActivity(RiverSelectActivity.class).setup().get();
        LinearLayout rivers = select.findViewById(R.id.river_layout);
        StubServer.waitFor(() -> rivers.getChildCount() == 1);
        TextView riverPicker = (TextView) rivers.getChildAt(0);
        assertEquals("白马河", riverPicker.getText().toString());
        select.findViewById(R.id.commit).performClick();
        assertEquals("当前已关注该河道！", ShadowToast.getTextOfLatestToast());

        // a river picked under one county, then the area changed to 拱墅区, which holds only 运河支流:
        // the river committed is the one shown
        Session.pick(riverPicker, 0);
        assertEquals("清水河", riverPicker.getText().toString());
        Session.pick(((LinearLayout) select.findViewById(R.id.area_layout)).getChildAt(0), 0, 1, 2);
        riverPicker = (TextView) rivers.getChildAt(0);
        assertEquals("运河支流", riverPicker.getText().toString());
        select.findViewById(R.id.commit).performClick();
        StubServer.waitFor(select::isFinishing);
        assertEquals("R003", gf.getRiverId());
        assertEquals("330105", gf.getCountyCode());

        Activity home = MainScreen.open("APP_MAIN_001");
        MapView map = MapProbe.map(home);
        StubServer.waitFor(() -> MapProbe.infoWindow(map) != null);
        assertEquals("运河支流", ((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText().toString());
        LinearLayout top = home.findViewById(R.id.top_layout);
        StubServer.waitFor(() -> top.getChildCount() == 1);
        TextView followed = (TextView) top.getChildAt(0);
        assertEquals("运河支流", followed.getText().toString());

        // the Home tab's own pick among the followed rivers switches back
        Session.pick(followed, 1);
        StubServer.waitFor(() -> "R002".equals(gf.getRiverId()) && MapProbe.infoWindow(map) != null
                && "白马河".contentEquals(((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText()));
    }
}
