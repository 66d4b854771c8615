package com.welvitor.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.news.Session;
import com.welvitor.ui.work.report.maintenance.WorkDailyReportActivity;
import com.welvitor.ui.work.report.maintenance.WorkDailyReportDetailActivity;
import com.welvitor.ui.work.report.maintenance.WorkDailyReportListActivity;
import com.welvitor.ui.work.report.maintenance.WorkDailyReportSelectActivity;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyDayEntity;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyEntity;
import com.welvitor.ui.work.report.patrol.RiverDailyReportActivity;
import com.welvitor.ui.work.report.patrol.RiverDailyReportDetailActivity;
import com.welvitor.ui.work.report.patrol.RiverDailyReportListActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Session.zhangsan();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRiverChiefLogWithAPhotoIsListedAndShown() throws Exception {
        RiverDailyReportActivity form = Robolectric.buildActivity(RiverDailyReportActivity.class).setup().get();
        LinearLayout rivers = form.findViewById(R.id.river_layout);
        StubServer.waitFor(() -> rivers.getChildCount() == 1);
        type(form, R.id.edit1, "岸边堆放建筑垃圾一处");
        form.onActivityResult(1066, Activity.RESULT_OK, RecordTest.picked(1));
        form.findViewById(R.id.commit_text).performClick();
        StubServer.waitFor(form::isFinishing);

        Activity logs = Robolectric.buildActivity(RiverDailyReportListActivity.class).setup().get();
        ListView list = logs.findViewById(R.id.list_view);
        // the seeded log of yesterday is listed too when yesterday is in this month
        StubServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1
                && list.getVisibility() == View.VISIBLE);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(logs).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(RiverDailyReportDetailActivity.class, open).setup().get();
        assertEquals("岸边堆放建筑垃圾一处", text(detail, R.id.violation_text));
        assertEquals("清水河", text(detail, R.id.river_name_text));
        assertEquals("清水河-龙井段", text(detail, R.id.start_path_text));
        assertEquals(View.GONE, detail.findViewById(R.id.facilities_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image_layout).getVisibility());
    }

    @Test
    public void aRouteStartTypedByHandMustBeTyped() throws Exception {
        RiverDailyReportActivity form = Robolectric.buildActivity(RiverDailyReportActivity.class).setup().get();
        LinearLayout start = form.findViewById(R.id.start_path_layout);
        StubServer.waitFor(() -> start.getChildCount() == 1);
        // 清水河's sections are 龙井段, 茅家埠段, 入江段 and then 其他
        Session.pick(start.getChildAt(0), 0, 3);
        form.findViewById(R.id.commit_text).performClick();
        assertEquals("路线起始位置不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aMaintenanceReportWithItsWorkItemsIsListedUnderToday() throws Exception {
        WorkDailyReportActivity form = Robolectric.buildActivity(WorkDailyReportActivity.class).setup().get();
        LinearLayout rivers = form.findViewById(R.id.river_layout);
        StubServer.waitFor(() -> rivers.getChildCount() == 1);

        form.findViewById(R.id.select_text).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity items = Robolectric.buildActivity(WorkDailyReportSelectActivity.class, pick).setup().get();
        ListView list = items.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.value_edit)).setText("0.8");
        items.onOptionsItemSelected(new RoboMenuItem(R.id.confirm));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        assertEquals("清理垃圾:0.8吨", text(form, R.id.label_text));

        type(form, R.id.area_edit, "龙井段");
        type(form, R.id.count_edit, "3");
        type(form, R.id.device_edit, "保洁船1艘");
        type(form, R.id.work_done_edit, "完成");
        type(form, R.id.current_edit, "河面整洁");
        form.findViewById(R.id.commit_text).performClick();
        StubServer.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        Activity reports = Robolectric.buildActivity(WorkDailyReportListActivity.class).setup().get();
        ListView days = ((PullToRefreshListView) reports.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> days.getAdapter().getCount() == 3);
        WorkDailyDayEntity today = (WorkDailyDayEntity) days.getAdapter().getItem(0);
        assertEquals("龙井段", today.getWorkDailyArray().get(0).getMaintainAddress());

        Intent open = new Intent().putExtra("data", (java.io.Serializable) today.getWorkDailyArray().get(0));
        Activity detail = Robolectric.buildActivity(WorkDailyReportDetailActivity.class, open).setup().get();
        assertEquals("清理垃圾:0.8吨", text(detail, R.id.label_text));
        assertEquals("3人", text(detail, R.id.count_text));
    }

    @Test
    public void aMaintenanceReportNeedsItsFields() throws Exception {
        WorkDailyReportActivity form = Robolectric.buildActivity(WorkDailyReportActivity.class).setup().get();
        LinearLayout rivers = form.findViewById(R.id.river_layout);
        StubServer.waitFor(() -> rivers.getChildCount() == 1);
        form.findViewById(R.id.commit_text).performClick();
        assertEquals("养护地段不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.area_edit, "龙井段");
        type(form, R.id.count_edit, "3");
        form.findViewById(R.id.commit_text).performClick();
        // neither a work item nor a text was given
        assertEquals("养护工作内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** The org names of the listed reports, day by day. */
    private static List<String> orgs(ListView days) {
        List<String> names = new ArrayList<>();
        for (int d = 0; d < days.getAdapter().getCount(); d++) {
            for (WorkDailyEntity report : ((WorkDailyDayEntity) days.getAdapter().getItem(d)).getWorkDailyArray()) {
                names.add(report.getOrgName());
            }
        }
        return names;
    }

    /** Taps the org name of the first listed report of org. */
    private static void tapOrg(ListView days, String org) {
        for (int d = 0; d < days.getAdapter().getCount(); d++) {
            List<WorkDailyEntity> reports = ((WorkDailyDayEntity) days.getAdapter().getItem(d)).getWorkDailyArray();
            for (int i = 0; i < reports.size(); i++) {
                if (reports.get(i).getOrgName().equals(org)) {
                    ListView items = days.getAdapter().getView(d, null, days).findViewById(R.id.list_view);
                    items.getAdapter().getView(i, null, items).findViewById(R.id.org_text).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no report of " + org);
    }

    @Test
    public void theRiverChiefNarrowsTheMaintenanceReportsToTheTappedOrg() throws Exception {
        GlobalField gf = Session.zhangsan();
        Activity host = MainScreen.open("APP_MAIN_002");
        GridView manage = host.findViewById(R.id.grid_view2);
        StubServer.waitFor(() -> manage.getAdapter().getCount() > 0 && gf.getAuthData() != null);
        int tile = 0;
        while (!((TextView) manage.getAdapter().getView(tile, null, manage).findViewById(R.id.name_text))
                .getText().toString().equals("维护日报")) {
            tile++;
        }
        manage.performItemClick(null, tile, tile);
        Activity reports = Robolectric.buildActivity(WorkDailyReportListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView days = ((PullToRefreshListView) reports.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> orgs(days).contains("河道巡查队") && orgs(days).contains("城区河长办"));

        tapOrg(days, "河道巡查队");
        StubServer.waitFor(() -> !orgs(days).contains("城区河长办"));
        assertTrue(orgs(days).contains("河道巡查队"));
    }
}
