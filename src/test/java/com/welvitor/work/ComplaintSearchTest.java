package com.welvitor.work;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.ComplaintSearchActivity;
import com.welvitor.ui.work.complaint.PatrolQuestionListActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The complaint search (river name and date range) and a patrol's problems. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintSearchTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Before
    public void signIn() {
        WorkProbe.signIn("U001");
    }

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime());
    }

    private static DateUI picker(ComplaintSearchActivity search, int layoutId) {
        return (DateUI) ((ViewGroup) search.findViewById(layoutId)).getChildAt(0);
    }

    @Test
    public void searchFiltersByRiverNameAndDateRange() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ComplaintSearchActivity.class)
                .putExtra("isComplaint", true);
        ComplaintSearchActivity search = Robolectric.buildActivity(ComplaintSearchActivity.class, open).setup().get();
        ListView rows = WorkProbe.rows(search);
        // the last month: newest first; the complaint of 45 days ago is outside
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.content_text).size() == 3);
        assertEquals(Arrays.asList("清水河", "运河支流", "清水河"), WorkProbe.column(rows, R.id.name_text));

        ((EditText) search.findViewById(R.id.edit)).setText("运河");
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.name_text).equals(Arrays.asList("运河支流")));

        ((EditText) search.findViewById(R.id.edit)).setText("清水");
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.name_text).equals(Arrays.asList("清水河", "清水河")));
        picker(search, R.id.start_layout).setTrueValue(daysAgo(60), true);
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.name_text).size() == 3);
        picker(search, R.id.end_layout).setTrueValue(daysAgo(20), true);
        StubServer.waitFor(() -> WorkProbe.column(rows, R.id.content_text)
                .equals(Arrays.asList("茅家埠附近护岸塌了一段")));

        // a start after the end is refused and the picker goes back
        DateUI start = picker(search, R.id.start_layout);
        String shown = start.getText().toString();
        start.setTrueValue(daysAgo(0), true);
        assertEquals("开始时间不能大于结束时间", WorkProbe.toast());
        assertEquals(shown, start.getText().toString());
    }

    @Test
    public void patrolProblemsAreListedWithTheirCount() throws Exception {
        // the problem was sent with a photo
        String photo = StubServer.upload("P001", "picture bytes".getBytes("UTF-8"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatrolQuestionListActivity.class)
                .putExtra("id", "T0001");
        PatrolQuestionListActivity list = Robolectric.buildActivity(PatrolQuestionListActivity.class, open).setup().get();
        StubServer.waitFor(() -> WorkProbe.text(list, R.id.river_name_text).equals("白马河（1个问题）"));
        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(1, rows.getAdapter().getCount());
        // the photo shows in its row and opens in the browser
        GridView grid = rows.getAdapter().getView(0, null, rows).findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent browse = WorkProbe.next(list, ImageBrowseActivity.class);
        assertEquals(Arrays.asList(photo), browse.getStringArrayListExtra("imgs"));
    }
}
