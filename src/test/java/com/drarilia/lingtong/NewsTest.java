/*
 * Drives the news tab of the main screen and the author's news screen under Robolectric, checking
 * what each XListView shows against rows in the stub.Db tables. Each test reaches its screen,
 * waits with AppRun.until for background loads to arrive, then checks subjects, visibilities or
 * the next started activity. The helpers subjects, row and tap take positions that count data
 * items only and add the header rows back themselves. The empty-feed test empties the news table
 * only while the tab first loads, and puts the rows back before it refreshes.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarilia.lingtong.bbs.DetailNewsActivity;
import com.drarilia.lingtong.bbs.UserNewsListActivity;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.model.NewsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 快讯 tab (list, pull for newer, load more, the refresh button of an empty feed), a news item with its views and rewarded share, an author's list. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Unwraps the HeaderViewListAdapter that XListView's header and footer bring, so index 0 here
     * is the first data item and not a header; the casts assume a wrapped adapter holding NewsInfo
     * items.
     */
    static List<String> subjects(XListView list) {
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((NewsInfo) a.getItem(i)).subject);
        }
        return out;
    }

    /** The row the list shows for item i, as a tap on it hands it over. */
    static View row(XListView list, int i) {
        // getView on the wrapped adapter counts header rows, so item i is shifted by
        // getHeaderViewsCount; with one header, item 0 is adapter position 1. A fresh view is
        // built on each call, so it shows the item's current state.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /**
     * The position passed includes the headers, as a real tap on the list would, while the id is
     * the plain item index.
     */
    static void tap(XListView list, int i) {
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
    }

    @Test
    public void feedNewerMoreDetailAndShare() throws Exception {
        // Tab 3 holds the news fragment, which is looked up by its "快讯" tag only after it has been
        // added.
        MainActivity main = MainScreenTest.started();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("快讯") != null);
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("快讯");
        XListView list = news.getView().findViewById(R.id.xListView);
        // Six rows are the recommended item plus the first page, as the two checks below expect.
        AppRun.until(() -> list.getAdapter() != null && subjects(list).size() == 6);
        // the recommended item first, then the newest page
        assertEquals("地铁3号线北段今日开通", subjects(list).get(0));
        assertEquals("小区停车位重新划线", subjects(list).get(1));

        // load more: the footer brings page 2
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // A visible footer offers another page; after page 2 adds one item (7 in all) the footer
        // is expected to be gone.
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        AppRun.until(() -> subjects(list).size() == 7);
        assertEquals("夏季用电高峰提醒", subjects(list).get(6));
        assertEquals(View.GONE, footer.getVisibility());

        // pull for newer: an item the city posts now comes on top
        stub.Db.insert("news", "id", "650", "nid", "72", "newsnick", "邻通社区", "city", "杭州市", "title", "电梯年检通知",
                "content", "本周五电梯停运半天。", "addtime", "" + (System.currentTimeMillis() / 1000), "fwl", "0", "comnum", "0",
                "istj", "0", "paymoney", "0", "paysharenum", "0", "payhavesharenum", "0");
        // addtime is now in seconds, so the new row is newer than every seeded one; onRefresh is
        // called directly instead of through a pull gesture, and the list grows from 7 to 8 with
        // the new item on top.
        news.onRefresh();
        AppRun.until(() -> subjects(list).contains("电梯年检通知"));
        assertEquals("电梯年检通知", subjects(list).get(0));
        assertEquals(8, subjects(list).size());

        // open the rewarded item: its views and, after a share, its reward tip change in the list
        int i = subjects(list).indexOf("夏季用电高峰提醒");
        // The index is looked up after the refresh because the inserted item shifted every
        // position down by one.
        assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.shareTip).getVisibility());
        tap(list, i);
        // The tap only records the started intent, so DetailNewsActivity is built from it by hand;
        // its WebView must load the content page of item 602.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), open.getComponent().getClassName());
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, open).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/api/menjin/news_content.php?id=602"));
        // The view count changes in the list row without reopening the list, so the test waits for
        // the row to read 36.
        AppRun.until(() -> "36".equals(((TextView) row(list, i).findViewById(R.id.views)).getText().toString()));
        detail.findViewById(R.id.setupButton).performClick();
        // Clicking the first item of the dialog that setupButton opens shares the item; the reward
        // tip then hides and the news row counts one share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.until(() -> row(list, i).findViewById(R.id.shareTip).getVisibility() == View.GONE);
        assertEquals("1", stub.Db.s(stub.Db.first("news", "id", "602"), "payhavesharenum"));
    }

    @Test
    public void emptyFeedRefreshesFromItsButton() throws Exception {
        // The backend is started before the table is read, and a copy is kept so the rows can be
        // restored.
        AppRun.backend();
        List<Map<String, Object>> saved = new ArrayList<>(stub.Db.table("news"));
        stub.Db.table("news").clear();
        NewsFragment news;
        try {
            MainActivity main = MainScreenTest.started();
            ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
            AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("快讯") != null);
            news = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("快讯");
            AppRun.until(() -> news.getView().findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        } finally {
            stub.Db.table("news").addAll(saved);
        }
        // The refresh runs after the restore, so this load finds rows and the empty layout hides.
        news.getView().findViewById(R.id.refreshBtn).performClick();
        XListView list = news.getView().findViewById(R.id.xListView);
        AppRun.until(() -> list.getAdapter() != null && subjects(list).contains("小区停车位重新划线"));
        assertEquals(View.GONE, news.getView().findViewById(R.id.refreshLayout).getVisibility());
    }

    @Test
    public void authorsNewsFromItsEntry() throws Exception {
        AppRun.backend();
        // Only authorname and pid are set: the screen takes its title from the name and lists the
        // four items of author 71.
        NewsInfo author = new NewsInfo();
        author.authorname = "杭州发布";
        author.pid = "71";
        UserNewsListActivity screen = Robolectric.buildActivity(UserNewsListActivity.class,
                new Intent().putExtra("newsInfo", author)).setup().get();
        XListView list = screen.findViewById(R.id.xListView);
        AppRun.until(() -> list.getAdapter() != null && subjects(list).size() == 4);
        assertEquals("杭州发布", ((TextView) screen.findViewById(R.id.topTitle)).getText().toString());
        assertEquals("垃圾分类新规下月实施", subjects(list).get(0));
        tap(list, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The tapped item travels under the key "newsinfo", a different key from "newsInfo" that
        // opened this screen.
        assertEquals("垃圾分类新规下月实施", ((NewsInfo) open.getSerializableExtra("newsinfo")).subject);
    }
}
