package com.welvitor.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.news.Session;
import com.welvitor.ui.work.record.WorkRecordActivity;
import com.welvitor.ui.work.record.WorkRecordListActivity;
import com.welvitor.ui.work.record.entity.WorkRecordEntity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Session.zhangsan();
    }

    /** The gallery's answer with count pictures, as the picker gives it. */
    static Intent picked(int count) throws Exception {
        Intent data = new Intent();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("river", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (data.getClipData() == null) {
                data.setClipData(new ClipData("photos", new String[]{"image/png"}, item));
            } else {
                data.getClipData().addItem(item);
            }
        }
        return data;
    }

    static WorkRecordActivity openForm() throws Exception {
        WorkRecordActivity form = Robolectric.buildActivity(WorkRecordActivity.class).setup().get();
        LinearLayout labels = form.findViewById(R.id.label_layout);
        StubServer.waitFor(() -> labels.getChildCount() == 1);
        return form;
    }

    @Test
    public void aLogWithTwoPhotosIsListedFirstAndACommentOnItShows() throws Exception {
        WorkRecordActivity form = openForm();
        ((EditText) form.findViewById(R.id.edit)).setText("巡查清水河龙井段，清理漂浮物");
        form.onActivityResult(1066, Activity.RESULT_OK, picked(2));
        form.findViewById(R.id.commit_button).performClick();
        StubServer.waitFor(form::isFinishing);
        assertEquals("提交记录成功！", ShadowToast.getTextOfLatestToast());

        Activity logs = Robolectric.buildActivity(WorkRecordListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) logs.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 2);
        WorkRecordEntity first = (WorkRecordEntity) list.getAdapter().getItem(0);
        assertEquals("巡查清水河龙井段，清理漂浮物", first.getWorkContent().split("\\|\\|")[0]);
        assertEquals("清水河", first.getRiverName());
        assertEquals(2, first.getImageArray().size());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三的工作记录", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        row.findViewById(R.id.comment_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("辛苦了");
        dialog.findViewById(R.id.send_text).performClick();
        StubServer.waitFor(() -> ((WorkRecordEntity) list.getAdapter().getItem(0)).getCommentArray().size() == 1);
        row = list.getAdapter().getView(0, null, list);
        ListView comments = row.findViewById(R.id.comment_list_view);
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("张三：辛苦了", ((TextView) comment.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void aLogNeedsTextAndItsSectionAndTakesAtMostSixPhotos() throws Exception {
        WorkRecordActivity form = openForm();
        form.findViewById(R.id.commit_button).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());

        // a section typed by hand ("其他") must be typed
        ((EditText) form.findViewById(R.id.edit)).setText("巡查");
        Session.pick(((LinearLayout) form.findViewById(R.id.river_layout)).getChildAt(0), 0, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.other_edit).getVisibility());
        form.findViewById(R.id.commit_button).performClick();
        assertEquals("堤段内容不能为空！", ShadowToast.getTextOfLatestToast());

        GridView grid = form.findViewById(R.id.grid_view);
        form.onActivityResult(1066, Activity.RESULT_OK, picked(5));
        // five photos and the add tile
        assertEquals(6, grid.getAdapter().getCount());
        form.onActivityResult(1066, Activity.RESULT_OK, picked(1));
        // six photos: no add tile is left
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(5) != null);
    }
}
