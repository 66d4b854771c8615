package com.welvitor.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.PlaceGeocoder;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.home.SignActivity;
import com.welvitor.ui.home.SignMapActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** River sign-in: a sign-in at the located place appears in the history and on its map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class SignTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private final GlobalField gf = MainApplication.getInstance().getGlobalField();

    @Before
    public void signIn() {
        gf.setUserCode("zhangsan");
        gf.setUserId("U001");
    }

    @Test
    public void aSignInAppearsInTheHistoryAndOnItsMap() throws Exception {
        gf.setRiverId("R001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2552);
        fix.setLongitude(120.1248);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        TextView place = sign.findViewById(R.id.location_text);
        StubServer.waitFor(() -> "龙井路桥".contentEquals(place.getText()));
        sign.findViewById(R.id.sign_image).performClick();
        ListView history = sign.findViewById(R.id.list_view);
        StubServer.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("本月累计签到 1 天", ((TextView) sign.findViewById(R.id.total_text)).getText().toString());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("龙井路桥", ((TextView) row.findViewById(R.id.addr_text)).getText().toString());

        // the map of the history: one marker at the place; a tap marks its row
        sign.findViewById(R.id.right).performClick();
        Intent intent = shadowOf(sign).getNextStartedActivity();
        Activity signMap = Robolectric.buildActivity(SignMapActivity.class, intent).setup().get();
        MapView map = MapProbe.map(signMap);
        assertEquals(1, MapProbe.markers(map).size());
        assertEquals(30.2552, map.getMap().getCameraPosition().target.latitude, 1e-9);
        MapProbe.markers(map).get(0).performClick();
        ListView list = signMap.findViewById(R.id.list_view);
        View selected = list.getAdapter().getView(0, null, list);
        assertEquals(0xFFA2AEF0, ((ColorDrawable) selected.getBackground()).getColor());
    }

    @Test
    public void withoutAPositionTheSignInIsRefused() throws Exception {
        gf.setRiverId("R002");
        Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        StubServer.waitFor(() -> ((TextView) sign.findViewById(R.id.total_text)).getText().length() > 0);
        sign.findViewById(R.id.sign_image).performClick();
        StubServer.waitFor(() -> "未获取到位置，签到失败".equals(ShadowToast.getTextOfLatestToast()));
        ListView history = sign.findViewById(R.id.list_view);
        assertEquals(0, history.getAdapter().getCount());

        // with no sign-in this month there is no map to show
        sign.findViewById(R.id.right).performClick();
        assertEquals("本月还未签到，请签到后查看！", ShadowToast.getTextOfLatestToast());
    }
}
