package com.welvitor.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.work.complaint.ComplaintListActivity;
import com.welvitor.ui.work.complaint.EventListActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Work tab: the user's modules with their counts, the weather, and opening a module. */
@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static String cell(GridView grid, int position, int textId) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((android.widget.TextView) cell.findViewById(textId)).getText().toString();
    }

    @Test
    public void modulesShowCountsAndWeatherAndOpenTheirScreens() throws Exception {
        GlobalField gf = WorkProbe.signIn("U001");
        Activity host = MainScreen.open("APP_MAIN_002");
        GridView common = host.findViewById(R.id.grid_view1);
        // 2 complaints and 1 event wait for 张三
        StubServer.waitFor(() -> common.getAdapter().getCount() == 4 && cell(common, 0, R.id.count_text).equals("2"));
        assertEquals(Arrays.asList("投诉处理", "河道督查", "问题上报", "考勤打卡"), Arrays.asList(
                cell(common, 0, R.id.name_text), cell(common, 1, R.id.name_text),
                cell(common, 2, R.id.name_text), cell(common, 3, R.id.name_text)));
        assertEquals("1", cell(common, 1, R.id.count_text));
        assertEquals(View.GONE, common.getAdapter().getView(2, null, common).findViewById(R.id.count_text).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.manage_layout).getVisibility());

        StubServer.waitFor(() -> WorkProbe.text(host, R.id.temp_text).equals("24"));
        assertEquals("18/27°C", WorkProbe.text(host, R.id.temp_range_text));
        assertEquals("良", WorkProbe.text(host, R.id.air_quality_text));

        StubServer.waitFor(() -> gf.getAuthData() != null);
        common.performItemClick(null, 0, 0);
        WorkProbe.next(host, ComplaintListActivity.class);
        common.performItemClick(null, 1, 1);
        Intent events = WorkProbe.next(host, EventListActivity.class);
        assertTrue(events.getStringExtra("authData").contains("REVIEW_EVENT"));
    }
}
