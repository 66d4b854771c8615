package com.welvitor.load;

import android.content.Intent;

import com.welvitor.MainApplication;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.SharedPreferencesUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.load.LoadActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static Intent start() throws Exception {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        StubServer.waitFor(() -> shadowOf(LoginSteps.app()).peekNextStartedActivity() != null);
        assertTrue(load.isFinishing());
        return LoginSteps.nextStarted();
    }

    @Test
    public void aSavedSessionSkipsTheLoginScreen() throws Exception {
        LoginSteps.signIn("13800000002");
        LoginSteps.nextStarted();
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        String firstToken = gf.getToken();
        // the next start of the program knows only what was stored
        gf.setUserName("");

        Intent next = start();
        assertEquals("com.welvitor.ui.main.MainActivity", next.getComponent().getClassName());
        ArrayList<MenuEntity> menu = next.getExtras().getParcelableArrayList("menu");
        assertEquals(4, menu.size());
        assertEquals("李四", gf.getUserName());
        assertNotEquals(firstToken, gf.getToken());
    }

    @Test
    public void withoutASavedSessionTheLoginScreenOpens() throws Exception {
        assertEquals("com.welvitor.ui.load.LoginActivity", start().getComponent().getClassName());
    }

    @Test
    public void afterLogoutTheLoginScreenOpens() throws Exception {
        LoginSteps.signIn("13800000001");
        LoginSteps.nextStarted();
        // what MyFragment's logout clears
        SharedPreferencesUtil spu = new SharedPreferencesUtil(LoginSteps.app(), BaseActivity.PREFERENCES_NAME);
        spu.putString("userCode", "");
        spu.putString("token", "");

        assertEquals("com.welvitor.ui.load.LoginActivity", start().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsGoesToTheLoginScreen() throws Exception {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(LoginSteps.app(), BaseActivity.PREFERENCES_NAME);
        spu.putString("userCode", "zhangsan");
        spu.putString("token", "expired-token");

        assertEquals("com.welvitor.ui.load.LoginActivity", start().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
    }
}
