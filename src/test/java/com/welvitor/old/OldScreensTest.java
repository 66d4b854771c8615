package com.welvitor.old;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.PlaceGeocoder;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.complaint.PatrolQuestionActivity;
import com.welvitor.ui.complaint.PatrolQuestionDetailActivity;
import com.welvitor.ui.govern.RiverGovernActivity;
import com.welvitor.ui.govern.RiverGovernDetailActivity;
import com.welvitor.ui.govern.RiverGovernDetailContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older-version screens that are built, each opened by intent with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private GlobalField gf;

    @Before
    public void signIn() {
        gf = ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField();
        gf.setUserId("U001");
        gf.setUserCode("zhangsan");
        gf.setUserName("张三");
        gf.setRiverId("R001");
        gf.setRiverName("清水河");
        gf.setCityCode("330100");
    }

    @Test
    public void governanceListShowsTheCityProjectsAndFiltersFinished() throws Exception {
        Activity activity = Robolectric.buildActivity(RiverGovernActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        StubServer.waitFor(() -> list.getAdapter().getCount() == 2);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.group_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("清水河", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void governanceDetailShowsTheStagesDone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiverGovernDetailActivity.class)
                .putExtra("id", "G002").putExtra("riverName", "白马河")
                .putExtra("start", "2019-01-15 00:00:00").putExtra("end", "2019-10-31 00:00:00")
                .putExtra("complete", 50.0);
        Activity activity = Robolectric.buildActivity(RiverGovernDetailActivity.class, intent).setup().get();
        final TextView schedule = activity.findViewById(R.id.schedule_text);
        StubServer.waitFor(() -> "2/4".equals(schedule.getText().toString()));
        assertEquals("完成第2步", ((TextView) activity.findViewById(R.id.position_text)).getText().toString());
        assertEquals("2019/01/15 - 2019/10/31", ((TextView) activity.findViewById(R.id.time_text)).getText().toString());
        assertEquals(4, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void governanceStageShowsItsContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiverGovernDetailContentActivity.class)
                .putExtra("name", "河道清淤").putExtra("content", "清除河底淤泥");
        Activity activity = Robolectric.buildActivity(RiverGovernDetailContentActivity.class, intent).setup().get();
        assertEquals("河道清淤", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        assertEquals("清除河底淤泥", ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void patrolQuestionIsSubmittedOnTheTrajectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent intent = new Intent(app, PatrolQuestionActivity.class).putExtra("id", "T900");
        final PatrolQuestionActivity activity = Robolectric.buildActivity(PatrolQuestionActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.256);
        fix.setLongitude(120.126);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        final TextView location = activity.findViewById(R.id.location_text);
        StubServer.waitFor(() -> "龙井路桥".equals(location.getText().toString()));
        ((EditText) activity.findViewById(R.id.detail_edit)).setText("河面有漂浮物");
        activity.findViewById(R.id.commit_button).performClick();
        StubServer.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        JSONArray datas = StubServer.post("riverComplaintInfo", new JSONObject().put("trajectoryId", "T900")).getJSONArray("datas");
        assertEquals(1, datas.length());
        JSONObject question = datas.getJSONObject(0);
        assertEquals("气味:无;颜色:无;垃圾:无;污水:无", question.getString("content"));
        assertEquals("龙井路桥", question.getString("addr"));

    }

    @Test
    public void patrolQuestionDetailShowsTheQuestion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatrolQuestionDetailActivity.class)
                .putExtra("complaintEventId", "C001");
        Activity detail = Robolectric.buildActivity(PatrolQuestionDetailActivity.class, intent).setup().get();
        final TextView name = detail.findViewById(R.id.name_text);
        StubServer.waitFor(() -> "清水河".equals(name.getText().toString()));
        assertEquals("河面漂着很多塑料袋，气味难闻", ((TextView) detail.findViewById(R.id.desc_text)).getText().toString());
        assertEquals("待处理", ((TextView) detail.findViewById(R.id.status_text)).getText().toString());
    }
}
