package com.welvitor.patrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.ui.work.patrol.PatrolRecordDetailActivity;
import com.welvitor.ui.work.patrol.PatrolRecordListActivity;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.ui.work.patrol.database.DbAdapter;
import com.welvitor.ui.work.patrol.dialog.RecordResultDialog;
import com.welvitor.ui.work.patrol.entity.RecordEntity;
import com.welvitor.ui.work.patrol.service.LocationService;
import com.welvitor.ui.work.patrol.util.Util;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a patrol from fed location fixes: chunks, the stored track, resuming, the buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class PatrolTrajectoryTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static final LatLng[] WAY = {new LatLng(30.2700, 120.1100), new LatLng(30.2700, 120.1102),
            new LatLng(30.2702, 120.1104), new LatLng(30.2703, 120.1107)};

    private static String km(double metres) {
        return new DecimalFormat("0.000").format(metres / 1000) + "km";
    }

    private static double length(LatLng... points) {
        double total = 0;
        for (int i = 1; i < points.length; i++) {
            total += AMapUtils.calculateLineDistance(points[i - 1], points[i]);
        }
        return total;
    }

    /**
     * Feeds a fix and waits until the patrol screen has taken it: the location service has sent it
     * on (after its address lookup) and the broadcast is handled. The map centres on a fix sooner.
     */
    private static void feed(LocationManager manager, LatLng point) throws Exception {
        int before = fixesSent();
        PatrolProbe.feed(manager, point.latitude, point.longitude);
        StubServer.waitFor(() -> fixesSent() > before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int fixesSent() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += PatrolTrajectoryActivity.RECEIVER_ACTION.equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static List<RecordEntity> stored() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        List<RecordEntity> rows = db.queryRecordAll();
        db.close();
        return rows;
    }

    private static int icon(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPatrolIsSentInChunksThenListedAndShownWithItsLengthAndTrack() throws Exception {
        PatrolProbe.signIn().setTrajectoryFrequency(3);
        LocationManager manager = PatrolProbe.locationOn();
        PatrolTrajectoryActivity patrol = Robolectric.buildActivity(PatrolTrajectoryActivity.class).setup().get();
        // Robolectric leaves the window's visibility GONE; a chronometer only ticks in a shown window
        patrol.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        patrol.findViewById(R.id.start_image).performClick();
        PatrolProbe.runStartedService(LocationService.class);

        feed(manager, WAY[0]);
        feed(manager, WAY[1]);
        // every 3 s the points so far go out as one chunk, kept in the store as sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StubServer.waitFor(() -> stored().size() == 1 && stored().get(0).isUpload());
        assertEquals(WAY[0].longitude + "," + WAY[0].latitude + ";" + WAY[1].longitude + ","
                + WAY[1].latitude + ";", stored().get(0).getLine());

        feed(manager, WAY[2]);
        feed(manager, WAY[3]);
        // a fix less than 2 m from the last point adds nothing
        feed(manager, new LatLng(WAY[3].latitude + 0.00001, WAY[3].longitude));
        String shown = km(length(WAY));
        assertEquals(shown, ((TextView) patrol.findViewById(R.id.length_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StubServer.waitFor(() -> stored().size() == 2 && stored().get(1).isUpload());

        // a long press ends it: the last chunk, with no point of its own, carries the whole length
        // and the store is emptied
        patrol.findViewById(R.id.start_image).performLongClick();
        Dialog finish = ShadowDialog.getLatestDialog();
        assertEquals(shown, ((TextView) finish.findViewById(R.id.length_text)).getText().toString());
        StubServer.waitFor(() -> stored().isEmpty());

        finish.findViewById(R.id.history_text).performClick();
        Intent listIntent = shadowOf(patrol).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(PatrolRecordListActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // the newest of 李四's patrols this month
        StubServer.waitFor(() -> rows.getAdapter().getCount() > 0);
        TextView rowLength = rows.getAdapter().getView(0, null, rows).findViewById(R.id.length_text);
        assertEquals(shown, rowLength.getText().toString());

        rows.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(PatrolRecordDetailActivity.class, detailIntent).setup().get();
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecordResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(shown, ((TextView) result.findViewById(R.id.length_text)).getText().toString());
        assertEquals("用户：李四", ((TextView) result.findViewById(R.id.user_text)).getText().toString());
        // the whole track (both chunks) is drawn from its start to its end
        List<Integer> icons = PatrolProbe.markerIcons(detail.findViewById(R.id.map_view));
        assertTrue(icons.contains(R.drawable.patrol_start_point));
        assertTrue(icons.contains(R.drawable.patrol_end_point));
    }

    @Test
    public void anUnfinishedPatrolResumesAndIsSentWhole() throws Exception {
        PatrolProbe.signIn().setTrajectoryFrequency(300);
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        db.createRecord("U002", "R002", "RESUME1", 1, "2024-05-01 08:00:00", "2024-05-01 08:01:00",
                "120.1,30.27;120.1002,30.27;", false, false, 19.3, "00:01:00");
        db.createRecord("U002", "R002", "RESUME1", 2, "2024-05-01 08:00:00", "2024-05-01 08:02:00",
                "120.1004,30.27;", false, false, 38.6, "00:02:00");
        db.close();
        LocationManager manager = PatrolProbe.locationOn();

        Bundle extras = new Bundle();
        extras.putString("recordId", "RESUME1");
        extras.putInt("sequence", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatrolTrajectoryActivity.class).putExtras(extras);
        PatrolTrajectoryActivity patrol = Robolectric.buildActivity(PatrolTrajectoryActivity.class, intent).setup().get();
        // it goes on at once, with the stored length and time
        assertEquals(R.drawable.patrol_pause_button, icon(patrol.findViewById(R.id.start_image)));
        assertEquals("0.039km", ((TextView) patrol.findViewById(R.id.length_text)).getText().toString());
        assertEquals("00:02:00", ((Chronometer) patrol.findViewById(R.id.timer)).getText().toString());
        MapView map = patrol.findViewById(R.id.map_view);
        assertTrue(PatrolProbe.markerIcons(map).contains(R.drawable.patrol_start_point));

        PatrolProbe.runStartedService(LocationService.class);
        LatLng a = new LatLng(30.2700, 120.1006), b = new LatLng(30.2700, 120.1008);
        feed(manager, a);
        feed(manager, b);
        patrol.findViewById(R.id.start_image).performLongClick();
        // the stored chunks were never sent, so after the last one the whole patrol goes out
        StubServer.waitFor(() -> "全部上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored().isEmpty());

        Bundle show = new Bundle();
        show.putString("id", "RESUME1");
        Activity detail = Robolectric.buildActivity(PatrolRecordDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatrolRecordDetailActivity.class).putExtras(show))
                .setup().get();
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RecordResultDialog);
        assertEquals(km(38.6 + length(a, b)),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.length_text)).getText().toString());
        assertEquals(2, PatrolProbe.markerIcons(detail.findViewById(R.id.map_view)).size());
    }

    @Test
    public void startPauseGoOnAndStopFollowTheButtonsUnlessLocked() throws Exception {
        PatrolProbe.signIn();
        PatrolTrajectoryActivity patrol = Robolectric.buildActivity(PatrolTrajectoryActivity.class).setup().get();
        patrol.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ImageView start = patrol.findViewById(R.id.start_image);
        ImageView lock = patrol.findViewById(R.id.lock_image);

        start.performClick();
        assertEquals(R.drawable.patrol_pause_button, icon(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        start.performClick();
        assertEquals(R.drawable.patrol_continue_button, icon(start));
        // pausing stops the location service
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Util.getCloseBroadcastIntent().getAction(), sent.get(sent.size() - 1).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        start.performClick();
        assertEquals(R.drawable.patrol_pause_button, icon(start));
        // the minute spent paused is not counted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:00:10", ((Chronometer) patrol.findViewById(R.id.timer)).getText().toString());
        patrol.onBackPressed();
        assertFalse(patrol.isFinishing());

        // locked, the buttons do nothing
        lock.performClick();
        start.performClick();
        start.performLongClick();
        assertEquals(R.drawable.patrol_pause_button, icon(start));
        lock.performClick();

        // stopping without any movement sends nothing
        start.performLongClick();
        assertEquals("本次巡河未发现位置变化！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.patrol_start_button, icon(start));
        patrol.onBackPressed();
        assertTrue(patrol.isFinishing());
    }
}
