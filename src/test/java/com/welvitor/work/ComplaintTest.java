package com.welvitor.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.ui.work.complaint.ComplaintDetailActivity;
import com.welvitor.ui.work.complaint.ComplaintListActivity;
import com.welvitor.ui.work.complaint.HandlerSelectedActivity;
import com.welvitor.ui.work.complaint.QuestionAddActivity;
import com.welvitor.ui.work.complaint.QuestionHandleActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Reporting a problem, the complaint list and detail, and handling a complaint. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class ComplaintTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void signIn() {
        WorkProbe.signIn("U001");
    }

    private static QuestionAddActivity locatedReport() throws Exception {
        WorkProbe.locate(30.256, 120.126);
        QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(add, R.id.location_text).equals("龙井路桥"));
        return add;
    }

    @Test
    public void problemReportedWithTwoPhotosIsListedAndItsDetailShowsBoth() throws Exception {
        QuestionAddActivity add = locatedReport();
        ((EditText) add.findViewById(R.id.river_name_edit)).setText("清水河");
        ((EditText) add.findViewById(R.id.detail_edit)).setText("桥下堆着建筑垃圾");
        WorkProbe.pickPhotos(add, 2);
        // two photos and the add tile
        assertEquals(3, ((GridView) add.findViewById(R.id.grid_view)).getAdapter().getCount());
        add.findViewById(R.id.commit_button).performClick();
        StubServer.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        ComplaintListActivity list = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
        ListView rows = WorkProbe.rows(list);
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.content_text).contains("桥下堆着建筑垃圾"));
        int index = WorkProbe.column(rows, R.id.content_text).indexOf("桥下堆着建筑垃圾");
        assertEquals("待处理", WorkProbe.column(rows, R.id.status_text).get(index));
        assertEquals("待处理人：张三", WorkProbe.column(rows, R.id.handler_text).get(index));
        WorkProbe.clickRow(rows, index);

        Intent open = WorkProbe.next(list, ComplaintDetailActivity.class);
        ComplaintDetailActivity detail = Robolectric.buildActivity(ComplaintDetailActivity.class, open).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(detail, R.id.desc_text).equals("桥下堆着建筑垃圾"));
        assertEquals("清水河", WorkProbe.text(detail, R.id.name_text));
        assertEquals("清云河长", WorkProbe.text(detail, R.id.source_text));
        assertEquals(2, ((GridView) detail.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    @Test
    public void reportNeedsALocationARiverAndADescription() throws Exception {
        WorkProbe.enableLocation();
        QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        add.findViewById(R.id.commit_button).performClick();
        assertEquals("请重新获取位置信息！", WorkProbe.toast());

        WorkProbe.locate(30.256, 120.126);
        StubServer.waitFor(() -> WorkProbe.text(add, R.id.location_text).equals("龙井路桥"));
        add.findViewById(R.id.commit_button).performClick();
        assertEquals("请输入河流名称！", WorkProbe.toast());

        ((EditText) add.findViewById(R.id.river_name_edit)).setText("清水河");
        add.findViewById(R.id.commit_button).performClick();
        assertEquals("情况描述不能为空！", WorkProbe.toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aFixForWhichNoPlaceIsFoundLeavesTheReportWithoutAnAddress() throws Exception {
        WorkProbe.locate(PlaceGeocoder.SEA_LAT, 122.5);
        QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        // the map's fix has come when the screen holds it, and its place is then being looked up
        StubServer.waitFor(() -> (double) ReflectionHelpers.getField(add, "currentLat") == PlaceGeocoder.SEA_LAT);
        for (Thread lookUp : Thread.getAllStackTraces().keySet()) {
            if (lookUp.getName().equals("GeocodeSearch")) {
                lookUp.join();
            }
        }
        StubServer.waitFor(() -> true);
        add.findViewById(R.id.commit_button).performClick();
        assertEquals("请重新获取位置信息！", WorkProbe.toast());
    }

    @Test
    public void theHandlerPickerOffersAColleagueOfTheOffice() throws Exception {
        QuestionAddActivity add = locatedReport();
        add.findViewById(R.id.handler_text).performClick();
        Intent pickIntent = WorkProbe.next(add, HandlerSelectedActivity.class);
        HandlerSelectedActivity pick = Robolectric.buildActivity(HandlerSelectedActivity.class, pickIntent).setup().get();
        ExpandableListView people = pick.findViewById(R.id.list_view);
        // 城区河长办 has no child offices: one group, 张三 himself and 周敏
        StubServer.waitFor(() -> people.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, people.getExpandableListAdapter().getChildrenCount(0));
        people.expandGroup(0);
        people.performItemClick(null, people.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("周敏", WorkProbe.text(add, R.id.handler_text));
    }

    @Test
    public void finishingAComplaintMovesItToHandled() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ComplaintDetailActivity.class)
                .putExtra("complaintEventId", "C001");
        ComplaintDetailActivity detail = Robolectric.buildActivity(ComplaintDetailActivity.class, open).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(detail, R.id.status_text).equals("待处理"));
        assertEquals("大众河长", WorkProbe.text(detail, R.id.source_text));
        detail.findViewById(R.id.handle_text).performClick();

        Intent handleIntent = WorkProbe.next(detail, QuestionHandleActivity.class);
        QuestionHandleActivity handle = Robolectric.buildActivity(QuestionHandleActivity.class, handleIntent).setup().get();
        handle.findViewById(R.id.commit_text).performClick();
        assertEquals("处理意见不能为空！", WorkProbe.toast());

        ((EditText) handle.findViewById(R.id.edit)).setText("塑料袋已打捞干净");
        handle.findViewById(R.id.finish_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        StubServer.waitFor(handle::isFinishing);

        shadowOf(detail).receiveResult(handleIntent, shadowOf(handle).getResultCode(), shadowOf(handle).getResultIntent());
        StubServer.waitFor(() -> WorkProbe.text(detail, R.id.status_text).equals("已处理"));
        assertEquals("处理人：", WorkProbe.text(detail, R.id.handler_type_text));
        assertEquals("张三", WorkProbe.text(detail, R.id.handler_text));
        assertEquals(View.GONE, detail.findViewById(R.id.handle_text).getVisibility());
        ListView records = detail.findViewById(R.id.list_view);
        assertEquals(2, records.getAdapter().getCount());
        assertEquals("塑料袋已打捞干净", WorkProbe.column(records, R.id.desc_text).get(0));
    }
}
