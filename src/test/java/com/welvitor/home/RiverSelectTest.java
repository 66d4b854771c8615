package com.welvitor.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.other.RiverSelectActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Picking another river to follow makes it the river the Home tab shows. */
@RunWith(RobolectricTestRunner.class)
public class RiverSelectTest {

    @ClassRule
    public static StubServer server = new StubServer();

    static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the selector's wheel, turns it to position and confirms. */
    static void pick(TextView selector, int position) {
        selector.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        wheel(dialog.getWindow().getDecorView()).setValue(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followingAnotherRiverMakesItTheShownRiver() throws Exception {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("lisi");
        gf.setUserId("U002");
        gf.setRiverId("R002");
        gf.setRiverName("白马河");

        Activity select = Robolectric.buildActivity(RiverSelectActivity.class).setup().get();
        LinearLayout rivers = select.findViewById(R.id.river_layout);
        StubServer.waitFor(() -> rivers.getChildCount() == 1);
        TextView riverPicker = (TextView) rivers.getChildAt(0);
        assertEquals("白马河", riverPicker.getText().toString());
        select.findViewById(R.id.commit).performClick();
        assertEquals("当前已关注该河道！", ShadowToast.getTextOfLatestToast());

        pick(riverPicker, 2);
        assertEquals("运河支流", riverPicker.getText().toString());
        select.findViewById(R.id.commit).performClick();
        StubServer.waitFor(select::isFinishing);
        assertEquals("R003", gf.getRiverId());
        assertEquals("330105", gf.getCountyCode());

        Activity home = MainScreen.open("APP_MAIN_001");
        MapView map = MapProbe.map(home);
        StubServer.waitFor(() -> MapProbe.infoWindow(map) != null);
        assertEquals("运河支流", ((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText().toString());
        LinearLayout top = home.findViewById(R.id.top_layout);
        StubServer.waitFor(() -> top.getChildCount() == 1);
        TextView followed = (TextView) top.getChildAt(0);
        assertEquals("运河支流", followed.getText().toString());

        // the Home tab's own pick among the followed rivers switches back
        pick(followed, 1);
        StubServer.waitFor(() -> "R002".equals(gf.getRiverId()) && MapProbe.infoWindow(map) != null
                && "白马河".contentEquals(((TextView) MapProbe.infoWindow(map).findViewById(R.id.name_text)).getText()));
    }
}
