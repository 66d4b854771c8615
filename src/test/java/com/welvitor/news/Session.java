package com.welvitor.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.welvitor.MainApplication;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a seeded user in for the news and report tests, and pulls lists as a finger would.
 */
public final class Session {

    private Session() {
    }

    /** zhangsan (U001) of the city river chief office, whose org holds both seeded teams. */
    public static GlobalField zhangsan() {
        return signIn("U001", "zhangsan", "张三", "O000", "市河长办");
    }

    /** lisi (U002) of the patrol team. */
    public static GlobalField lisi() {
        return signIn("U002", "lisi", "李四", "O002", "河道巡查队");
    }

    private static GlobalField signIn(String userId, String userCode, String name, String orgId, String orgName) {
        GlobalField gf = ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField();
        gf.setUserId(userId);
        gf.setUserCode(userCode);
        gf.setUserName(name);
        gf.setOrgId(orgId);
        gf.setOrgName(orgName);
        gf.setCityCode("330100");
        gf.setCityName("杭州市");
        gf.setRiverId("R001");
        return gf;
    }

    /** Picks the given wheel positions in a MultiSelectUI's dialog and confirms them. */
    public static void pick(View selector, int... positions) {
        selector.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < positions.length; i++) {
            // turned as a finger turns it, so the wheels below follow
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(positions[i]);
            ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(wheel, "mOnValueChangeListener")
                    .onValueChange(wheel, old, positions[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's buttons answer through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Releases the footer of a pull list after a pull up. */
    public static void pullUp(PullToRefreshBase<?> list) {
        PullToRefreshBase.OnRefreshListener listener = ReflectionHelpers.getField(list, "mRefreshListener");
        listener.onPullUpToRefresh(list);
    }
}
