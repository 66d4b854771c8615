package com.welvitor.level1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.ui.dialog.PictureSelectDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the shared widgets the screens rely on, checked in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsOnlyWhenEnabled() {
        final List<String> calls = new ArrayList<>();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        shadowOf(activity.getMainLooper()).idle();

        drag(view, 50, 350);
        assertEquals(Arrays.asList("down"), calls);
        // no second refresh until the first completes
        drag(view, 50, 350);
        assertEquals(1, calls.size());
        view.onPullDownRefreshComplete();

        drag(view, 350, 50); // loading more is off by default
        assertEquals(1, calls.size());
        view.setPullLoadEnabled(true);
        drag(view, 350, 50);
        assertEquals(Arrays.asList("down", "up"), calls);
        view.onPullUpRefreshComplete();

        view.setPullRefreshEnabled(false);
        drag(view, 50, 350);
        drag(view, 30, 40); // a short move is no pull
        assertEquals(2, calls.size());
    }

    @Test
    public void multiSelectKeepsTheSelectionOfEveryLevel() throws Exception {
        JSONArray tree = new JSONArray()
                .put(node("r1", "河A", node("s1", "段1"), node("s2", "段2")))
                .put(node("r2", "河B", node("s3", "段3"), node("s4", "其他")));
        MultiSelectUI ui = new MultiSelectUI(activity, "河道选择", "code", "name", "child");
        ui.setShowTwoLevel(true);
        ui.setLevelSplit(" - ");
        final List<String> picked = new ArrayList<>();
        ui.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] positions, String[] ids, String[] names) {
                picked.add(Arrays.toString(positions) + Arrays.toString(ids) + Arrays.toString(names));
            }
        });
        ui.create(tree, new String[]{"", ""}); // no match: the first of each level
        assertEquals("河A - 段1", ui.getText().toString());
        ui.setSelectValue(new String[]{"r2", "s4"});
        assertEquals("河B - 其他", ui.getText().toString());
        assertTrue(picked.isEmpty());

        ui.performClick();
        List<NumberPicker> wheels = pickers(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, wheels.get(0).getValue()); // the dialog opens at the kept selection
        assertEquals(1, wheels.get(1).getValue());
        wheels.get(0).setValue(0);
        wheels.get(1).setValue(1);
        confirm();
        assertEquals(Arrays.asList("[0, 1][r1, s2][河A, 段2]"), picked);
        assertEquals("河A - 段2", ui.getText().toString());

        // a flat list shows the name of the item picked
        MultiSelectUI flat = new MultiSelectUI(activity, "站点选择", "id", "name", "");
        flat.create(new JSONArray().put(node("a", "站A")).put(node("b", "站B")), new String[]{"b"});
        assertEquals("站B", flat.getText().toString());
    }

    @Test
    public void labelsKeepTheirSelectionByChoiceMode() throws Exception {
        JSONArray labels = new JSONArray().put(node("", "异常气味")).put(node("", "漂浮垃圾"))
                .put(node("", "堤岸破坏"));
        LabelSelectUI multiple = new LabelSelectUI(activity, "code", "name", new String[0]);
        multiple.setMultipleChoice(true);
        multiple.create(labels);
        multiple.getChildAt(0).performClick();
        multiple.getChildAt(2).performClick();
        assertArrayEquals(new String[]{"异常气味", "堤岸破坏"}, multiple.getSelectNames());
        multiple.getChildAt(0).performClick();
        assertArrayEquals(new String[]{"堤岸破坏"}, multiple.getSelectNames());

        LabelSelectUI single = new LabelSelectUI(activity, "code", "name", new String[0]);
        single.create(labels);
        single.getChildAt(0).performClick();
        single.getChildAt(1).performClick();
        assertArrayEquals(new String[]{"漂浮垃圾"}, single.getSelectNames());

        LabelSelectUI shown = new LabelSelectUI(activity, "code", "name", new String[0]);
        shown.setClickable(false);
        shown.create(labels);
        shown.getChildAt(0).performClick();
        assertEquals(0, shown.getSelectNames().length);
    }

    @Test
    public void dateUiShowsDashedDatesAndReportsPicksInBounds() {
        final List<String> dates = new ArrayList<>();
        DateUI day = new DateUI(activity);
        day.setMinDate("20180101");
        day.setMaxDate("20180320");
        day.create("20180315");
        day.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {
                dates.add(date);
            }
        });
        assertEquals("2018-03-15", day.getText().toString());
        day.setTrueValue("20180316", false);
        assertEquals("2018-03-16", day.getText().toString());
        assertTrue(dates.isEmpty());
        day.setTrueValue("20180317", true);
        assertEquals(Arrays.asList("20180317"), dates);

        day.performClick();
        List<NumberPicker> wheels = pickers(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, wheels.size());
        assertEquals(2018, wheels.get(0).getMaxValue());
        assertEquals(3, wheels.get(1).getMaxValue()); // March 2018 is the last month
        assertEquals(20, wheels.get(2).getMaxValue()); // and the 20th its last day
        wheels.get(2).setValue(wheels.get(2).getMaxValue());
        confirm();
        assertEquals("20180320", dates.get(1));
        assertEquals("2018-03-20", day.getText().toString());

        DateUI month = new DateUI(activity);
        month.setDateType("M");
        month.setMinDate("201801");
        month.setMaxDate("201803");
        month.create("201802");
        assertEquals("2018-02", month.getText().toString());
        month.performClick();
        assertEquals(2, pickers(ShadowAlertDialog.getLatestAlertDialog()).size());
    }

    @Test
    public void pictureDialogStartsCameraAndAlbumWithTheCallersRequestCodes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PictureSelectDialog dialog = new PictureSelectDialog(activity, 2);
        dialog.show();
        dialog.findViewById(com.welvitor.R.id.picture_select_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1068, started.requestCode);
        Intent camera = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.welvitor.govmrkt.dev.smart.river.chief.fileprovider", output.getAuthority());
        assertTrue(dialog.getOutputFileUri().getPath()
                .startsWith(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/"));

        dialog = new PictureSelectDialog(activity, 2);
        dialog.show();
        dialog.findViewById(com.welvitor.R.id.picture_select_album).performClick();
        ShadowActivity.IntentForResult album =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1066, album.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertTrue(album.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static JSONObject node(String code, String name, JSONObject... children) throws Exception {
        JSONObject node = new JSONObject().put("code", code).put("name", name).put("id", code);
        if (children.length > 0) {
            node.put("child", new JSONArray(Arrays.asList(children)));
        }
        return node;
    }

    /** A finger put down at fromY, moved in steps to toY and lifted. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static List<NumberPicker> pickers(AlertDialog dialog) {
        List<NumberPicker> result = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), result);
        return result;
    }

    private static void collect(View view, List<NumberPicker> result) {
        if (view instanceof NumberPicker) {
            result.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
