package com.welvitor.reports;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.news.Session;
import com.welvitor.ui.work.report.supervise.DailyPaperActivity;
import com.welvitor.ui.work.report.supervise.SuperviseActivity;
import com.welvitor.ui.work.report.supervise.WeeklyPaperActivity;
import com.welvitor.ui.work.report.supervise.entity.DailyKpiEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDailyPaperCountsTheStationsOverTheLimitsInTheStoredReadings() throws Exception {
        Session.zhangsan();
        Activity menu = Robolectric.buildActivity(SuperviseActivity.class).setup().get();
        menu.findViewById(R.id.daily_layout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Activity paper = Robolectric.buildActivity(DailyPaperActivity.class, intent).setup().get();
        GridView grid = paper.findViewById(R.id.kpi_grid);
        StubServer.waitFor(() -> text(paper, R.id.name_text).equals("清水河河道日报") && grid.getAdapter().getCount() > 0);

        // yesterday's hourly readings of the river's two stations, as the quality screens get them
        String day = DateUtil.getInstance().getYesterday(DateUtil.getInstance().getToday("yyyy-MM-dd"), "yyyy-MM-dd");
        Set<String> over = new HashSet<>();
        Set<String> nh3Over = new HashSet<>();
        for (String monitor : new String[]{"M001", "M002"}) {
            JSONArray rows = StubServer.post("riverWaterQualityHourDetail", new JSONObject().put("monitorId", monitor)
                    .put("startTime", day + " 00:00:00").put("endTime", day + " 23:59:59")).getJSONArray("datas");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // the alarm limits of the seeded sensors
                if (row.optDouble("nh3", 0) > 1.5) {
                    nh3Over.add(monitor);
                }
                if (row.optDouble("nh3", 0) > 1.5 || row.optDouble("DO", 9) < 3 || row.optDouble("cod", 0) > 30
                        || row.optDouble("tp", 0) > 0.3 || row.optDouble("ph", 7) < 6 || row.optDouble("ph", 7) > 9) {
                    over.add(monitor);
                }
            }
        }
        assertEquals(over.size() + "处", text(paper, R.id.alarm_text));
        assertEquals("监测站2个", text(paper, R.id.station_text));
        DailyKpiEntity nh3 = (DailyKpiEntity) grid.getAdapter().getItem(0);
        assertEquals("氨氮", nh3.getKpiName());
        assertEquals(nh3Over.size(), nh3.getOverCount());
    }

    @Test
    public void theWeeklyPaperCoversTheSevenDaysBeforeToday() throws Exception {
        Session.zhangsan();
        Activity paper = Robolectric.buildActivity(WeeklyPaperActivity.class).setup().get();
        StubServer.waitFor(() -> !text(paper, R.id.intro_text).isEmpty() && !text(paper, R.id.weather_text7).isEmpty());
        String end = DateUtil.getInstance().getYesterday(DateUtil.getInstance().getToday("yyyyMMdd"), "yyyyMMdd");
        String start = DateUtil.getInstance().convertDate(end, "yyyyMMdd", java.util.Calendar.DAY_OF_MONTH, -6);
        String intro = text(paper, R.id.intro_text);
        assertTrue(intro, intro.startsWith(DateUtil.getInstance().convertDay_Type(start, "yyyyMMdd", "yyyy年MM月dd日")
                + "至" + DateUtil.getInstance().convertDay_Type(end, "yyyyMMdd", "yyyy年MM月dd日") + "，清水河共有2个监测站"));
        // the weather of the last seven days, oldest first, ends with today
        assertEquals(DateUtil.getInstance().getToday("MM/dd"), text(paper, R.id.weather_date_text7));
    }
}
