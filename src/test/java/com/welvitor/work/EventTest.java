package com.welvitor.work;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.ui.work.complaint.EventDetailActivity;
import com.welvitor.ui.work.complaint.EventListActivity;
import com.welvitor.ui.work.complaint.HandlerSelectedActivity;
import com.welvitor.ui.work.complaint.QuestionAddQHActivity;
import com.welvitor.ui.work.complaint.QuestionReviewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Supervision events: the list by status, review of a handled event, a new inspection message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class EventTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static final String RIGHTS = "[{\"permissionLimit\":\"ADD_EVENT\",\"limitLevel\":\"1\"},"
            + "{\"permissionLimit\":\"REVIEW_EVENT\",\"limitLevel\":\"1\"}]";

    private static EventListActivity openList(String authData) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class);
        if (authData != null) {
            open.putExtra("authData", authData);
        }
        return Robolectric.buildActivity(EventListActivity.class, open).setup().get();
    }

    @Test
    public void reviewerReturnsAHandledEventToItsHandler() throws Exception {
        WorkProbe.signIn("U001");
        EventListActivity list = openList(RIGHTS);
        ListView rows = WorkProbe.rows(list);
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.name_text).contains("清水河(龙井段)"));
        list.findViewById(R.id.layout3).performClick();
        assertEquals("[白马河(灵隐段)]", WorkProbe.column(rows, R.id.name_text).toString());
        WorkProbe.clickRow(rows, 0);

        Intent open = WorkProbe.next(list, EventDetailActivity.class);
        assertTrue(open.getBooleanExtra("canReview", false));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(detail, R.id.status_text).equals("已处理"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.review_text).getVisibility());
        detail.findViewById(R.id.review_text).performClick();

        Intent reviewIntent = WorkProbe.next(detail, QuestionReviewActivity.class);
        assertEquals("U002", reviewIntent.getStringExtra("appointUserId"));
        QuestionReviewActivity review = Robolectric.buildActivity(QuestionReviewActivity.class, reviewIntent).setup().get();
        assertEquals("水草已打捞", WorkProbe.text(review, R.id.desc_text));
        review.findViewById(R.id.back_image).performClick();
        review.findViewById(R.id.commit_button).performClick();
        assertEquals("处理意见不能为空！", WorkProbe.toast());
        ((EditText) review.findViewById(R.id.edit)).setText("还有一半没有打捞");
        review.findViewById(R.id.commit_button).performClick();
        StubServer.waitFor(review::isFinishing);

        shadowOf(detail).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        StubServer.waitFor(() -> WorkProbe.text(detail, R.id.status_text).equals("处理中"));
        assertEquals("李四", WorkProbe.text(detail, R.id.handler_text));
        // returned to someone else: no operations left for the reviewer
        assertEquals(View.GONE, detail.findViewById(R.id.opera_layout).getVisibility());
    }

    @Test
    public void inspectionMessageNeedsAHandlerAndReachesThePickedOne() throws Exception {
        WorkProbe.signIn("U001").setOrgId("O000");
        WorkProbe.locate(30.252, 120.122);
        QuestionAddQHActivity add = Robolectric.buildActivity(QuestionAddQHActivity.class).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(add, R.id.location_text).equals("龙井路桥")
                && ((android.view.ViewGroup) add.findViewById(R.id.river_layout)).getChildCount() > 0);
        ((EditText) add.findViewById(R.id.detail_edit)).setText("龙井段护栏被撞坏");
        add.findViewById(R.id.commit_button).performClick();
        assertEquals("处理人不能为空！", WorkProbe.toast());

        add.findViewById(R.id.handler_text).performClick();
        Intent pickIntent = WorkProbe.next(add, HandlerSelectedActivity.class);
        HandlerSelectedActivity pick = Robolectric.buildActivity(HandlerSelectedActivity.class, pickIntent).setup().get();
        ExpandableListView people = pick.findViewById(R.id.list_view);
        StubServer.waitFor(() -> people.getExpandableListAdapter().getGroupCount() == 2);
        people.expandGroup(0);
        people.expandGroup(1);
        // group 0 is 城区河长办, the signed-in user first
        people.performItemClick(null, people.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals("不能选择自己为处理人！", WorkProbe.toast());
        people.performItemClick(null, people.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text).performClick();
        assertTrue(pick.isFinishing());
        shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("李四", WorkProbe.text(add, R.id.handler_text));

        add.findViewById(R.id.commit_button).performClick();
        StubServer.waitFor(add::isFinishing);

        WorkProbe.signIn("U002");
        ListView rows = WorkProbe.rows(openList(null));
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.content_text).contains("龙井段护栏被撞坏"));
        int index = WorkProbe.column(rows, R.id.content_text).indexOf("龙井段护栏被撞坏");
        assertEquals("清水河(龙井段)", WorkProbe.column(rows, R.id.name_text).get(index));
        assertEquals("待处理人：李四", WorkProbe.column(rows, R.id.handler_text).get(index));
    }

    @Test
    public void aFixForWhichNoPlaceIsFoundFailsTheLocation() throws Exception {
        WorkProbe.signIn("U001");
        WorkProbe.locate(PlaceGeocoder.SEA_LAT, 122.5);
        QuestionAddQHActivity add = Robolectric.buildActivity(QuestionAddQHActivity.class).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(add, R.id.location_text).equals("定位失败，请手动点击按钮，重新定位"));
    }
}
