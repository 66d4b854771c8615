package com.welvitor.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.ui.news.NewsActivity;
import com.welvitor.ui.news.NewsDetailActivity;
import com.welvitor.ui.news.entity.NewsEntity;
import com.welvitor.ui.work.train.TrainActivity;
import com.welvitor.ui.work.train.TrainDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void loadMoreBringsTheNextPageAndAnItemOpensItsPage() throws Exception {
        Session.zhangsan();
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        PullToRefreshListView pull = news.findViewById(R.id.list_view);
        ListView list = pull.getRefreshableView();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 20);

        Session.pullUp(pull);
        // 28 news items are seeded: the second page of 20 brings the last 8
        StubServer.waitFor(() -> list.getAdapter().getCount() == 28);
        Session.pullUp(pull);
        assertEquals("数据已全部加载完毕！", ShadowToast.getTextOfLatestToast());

        // the notices tab shows its own items
        news.findViewById(R.id.layout2).performClick();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 3);
        NewsEntity notice = (NewsEntity) list.getAdapter().getItem(0);
        assertEquals("关于开展汛前河道巡查的通知", notice.getTitle());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(notice.getTitle(), ((TextView) detail.findViewById(R.id.base_title_tv)).getText().toString());
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.body)).getChildAt(0);
        assertEquals(notice.getLink(), shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(notice.getLink()).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(notice.getTitle()));
        }

        // one back press closes the screen
        news.onBackPressed();
        assertTrue(news.isFinishing());
    }

    @Test
    public void sharingGoesToWeChatWhichIsNotInstalledHere() {
        Intent intent = new Intent().putExtra("title", "河长制考核办法（试行）").putExtra("content", "请落实。")
                .putExtra("link", "http://127.0.0.1:18765/riverchief/newsPage/N203");
        Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_friend_layout).performClick();
        assertEquals(detail.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void trainingListsItsCoursesAndOpensOne() throws Exception {
        Activity train = Robolectric.buildActivity(TrainActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) train.findViewById(R.id.list_view)).getRefreshableView();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("河长巡河工作规范", ((TextView) row.findViewById(R.id.title_text)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(train).getNextStartedActivity();
        assertEquals(TrainDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("link").endsWith("/newsPage/N301"));
    }
}
