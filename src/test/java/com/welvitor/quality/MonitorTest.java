package com.welvitor.quality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.pullrefresh.PullToRefreshGridView;
import com.welvitor.ui.home.monitor.MonitorActivity;
import com.welvitor.ui.home.monitor.MonitorQueryActivity;
import com.welvitor.ui.home.monitor.MonitorResultActivity;
import com.welvitor.ui.other.ImageBrowseActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.welvitor.quality.WaterQualityTest.extras;
import static com.welvitor.quality.WaterQualityTest.open;
import static com.welvitor.quality.WaterQualityTest.replied;
import static com.welvitor.quality.WaterQualityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * River video from the Home grid (APP_MODULE_003): the river's cameras, one camera's latest
 * snapshot and time range, and the snapshots in that range. Seeded V001 has fixed snapshots on
 * 2019-05-01 at 07:55, 08:10, 08:45 and 09:30; V004 takes none.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void signIn() {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("zhangsan");
        gf.setRiverId("R001");
        gf.setRiverName("清水河");
    }

    @Test
    public void riverCamerasShowOnTheMapAndOpenTheirSnapshots() throws Exception {
        MonitorActivity activity = open(MonitorActivity.class, new Intent());
        MapView map = activity.findViewById(R.id.map_view);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        StubServer.waitFor(() -> pager.getAdapter().getCount() == 2);
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) map.getChildAt(i));
            }
        }
        assertEquals(2, markers.size());
        markers.get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonitorQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("V002", next.getStringExtra("videoNo"));
        assertEquals("满觉陇排口", next.getStringExtra("videoName"));
    }

    @Test
    public void queryShowsTheLatestSnapshotAndChecksTheRange() throws Exception {
        MonitorQueryActivity activity = open(MonitorQueryActivity.class,
                extras(MonitorQueryActivity.class, "videoNo", "V001", "videoName", "龙井桥上游"));
        StubServer.waitFor(() -> text(activity, R.id.date_text).length() > 0);
        activity.findViewById(R.id.image).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
        String image = browse.getStringArrayListExtra("imgs").get(0);
        HttpURLConnection connection = (HttpURLConnection) new URL(image).openConnection();
        assertEquals("image/png", connection.getContentType());
        connection.disconnect();

        pick(activity, R.id.end_layout, 2018, 1, 1, 0, 0);
        activity.findViewById(R.id.query_text).performClick();
        assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pick(activity, R.id.start_layout, 2019, 5, 1, 8, 0);
        pick(activity, R.id.end_layout, 2019, 5, 1, 9, 0);
        activity.findViewById(R.id.query_text).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonitorResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201905010800", next.getStringExtra("startDate"));
        assertEquals("201905010900", next.getStringExtra("endDate"));
    }

    @Test
    public void cameraWithoutSnapshotsSaysSo() throws Exception {
        open(MonitorQueryActivity.class, extras(MonitorQueryActivity.class, "videoNo", "V004", "videoName", "拱宸桥码头"));
        StubServer.waitFor(WaterQualityTest::replied);
        assertEquals("没有监控信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeRangeReturnsOnlyItsImages() throws Exception {
        MonitorResultActivity activity = open(MonitorResultActivity.class, extras(MonitorResultActivity.class,
                "videoNo", "V001", "videoName", "龙井桥上游", "startDate", "201905010800", "endDate", "201905010900"));
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.grid_view)).getRefreshableView();
        StubServer.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2019-05-01 08:45", date(grid, 0));
        assertEquals("2019-05-01 08:10", date(grid, 1));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertTrue(browse.getStringArrayListExtra("imgs").get(0).endsWith("/videoSnapshot/V001-S2.png"));

        MonitorResultActivity empty = open(MonitorResultActivity.class, extras(MonitorResultActivity.class,
                "videoNo", "V001", "videoName", "龙井桥上游", "startDate", "201801010800", "endDate", "201801010900"));
        StubServer.waitFor(WaterQualityTest::replied);
        assertEquals("该时段内暂无图片!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((PullToRefreshGridView) empty.findViewById(R.id.grid_view)).getRefreshableView()
                .getAdapter().getCount());
    }

    private static String date(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.date_text)).getText().toString();
    }

    /** Picks a time on the picker inside the layout: year, month, day, hour and minute wheels. */
    private static void pick(android.app.Activity activity, int layout, int... fields) {
        ((ViewGroup) activity.findViewById(layout)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < fields.length; i++) {
            NumberPicker wheel = wheels.get(i);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), fields[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
