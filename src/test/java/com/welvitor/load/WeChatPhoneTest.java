package com.welvitor.load;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.govmrkt.dev.smart.river.chief.wxapi.WXEntryActivity;
import com.welvitor.ui.load.WeChatPhoneActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat sign-in runs in the WeChat app, which is not here; WXEntryActivity then opens this screen
 * with the WeChat user's openId, nickname and head image for a user not bound yet.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPhoneTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static WeChatPhoneActivity open() {
        Intent intent = new Intent(LoginSteps.app(), WeChatPhoneActivity.class)
                .putExtra("openId", "oWx-0001").putExtra("nickname", "河道守护者")
                .putExtra("headimgurl", "");
        return Robolectric.buildActivity(WeChatPhoneActivity.class, intent).setup().get();
    }

    @Test
    public void bindingThePhoneSignsInAsThatPhonesUser() throws Exception {
        WeChatPhoneActivity screen = open();
        assertEquals("河道守护，请完善河长资料",
                ((TextView) screen.findViewById(R.id.name_text)).getText().toString());
        String code = LoginSteps.requestCode(screen, "13800000001");
        ((EditText) screen.findViewById(R.id.code_edit)).setText(code);
        screen.findViewById(R.id.register_btn).performClick();
        StubServer.waitFor(() -> shadowOf(LoginSteps.app()).peekNextStartedActivity() != null);

        Intent next = LoginSteps.nextStarted();
        assertEquals("com.welvitor.ui.main.MainActivity", next.getComponent().getClassName());
        ArrayList<MenuEntity> menu = next.getExtras().getParcelableArrayList("menu");
        assertEquals(4, menu.size());
        assertEquals("zhangsan", MainApplication.getInstance().getGlobalField().getUserCode());
    }

    @Test
    public void aWrongCodeDoesNotBind() throws Exception {
        WeChatPhoneActivity screen = open();
        String code = LoginSteps.requestCode(screen, "13800000002");
        ((EditText) screen.findViewById(R.id.code_edit)).setText(code.equals("1111") ? "2222" : "1111");
        screen.findViewById(R.id.register_btn).performClick();
        StubServer.waitFor(() -> "绑定失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginSteps.nextStarted());
    }

    @Test
    public void weChatsReplyReachesTheEntryScreenUnderTheAppId() {
        // the WeChat app sends its reply to <app id>.wxapi.WXEntryActivity
        String appId = LoginSteps.app().getPackageName();
        assertEquals("com.welvitor.govmrkt.dev.smart.river.chief", appId);
        Intent reply = new Intent().setClassName(appId, appId + ".wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(),
                LoginSteps.app().getPackageManager().resolveActivity(reply, 0).activityInfo.name);
    }
}
