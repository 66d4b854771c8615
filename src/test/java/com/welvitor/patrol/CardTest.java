package com.welvitor.patrol;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.service.CurrentLocationService;
import com.welvitor.ui.work.card.CardActivity;
import com.welvitor.ui.work.card.CardListActivity;
import com.welvitor.ui.work.patrol.util.Util;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in at the current place: clock in and out, then the org's statistics and list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class CardTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aCheckInAndOutShowInTheDayTheStatisticsAndTheList() throws Exception {
        PatrolProbe.signIn();
        LocationManager manager = PatrolProbe.locationOn();
        PatrolProbe.feed(manager, 30.2701, 120.1101);
        Activity card = Robolectric.buildActivity(CardActivity.class).setup().get();
        View page = card.findViewById(R.id.layout1);
        TextView button = page.findViewById(R.id.card_text);
        TextView place = card.findViewById(R.id.location_text);
        StubServer.waitFor(() -> PlaceGeocoder.PLACE.contentEquals(place.getText())
                && "上班打卡".contentEquals(button.getText()));

        button.performClick();
        StubServer.waitFor(() -> "下班打卡".contentEquals(button.getText()));
        assertEquals("上班打卡成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(card.findViewById(R.id.start_time_text1)).startsWith("上班时间"));
        // clocked in, the place is reported while at work
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CurrentLocationService.class.getName(), service.getComponent().getClassName());
        assertEquals("U002", service.getStringExtra("userId"));

        button.performClick();
        StubServer.waitFor(() -> card.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        assertEquals(PlaceGeocoder.PLACE, text(card.findViewById(R.id.end_location_text)));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Util.getCloseBroadcastIntent().getAction(), sent.get(sent.size() - 1).getAction());

        // statistics of the org: 李四 is the one of 河道巡查队 clocked in today
        card.findViewById(R.id.stat_text).performClick();
        StubServer.waitFor(() -> card.findViewById(R.id.list_view) != null
                && ((ListView) card.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        ListView orgs = card.findViewById(R.id.list_view);
        View org = orgs.getAdapter().getView(0, null, orgs);
        assertEquals("河道巡查队", text(org.findViewById(R.id.name_text)));
        assertEquals("1人", text(org.findViewById(R.id.count_text)));

        orgs.performItemClick(null, 0, 0);
        Activity list = Robolectric.buildActivity(CardListActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        ListView people = list.findViewById(R.id.list_view);
        StubServer.waitFor(() -> people.getAdapter().getCount() == 1);
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("李四", text(row.findViewById(R.id.name_text)));
        assertEquals(PlaceGeocoder.PLACE, text(row.findViewById(R.id.start_card_text)));
        assertEquals(PlaceGeocoder.PLACE, text(row.findViewById(R.id.end_card_text)));

        // one back press closes the screen, whichever tab is shown
        card.onBackPressed();
        assertTrue(card.isFinishing());
    }

    @Test
    public void withoutAFixTheCheckInIsRefused() throws Exception {
        GlobalField gf = PatrolProbe.signIn();
        gf.setUserId("U001");
        gf.setUserCode("zhangsan");
        gf.setOrgId("O001");
        LocationManager manager = PatrolProbe.locationOn();
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity card = Robolectric.buildActivity(CardActivity.class).setup().get();
        TextView place = card.findViewById(R.id.location_text);
        StubServer.waitFor(() -> place.getText().toString().startsWith("定位失败"));
        TextView button = card.findViewById(R.id.layout1).findViewById(R.id.card_text);
        StubServer.waitFor(() -> "上班打卡".contentEquals(button.getText()));
        button.performClick();
        StubServer.waitFor(() -> "定位失败，请重新定位后打卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上班打卡", button.getText().toString());
    }
}
