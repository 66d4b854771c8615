package com.welvitor.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.home.illegal.IllegalActivity;
import com.welvitor.ui.home.pollution.PollutionActivity;
import com.welvitor.ui.home.quality.WaterQualityActivity;
import com.welvitor.ui.home.river.RiverInfoActivity;
import com.welvitor.ui.home.river.entity.RiverEntity;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.ui.work.patrol.database.DbAdapter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab: the followed river on the map, the module grid and the unfinished patrol. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private final GlobalField gf = MainApplication.getInstance().getGlobalField();

    @Before
    public void signIn() {
        gf.setUserCode("zhangsan");
        gf.setUserId("U001");
        gf.setRiverId("R001");
    }

    /** The patrol prompt that is up now (the loading dialog comes and goes beside it). */
    private static Dialog prompt() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.confirm_text) != null) {
                shown = dialog;
            }
        }
        return shown;
    }

    @Test
    public void theFollowedRiverIsShownAndOpensItsInfo() throws Exception {
        Activity home = MainScreen.open("APP_MAIN_001");
        MapView map = MapProbe.map(home);
        StubServer.waitFor(() -> MapProbe.infoWindow(map) != null);
        assertEquals(1, MapProbe.markers(map).size());
        assertEquals("张三", ((TextView) MapProbe.infoWindow(map).findViewById(R.id.chief_text)).getText().toString());

        MapProbe.clickWindow(map);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(RiverInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("清水河", info.<RiverEntity>getParcelableExtra("river").getRiverName());

        // 违法违章 always opens; 污染源 opens once the river's counts have come
        GridView grid = home.findViewById(R.id.grid_view);
        grid.performItemClick(null, 3, 3);
        assertEquals(IllegalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Intent[] next = new Intent[1];
        StubServer.waitFor(() -> {
            grid.performItemClick(null, 1, 1);
            return (next[0] = shadowOf(home).getNextStartedActivity()) != null;
        });
        assertEquals(PollutionActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aModuleWithoutRecordsOnTheRiverDoesNotOpen() throws Exception {
        gf.setRiverId("R003");   // monitors, but no pollution sources
        Activity home = MainScreen.open("APP_MAIN_001");
        GridView grid = home.findViewById(R.id.grid_view);
        Intent[] next = new Intent[1];
        StubServer.waitFor(() -> {
            grid.performItemClick(null, 0, 0);
            return (next[0] = shadowOf(home).getNextStartedActivity()) != null;
        });
        assertEquals(WaterQualityActivity.class.getName(), next[0].getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("无相关数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoRiverFollowedTheMapStaysEmpty() throws Exception {
        gf.setUserCode("nobody");
        gf.setUserId("");
        gf.setRiverId("");
        Activity home = MainScreen.open("APP_MAIN_001");
        long until = System.currentTimeMillis() + 1500;
        StubServer.waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(MapProbe.markers(MapProbe.map(home)).isEmpty());
        assertNull(MapProbe.infoWindow(MapProbe.map(home)));
    }

    @Test
    public void anUnfinishedPatrolIsOfferedForResuming() throws Exception {
        DbAdapter db = new DbAdapter(MainApplication.getInstance()).open();
        db.createRecord("U001", "R001", "T9", 4, "2019-05-01 09:00:00", "2019-05-01 09:20:00",
                "120.12,30.25;120.125,30.255", false, false, 1.5, "00:20:00");
        db.close();

        Activity home = MainScreen.open("APP_MAIN_001");
        prompt().findViewById(R.id.confirm_text).performClick();
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(PatrolTrajectoryActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("T9", resume.getStringExtra("recordId"));
        assertEquals(4, resume.getIntExtra("sequence", 0));
    }

    @Test
    public void cancellingTheUnfinishedPatrolClearsIt() throws Exception {
        DbAdapter db = new DbAdapter(MainApplication.getInstance()).open();
        db.createRecord("U001", "R001", "T8", 2, "2019-05-01 09:00:00", "2019-05-01 09:20:00",
                "120.12,30.25", false, false, 0.5, "00:20:00");
        db.close();

        MainScreen.open("APP_MAIN_001");
        prompt().findViewById(R.id.cancel_text).performClick();
        prompt().findViewById(R.id.confirm_text).performClick();
        assertNull(prompt());
        db.open();
        assertNull(db.queryLatestRecord("U001", "R001"));
        db.close();
    }
}
