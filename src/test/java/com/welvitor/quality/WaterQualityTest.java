package com.welvitor.quality;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.home.quality.ReasonAnalysisActivity;
import com.welvitor.ui.home.quality.RiverAlarmHistoryActivity;
import com.welvitor.ui.home.quality.WaterQualityActivity;
import com.welvitor.ui.home.quality.WaterQualityDetailActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Water quality from the Home grid (APP_MODULE_001): the river's monitors, one monitor's sensors
 * and charts, its alarm history and the cause and treatment of an alarm. Seeded monitors: M001
 * (清水河) always has ammonia over 1.5, M003 (白马河) never passes a limit.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterQualityTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void signIn() {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("zhangsan");
        gf.setRiverId("R001");
        gf.setRiverName("清水河");
    }

    static <T> T open(Class<? extends android.app.Activity> cls, Intent intent) {
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
        return activity;
    }

    static Intent extras(Class<?> cls, String... pairs) {
        Intent intent = new Intent(MainApplication.getInstance(), cls);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<ImageView> markers(MapView map) {
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) map.getChildAt(i));
            }
        }
        return markers;
    }

    @Test
    public void readingOverItsThresholdShowsAsAnAlarmOfTheMonitor() throws Exception {
        WaterQualityActivity activity = open(WaterQualityActivity.class, new Intent());
        MapView map = activity.findViewById(R.id.map_view);
        StubServer.waitFor(() -> markers(map).size() == 2);
        markers(map).get(0).performClick();
        View listLayout = activity.findViewById(R.id.list_layout);
        StubServer.waitFor(() -> listLayout.getVisibility() == View.VISIBLE);

        assertEquals("清水河", text(activity, R.id.river_text));
        assertEquals("龙井桥断面（西湖区龙井路）", text(activity, R.id.station_text));
        assertEquals("劣Ⅴ类", text(activity, R.id.level_text));
        ListAdapter alarms = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        assertEquals(1, alarms.getCount());
        View row = alarms.getView(0, null, null);
        assertEquals("氨氮超标", ((TextView) row.findViewById(R.id.type_text)).getText().toString());

        activity.findViewById(R.id.level_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaterQualityDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M001", next.getStringExtra("monitorId"));
        activity.findViewById(R.id.history_layout).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RiverAlarmHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("M001", next.getStringExtra("id"));
        assertEquals("清水河", next.getStringExtra("riverName"));
    }

    @Test
    public void detailFlagsTheSensorOverItsLimitAndChartsThePickedSensor() throws Exception {
        WaterQualityDetailActivity activity = open(WaterQualityDetailActivity.class,
                extras(WaterQualityDetailActivity.class, "monitorId", "M001", "monitorName", "龙井桥断面"));
        GridView grid = activity.findViewById(R.id.grid_view);
        WebView web = activity.findViewById(R.id.web_view);
        // the chart page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        java.lang.reflect.Field dayArray = WaterQualityDetailActivity.class.getDeclaredField("dayArray");
        dayArray.setAccessible(true);
        // the sensor list, then the latest reading, the hourly series (charted, retried every
        // 100 ms while the page was loading) and the daily one
        StubServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(activity, R.id.time_text).length() > 0 && dayArray.get(activity) != null
                    && String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:");
        });
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("溶解氧"));
        // DO, cod, nh3, ph, tp, waterTemperature
        assertEquals(6, grid.getAdapter().getCount());
        View nh3 = grid.getAdapter().getView(2, null, grid);
        assertEquals("氨氮", ((TextView) nh3.findViewById(R.id.name_text)).getText().toString());
        assertEquals(View.VISIBLE, nh3.findViewById(R.id.icon).getVisibility());
        View ph = grid.getAdapter().getView(3, null, grid);
        assertEquals(View.INVISIBLE, ph.findViewById(R.id.icon).getVisibility());

        ViewGroup buttons = activity.findViewById(R.id.button_group_layout);
        buttons.getChildAt(2).findViewById(R.id.item_text).performClick();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:initChart(") && url.contains("氨氮") && url.contains("预测值"));
        // 24 hourly readings and the prediction, with the 1.5 limit line beside them
        assertEquals(25, url.split("\\\\\"1.5\\\\\"").length - 1);

        grid.performItemClick(nh3, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReasonAnalysisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nh3", next.getStringExtra("type"));
        grid.performItemClick(ph, 3, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.day_layout).performClick();
        url = shadowOf(web).getLastLoadedUrl();
        // 7 daily means and the prediction
        assertEquals(8, url.split("\\\\\"1.5\\\\\"").length - 1);
    }

    @Test
    public void historyListsTheMonitorsAlarmsAndNoneForACleanMonitor() throws Exception {
        RiverAlarmHistoryActivity activity = open(RiverAlarmHistoryActivity.class,
                extras(RiverAlarmHistoryActivity.class, "id", "M001", "monitorName", "龙井桥断面", "riverName", "清水河"));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("氨氮超标", ((TextView) row.findViewById(R.id.type_text)).getText().toString());
        // still past its limit: no clear time yet
        assertEquals("", ((TextView) row.findViewById(R.id.end_time_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("nh3", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));

        RiverAlarmHistoryActivity clean = open(RiverAlarmHistoryActivity.class,
                extras(RiverAlarmHistoryActivity.class, "id", "M003", "monitorName", "灵隐断面", "riverName", "白马河"));
        StubServer.waitFor(WaterQualityTest::replied);
        ListView cleanList = ((PullToRefreshListView) clean.findViewById(R.id.list_view)).getRefreshableView();
        assertEquals(0, cleanList.getAdapter().getCount());
    }

    @Test
    public void reasonAnalysisShowsCauseAndBothTreatmentStages() throws Exception {
        ReasonAnalysisActivity activity = open(ReasonAnalysisActivity.class,
                extras(ReasonAnalysisActivity.class, "type", "nh3"));
        StubServer.waitFor(() -> text(activity, R.id.reason_text).length() > 0);
        assertTrue(text(activity, R.id.reason_text).contains("生活污水"));
        assertTrue(text(activity, R.id.content_text1).contains("排查"));
        LinearLayout tabs = activity.findViewById(R.id.button_layout);
        clickText(tabs, "中长期治理方案");
        assertEquals("推进农村生活污水处理设施建设。", text(activity, R.id.content_text1));

        // a code without a treatment leaves the page empty
        ReasonAnalysisActivity unknown = open(ReasonAnalysisActivity.class,
                extras(ReasonAnalysisActivity.class, "type", "td"));
        StubServer.waitFor(WaterQualityTest::replied);
        assertEquals("", text(unknown, R.id.reason_text));
    }

    /** The latest screen's request has been answered: its loading dialog is gone. */
    static boolean replied() {
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        return loading == null || !loading.isShowing();
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
