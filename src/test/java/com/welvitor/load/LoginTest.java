package com.welvitor.load;

import android.content.Intent;
import android.widget.EditText;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.LoginActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void newUserSignsInWithTheSmsCodeAndGetsTheServersTabs() throws Exception {
        LoginActivity login = LoginSteps.signIn("13900000011");

        Intent next = LoginSteps.nextStarted();
        assertEquals("com.welvitor.ui.main.MainActivity", next.getComponent().getClassName());
        ArrayList<MenuEntity> menu = next.getExtras().getParcelableArrayList("menu");
        // APP_MAIN_003 has menuShowLevel "0" on the server
        assertEquals(4, menu.size());
        assertEquals("APP_MAIN_001", menu.get(0).getMenuId());
        assertEquals("首页", menu.get(0).getMenuName());
        assertEquals(R.drawable.app_menu_home_selected, menu.get(0).getMenuIconSelected());
        assertEquals("APP_MAIN_005", menu.get(3).getMenuId());
        assertEquals(R.drawable.app_menu_my, menu.get(3).getMenuIcon());
        assertTrue(login.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        GlobalField gf = MainApplication.getInstance().getGlobalField();
        assertEquals("13900000011", gf.getUserCode());
        assertEquals("0", gf.getIsCertification());
        assertFalse(gf.getToken().isEmpty());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = LoginSteps.requestCode(login, "13800000001");
        String wrong = code.equals("1234") ? "4321" : "1234";
        ((EditText) login.findViewById(R.id.code_edit)).setText(wrong);
        login.findViewById(R.id.login_btn).performClick();
        StubServer.waitFor(() -> "验证码错误，请重新获取！".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(LoginSteps.nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyPhoneNumberIsCaughtBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.obtain_text).performClick();
        assertEquals("手机号不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.code_edit)).setText("1234");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // every request shows the loading dialog first
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCodeOfOtherThanFourDigitsIsCaughtBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.code_edit)).setText("123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("验证码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void weChatSignInStopsWhereTheWeChatAppWouldTakeOver() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.we_chat_image).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
