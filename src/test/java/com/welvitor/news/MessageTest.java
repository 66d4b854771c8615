package com.welvitor.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.news.InspectorMessageActivity;
import com.welvitor.ui.news.InspectorMessageCreateActivity;
import com.welvitor.ui.news.InspectorMessageDetailActivity;
import com.welvitor.ui.news.InspectorMessagePeopleSelectActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void aMessageSentToAPersonIsUnreadInTheirListUntilOpened() throws Exception {
        Session.zhangsan();
        Activity create = Robolectric.buildActivity(InspectorMessageCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit)).setText("清水河龙井段有漂浮物，请尽快清理");

        // pick 李四 from the org tree
        create.findViewById(R.id.add_text).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity people = Robolectric.buildActivity(InspectorMessagePeopleSelectActivity.class, pick).setup().get();
        ExpandableListView tree = people.findViewById(R.id.list_view);
        StubServer.waitFor(() -> tree.getExpandableListAdapter() != null
                && tree.getExpandableListAdapter().getGroupCount() == 2);
        View lisi = tree.getExpandableListAdapter().getChildView(1, 0, true, null, tree);
        assertEquals("李四", ((TextView) lisi.findViewById(R.id.name_text)).getText().toString());
        lisi.performClick();
        people.findViewById(R.id.commit_text).performClick();
        assertTrue(people.isFinishing());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        assertEquals("李四", ((TextView) create.findViewById(R.id.add_text)).getText().toString());

        create.onOptionsItemSelected(new RoboMenuItem(R.id.message_release));
        StubServer.waitFor(create::isFinishing);
        assertEquals("新增消息成功！", ShadowToast.getTextOfLatestToast());

        // 李四 finds it unread, opens it, and then finds it read
        Session.lisi();
        ActivityController<InspectorMessageActivity> controller =
                Robolectric.buildActivity(InspectorMessageActivity.class).setup();
        Activity inbox = controller.get();
        ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("未读", readState(list));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(InspectorMessageDetailActivity.class, open).setup().get();
        assertEquals("清水河龙井段有漂浮物，请尽快清理",
                ((TextView) detail.findViewById(R.id.content_text)).getText().toString());
        // the loading dialog closes when markMessage has answered
        Dialog loading = ShadowDialog.getLatestDialog();
        StubServer.waitFor(() -> !loading.isShowing());

        controller.pause().resume();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 1 && "已读".equals(readState(list)));
    }

    private static String readState(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.read_text)).getText().toString();
    }

    @Test
    public void aMessageNeedsTextAndARecipient() {
        Session.zhangsan();
        Activity create = Robolectric.buildActivity(InspectorMessageCreateActivity.class).setup().get();
        assertFalse(create.onOptionsItemSelected(new RoboMenuItem(R.id.message_release)));
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.edit)).setText("请巡查");
        assertFalse(create.onOptionsItemSelected(new RoboMenuItem(R.id.message_release)));
        assertEquals("接收人员不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void choosingNobodyKeepsThePickerOpen() throws Exception {
        Session.zhangsan();
        Activity people = Robolectric.buildActivity(InspectorMessagePeopleSelectActivity.class).setup().get();
        ExpandableListView tree = people.findViewById(R.id.list_view);
        StubServer.waitFor(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
        people.findViewById(R.id.commit_text).performClick();
        assertEquals("未选择人员", ShadowToast.getTextOfLatestToast());
        assertFalse(people.isFinishing());
    }
}
