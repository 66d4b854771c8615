package com.welvitor.load;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.load.InviteCodeActivity;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static MenuEntity menu(String id, String name) {
        MenuEntity entity = new MenuEntity();
        entity.setMenuId(id);
        entity.setMenuName(name);
        entity.setMenuIcon(R.drawable.app_menu_news);
        entity.setMenuIconSelected(R.drawable.app_menu_news_selected);
        return entity;
    }

    private static MainActivity open(String certification) throws Exception {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserCode("zhangsan");
        gf.setUserId("U001");
        gf.setIsCertification(certification);
        ArrayList<MenuEntity> list = new ArrayList<>();
        list.add(menu("APP_MAIN_004", "资讯"));
        // no page for this id: no tab
        list.add(menu("APP_MAIN_003", "巡河"));
        list.add(menu("APP_MAIN_005", "我的"));
        list.add(menu("APP_MAIN_002", "工作"));
        Intent intent = new Intent(LoginSteps.app(), MainActivity.class).putParcelableArrayListExtra("menu", list);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StubServer.waitFor(() -> true);
        return main;
    }

    @Test
    public void theTabsAreTheMenuEntriesThatHaveAPage() throws Exception {
        MainActivity main = open("1");
        ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(3, tabs.getChildCount());
        assertEquals("资讯", ((TextView) tabs.getChildAt(0).findViewById(R.id.main_tab_text)).getText().toString());
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("APP_MAIN_004");
        assertTrue(news.isVisible());
        assertEquals("资讯", main.mTitleTv.getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("APP_MAIN_005"));
        assertNull(LoginSteps.nextStarted());

        tabs.getChildAt(1).performClick();
        StubServer.waitFor(() -> true);
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("APP_MAIN_005");
        assertTrue(my.isVisible());
        assertTrue(news.isHidden());
        assertEquals("我的", main.mTitleTv.getText().toString());

        tabs.getChildAt(0).performClick();
        StubServer.waitFor(() -> true);
        assertFalse(news.isHidden());
        assertTrue(my.isHidden());

        // 工作 sends its requests, then 资讯 is chosen before the replies come: they reach 工作
        tabs.getChildAt(2).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        tabs.getChildAt(0).performClick();
        GridView work = main.findViewById(R.id.grid_view1);
        StubServer.waitFor(() -> work.getAdapter() != null && work.getAdapter().getCount() == 4);
        assertTrue(news.isVisible());
    }

    @Test
    public void aUserWithoutRealNameCertificationIsSentToTheInviteCode() throws Exception {
        open("0");
        assertEquals(InviteCodeActivity.class.getName(), LoginSteps.nextStarted().getComponent().getClassName());
    }
}
