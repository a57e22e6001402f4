/*
 * Robolectric test of the forum tab on the main screen. It seeds a long thread in each of the city
 * and village forums, then checks each page's list, the cut-down message text, which activity and
 * tag a tap or the post button starts, and that a broadcast from another package is not added to
 * the city list. subjects and page read a fragment's list; otherApp provides a second package to
 * send from. The seeded threads are removed in finally.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.bbs.DetailMessageActivity;
import com.drarilia.lingtong.bbs.FragmentCity;
import com.drarilia.lingtong.bbs.FragmentCityNews;
import com.drarilia.lingtong.bbs.FragmentCommunity;
import com.drarilia.lingtong.bbs.PostMessageActivity;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.persion.MyForumTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 论坛 tab of the main screen with its three pages (city news, city forum, village forum). */
@RunWith(RobolectricTestRunner.class)
public class BbsTest {

    /**
     * Items must be ThemeInfo or NewsInfo; anything else fails the cast. An empty list is returned
     * before the adapter is set.
     */
    static List<String> subjects(XListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) {
            return out;
        }
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof ThemeInfo ? ((ThemeInfo) o).subject : ((com.drarilia.lingtong.model.NewsInfo) o).subject);
        }
        return out;
    }

    /**
     * Returns the list of the first fragment of that class whose view exists, or null before one
     * has been created.
     */
    static <T extends Fragment> XListView page(FragmentActivity host, Class<T> kind) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.xListView);
            }
        }
        return null;
    }

    /** A context of another app installed beside this one. */
    static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        return RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
    }

    @Test
    public void threePagesListAndOpen() throws Exception {
        // a thread in each forum whose text runs to fifty characters
        AppRun.backend();
        String fifty = "一二三四五六七八九十".repeat(5);
        // Each entry gives tid, kind, fid and fidname for one seeded thread.
        for (String[] t : new String[][] {{"785", "city", "0", "杭州市论坛"}, {"786", "village", "21", "邻通花园"}}) {
            stub.Db.insert("threads", "tid", t[0], "kind", t[1], "city", "杭州市", "fid", t[2], "fidname", t[3], "uid", "10003",
                    "authorname", "王五", "subject", "长帖" + t[0], "message", fifty, "dateline", "1714450000", "views", "0",
                    "replies", "0", "displayorder", "0", "img", "");
        }
        try {
            // The lists are expected to show the fifty-character message cut to its first 35
            // characters.
            pagesListCutAndOpen(fifty.substring(0, 35));
        } finally {
            // Removes every thread whose subject starts with the seed prefix.
            stub.Db.table("threads").removeIf(t -> stub.Db.s(t, "subject").startsWith("长帖"));
        }
    }

    private void pagesListCutAndOpen(String cut) throws Exception {
        MainActivity host = MainScreenTest.started();
        ((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(5).performClick();
        AppRun.until(() -> page(host, FragmentCityNews.class) != null && subjects(page(host, FragmentCityNews.class)).contains("地铁3号线北段今日开通"));
        // The first page's header label must read 城市快讯.
        assertEquals("城市快讯", ((TextView) host.findViewById(R.id.chat_index)).getText().toString());

        // 小区论坛, tapped straight from the first page
        host.findViewById(R.id.chat_message).performClick();
        AppRun.until(() -> page(host, FragmentCommunity.class) != null && subjects(page(host, FragmentCommunity.class)).contains("谁家的快递放错了"));
        XListView village = page(host, FragmentCommunity.class);
        assertTrue(MyForumTest.texts(village, R.id.content).contains(cut));
        NewsTest.tap(village, subjects(village).indexOf("谁家的快递放错了"));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailMessageActivity.class.getName(), open.getComponent().getClassName());
        // A village-forum tap starts DetailMessageActivity with the thread and tag 1; the post
        // button below starts PostMessageActivity with tag 2.
        assertEquals(703, ((ThemeInfo) open.getSerializableExtra("themeinfo")).tid);
        assertEquals(1, open.getIntExtra("tag", -1));
        ((View) village.getParent()).findViewById(R.id.addBtn).performClick();
        open = shadowOf(host).getNextStartedActivity();
        assertEquals(PostMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("tag", -1));

        // 城市论坛: the pinned thread first
        host.findViewById(R.id.citynews).performClick();
        // The citynews button selects pager page 1.
        assertEquals(1, ((ViewPager) host.findViewById(R.id.viewpager)).getCurrentItem());
        AppRun.until(() -> page(host, FragmentCity.class) != null && subjects(page(host, FragmentCity.class)).contains("转让九成新婴儿车"));
        XListView city = page(host, FragmentCity.class);
        // The pinned thread must come first, ahead of the seeded one.
        assertEquals("周末去哪儿爬山", subjects(city).get(0));
        assertTrue(MyForumTest.texts(city, R.id.content).contains(cut));
        NewsTest.tap(city, subjects(city).indexOf("转让九成新婴儿车"));
        open = shadowOf(host).getNextStartedActivity();
        assertEquals(702, ((ThemeInfo) open.getSerializableExtra("themeinfo")).tid);
        // A city-forum tap carries tag 0.
        assertEquals(0, open.getIntExtra("tag", -1));

        // another app broadcasts a post under the forum's own action: the list does not take it
        ThemeInfo forged = new ThemeInfo();
        forged.subject = "别的应用发来的帖子";
        // The broadcast uses the forum's own action from another package; after idling the list
        // must not contain it.
        otherApp().sendBroadcast(new Intent("postCityMessage").putExtra("themeInfo", forged));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(subjects(city).contains("别的应用发来的帖子"));

        // the first page, then the village forum, then the first page again: each list shows again
        host.findViewById(R.id.chat_index).performClick();
        host.findViewById(R.id.chat_message).performClick();
        AppRun.until(() -> page(host, FragmentCommunity.class) != null && subjects(page(host, FragmentCommunity.class)).contains("谁家的快递放错了"));
        host.findViewById(R.id.chat_index).performClick();
        AppRun.until(() -> page(host, FragmentCityNews.class) != null && subjects(page(host, FragmentCityNews.class)).contains("地铁3号线北段今日开通"));
    }
}
