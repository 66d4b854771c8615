package com.welvitor.load;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.AuthActivity;
import com.welvitor.ui.load.InviteCodeActivity;
import com.welvitor.ui.load.LoadActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteAuthTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static InviteCodeActivity enterInviteCode(String code) {
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.edit)).setText(code);
        invite.findViewById(R.id.confirm_text).performClick();
        return invite;
    }

    @Test
    public void aNewUserPassesTheInviteCodeAndTheRealNameCertification() throws Exception {
        LoginSteps.signIn("13900000021");
        LoginSteps.nextStarted();
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        assertEquals("0", gf.getIsCertification());

        InviteCodeActivity invite = enterInviteCode("HZ0001");
        StubServer.waitFor(() -> shadowOf(LoginSteps.app()).peekNextStartedActivity() != null);
        Intent next = LoginSteps.nextStarted();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HZ0001", next.getStringExtra("code"));
        assertTrue(invite.isFinishing());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        String[] values = {"王五", "13900000021", "巡河员", "330106199001011234"};
        int[] edits = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) auth.findViewById(edits[i])).setText(values[i]);
        }
        assertEquals(View.VISIBLE, auth.findViewById(R.id.clear_image1).getVisibility());
        auth.findViewById(R.id.confirm_text).performClick();
        StubServer.waitFor(auth::isFinishing);
        assertEquals("认证信息提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", gf.getIsCertification());

        // the server keeps it: the next start signs in again with the saved session
        gf.setIsCertification("0");
        Robolectric.buildActivity(LoadActivity.class).setup();
        StubServer.waitFor(() -> shadowOf(LoginSteps.app()).peekNextStartedActivity() != null);
        assertEquals("1", gf.getIsCertification());
        assertEquals("王五", gf.getUserName());
        assertEquals("巡河员", gf.getJobDesc());
        assertEquals("城区河长办", gf.getOrgName());
    }

    @Test
    public void anUnknownInviteCodeIsRefusedWithTheServersMessage() throws Exception {
        InviteCodeActivity invite = enterInviteCode("ZZ9999");
        StubServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("邀请码无效，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(LoginSteps.nextStarted());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void anInviteCodeIsCheckedForLengthBeforeAnyRequest() {
        enterInviteCode("HZ01");
        assertEquals("邀请码长度不正确！", ShadowToast.getTextOfLatestToast());
        enterInviteCode("  ");
        assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void certificationNeedsEveryFieldBeforeAnyRequest() {
        Intent intent = new Intent(LoginSteps.app(), AuthActivity.class).putExtra("code", "HZ0001");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        ((EditText) auth.findViewById(R.id.edit1)).setText("王五");
        ((EditText) auth.findViewById(R.id.edit2)).setText("1390000");
        auth.findViewById(R.id.confirm_text).performClick();
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.edit2)).setText("13900000021");
        auth.findViewById(R.id.confirm_text).performClick();
        assertEquals("职位不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.edit3)).setText("巡河员");
        ((EditText) auth.findViewById(R.id.edit4)).setText("33010619900101");
        auth.findViewById(R.id.confirm_text).performClick();
        assertEquals("身份证号码号格式不正确！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
