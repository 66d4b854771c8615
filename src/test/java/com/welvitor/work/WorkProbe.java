package com.welvitor.work;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.welvitor.level1.pullrefresh.PullToRefreshListView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Session, location, photo picking and screen reading shared by the work tests. */
final class WorkProbe {
    private WorkProbe() {
    }

    /** Signs in as a seeded user: U001 张三 (城区河长办, river chief) or U002 李四 (河道巡查队). */
    static GlobalField signIn(String userId) {
        boolean first = "U001".equals(userId);
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserId(userId);
        gf.setUserName(first ? "张三" : "李四");
        gf.setUserCode(first ? "zhangsan" : "lisi");
        gf.setOrgId(first ? "O001" : "O002");
        gf.setUserType(first ? "1" : "2");
        gf.setCityCode("330100");
        gf.setCityName("杭州市");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return gf;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a complaint list: the adapter's data, without the list's header and footer. */
    static ListView rows(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The text the view textId shows in each row of the list. */
    static List<String> column(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps row index of the list's data. */
    static void clickRow(ListView list, int index) {
        list.performItemClick(null, list.getHeaderViewsCount() + index, index);
    }

    /** Turns location on (no fix yet). */
    static void enableLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Turns location on and gives the device a fix. */
    static void locate(double lat, double lng) {
        enableLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** Taps the grid's add tile, picks the album and chooses count new pictures. */
    static void pickPhotos(Activity activity, int count) throws Exception {
        GridView grid = activity.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        View tile = adapter.getView(adapter.getCount() - 1, null, grid);
        ((ViewGroup) ((ViewGroup) tile).getChildAt(0)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_select_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("photo", ".png", activity.getCacheDir());
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("photos", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
    }

    /** The next screen the activity opened, with its extras. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        return intent;
    }

    static Bundle extras(Intent intent) {
        return intent.getExtras() == null ? new Bundle() : intent.getExtras();
    }
}
