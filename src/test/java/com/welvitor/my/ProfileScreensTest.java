package com.welvitor.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.ui.other.AboutActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.other.InfoActivity;
import com.welvitor.ui.other.SuggestActivity;
import com.welvitor.ui.service.CustomerServiceActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the My tab opens: profile, suggestion, about, customer service, image browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private GlobalField gf;

    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gf = ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField();
        gf.setUserId("U001");
        gf.setUserCode("zhangsan");
        gf.setUserName("zhangsan");
        gf.setPhone("13800000001");
        gf.setEamil("zs@example.com");
        gf.setRegTime("2019-03-01 09:00:00");
    }

    @Test
    public void profileShowsTheSessionWithThePhoneMasked() {
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("138****0001", text(info, R.id.phone_text));
        assertEquals("zhangsan", text(info, R.id.user_text));
        assertEquals("zs@example.com", text(info, R.id.email_text));
        assertEquals("2019-03-01 09:00:00", text(info, R.id.time_text));
    }

    @Test
    public void suggestionIsStoredAndTheScreenCloses() throws Exception {
        final SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) suggest.findViewById(R.id.content_edit)).setText("  巡河轨迹希望能导出  ");
        suggest.findViewById(R.id.commit_btn).performClick();
        StubServer.waitFor(suggest::isFinishing);
        assertEquals("提交反馈成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptySuggestionIsRefused() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) suggest.findViewById(R.id.content_edit)).setText("   ");
        suggest.findViewById(R.id.commit_btn).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("智慧河长", text(about, R.id.name_text));
        assertEquals("版本 1.0", text(about, R.id.version_text));
    }

    @Test
    public void customerServiceOpens() {
        Activity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertEquals("客服中心", text(service, R.id.base_title_tv));
    }

    @Test
    public void longPressSavesThePageImage() throws Exception {
        String first = StubServer.upload("browse", "first".getBytes("UTF-8"));
        byte[] second = "second picture".getBytes("UTF-8");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putExtra("position", 1)
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(first, StubServer.upload("browse", second))));
        Activity browse = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        assertEquals("2/2", text(browse, R.id.index_text));

        ViewPager pager = browse.findViewById(R.id.imgs_viewpager);
        // the page on screen (page 2) starts where the pager has scrolled to
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        View photo = page.findViewById(R.id.img_plan);
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.save_text).performClick();
        final File dir = new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Images/");
        StubServer.waitFor(() -> dir.list() != null && dir.list().length == 1
                && ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(second, Files.readAllBytes(dir.listFiles()[0].toPath()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
