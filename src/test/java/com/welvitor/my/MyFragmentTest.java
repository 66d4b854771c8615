package com.welvitor.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.MainScreen;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.SharedPreferencesUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.load.LoadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My tab: head image upload, version check and update download, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static final String UPDATE_DIR = "Smart_River_Chief_System/Update/";

    private GlobalField gf;

    @Before
    public void signIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gf = ((MainApplication) RuntimeEnvironment.getApplication()).getGlobalField();
        gf.setUserId("U001");
        gf.setUserCode("zhangsan");
        gf.setUserName("13800000001");
    }

    @Test
    public void headImageUploadBecomesTheImageTheProfileLoads() throws Exception {
        Activity host = MainScreen.open("APP_MAIN_005");
        assertEquals("138****0001", ((TextView) host.findViewById(R.id.user)).getText().toString());
        File picked = new File(host.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        host.findViewById(R.id.head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_select_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        StubServer.waitFor(() -> gf.getHeadImageUrl() != null && !gf.getHeadImageUrl().isEmpty());

        // the uploaded picture is served at the new address, and the next sign-in returns it
        byte[] sent = Files.readAllBytes(new File(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/temp.jpg").toPath());
        try (InputStream in = new URL(gf.getHeadImageUrl()).openStream()) {
            assertEquals(sent.length, in.readAllBytes().length);
        }
        assertEquals(gf.getHeadImageUrl(), signInAgain("13800000001").getJSONArray("datas")
                .getJSONObject(0).getString("fileOnlinePath"));
        final ImageView head = host.findViewById(R.id.head);
        StubServer.waitFor(() -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_icon);
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        File stale = new File(Level1Bean.SD_ROOTPATH + UPDATE_DIR + "old.apk");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1, 2, 3});
        Activity host = MainScreen.open("APP_MAIN_005");

        host.findViewById(R.id.version_layout).performClick();
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.prompt_confirm_btn) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.prompt_message_text)).getText().toString().contains("巡河轨迹更准确"));
        offer.findViewById(R.id.prompt_confirm_btn).performClick();
        // the update folder is emptied before the download
        assertFalse(stale.exists());
        // once complete, the install step asks for the unknown-sources permission
        StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        byte[] apk = Files.readAllBytes(new File(Level1Bean.SD_ROOTPATH + UPDATE_DIR + "app_update.apk").toPath());
        assertEquals(65536, apk.length);
        assertTrue(new String(apk, StandardCharsets.UTF_8).startsWith("RiverChief update package 1.1"));
        ProgressBar progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.progress_bar) != null) {
                progress = dialog.findViewById(R.id.progress_bar);
            }
        }
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void sameVersionAsTheServerHasNoUpdate() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = "1.1";
        Activity host = MainScreen.open("APP_MAIN_005");
        host.findViewById(R.id.version_layout).performClick();
        StubServer.waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsTheSessionAndGoesBackToLoad() {
        Activity host = MainScreen.open("APP_MAIN_005");
        SharedPreferencesUtil spu = new SharedPreferencesUtil(host, BaseActivity.PREFERENCES_NAME);
        spu.putString("token", "t1");
        host.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(LoadActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", spu.getString("token", null));
        assertEquals("", spu.getString("userCode", null));
        assertTrue(host.isFinishing());
    }

    /** Signs in with an SMS code, as LoginActivity does; the code is on the stand-in's output. */
    private static JSONObject signInAgain(String tel) throws Exception {
        StubServer.post("sendSms/" + tel, new JSONObject());
        File log = new File(System.getProperty("java.io.tmpdir"), "stub-server.log");
        Matcher code = Pattern.compile("SMS " + tel + ": (\\d+)").matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        String last = null;
        while (code.find()) {
            last = code.group(1);
        }
        return StubServer.post("login", new JSONObject().put("tel", tel).put("securityCode", last));
    }
}
