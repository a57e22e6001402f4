/*
 * Two tests of the home page on the started main screen. The first checks the village name, both
 * grid sizes and the news list. It checks that a service cell and an event cell start their
 * screens, with the event passed along, and that a banner opens its web page. The second refreshes
 * the home fragment, clears the started-intent queue and checks that tapping a banner page created
 * afterwards starts nothing.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.homepage.ActionDetailActivity;
import com.drarilia.lingtong.homepage.BannerActivity;
import com.drarilia.lingtong.homepage.PropertyActivity;
import com.drarilia.lingtong.model.ActionsInfo;
import com.drarilia.lingtong.model.NewsInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page shows the village, the banners, the service grid, the village's events and the recommended news. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void villageBannerServicesAndEvents() throws Exception {
        MainActivity main = MainScreenTest.started();
        assertEquals("邻通花园", ((TextView) main.findViewById(R.id.village)).getText().toString());
        // Only the event grid's adapter is awaited; the service grid is read straight after it.
        AppRun.until(() -> main.findViewById(R.id.actionGridview) != null
                && ((GridView) main.findViewById(R.id.actionGridview)).getAdapter() != null);
        GridView services = main.findViewById(R.id.noScrollgridview);
        GridView events = main.findViewById(R.id.actionGridview);
        assertEquals(6, services.getAdapter().getCount());
        assertEquals(4, events.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsLayout).getVisibility());
        // getItemAtPosition counts positions including any header views, and the row is cast to
        // NewsInfo to read its subject.
        assertEquals("地铁3号线北段今日开通", ((NewsInfo) ((ListView) main.findViewById(R.id.xListView)).getItemAtPosition(2)).subject);

        // Cell 4 of the service grid is expected to open the property screen.
        services.performItemClick(services.getAdapter().getView(4, null, services), 4, 4);
        assertEquals(PropertyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The event travels as a Serializable under action_info, and its id is compared as the
        // string 101.
        assertEquals("101", ((ActionsInfo) detail.getSerializableExtra("action_info")).id);

        ViewPager pager = main.findViewById(R.id.poster_pager);
        AppRun.until(() -> pager.getChildCount() > 0);
        // Every banner child is clicked, but only the first started intent is read, so any later
        // ones stay queued.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals("http://app.example:81/ad/1.html", banner.getStringExtra("url"));
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class, banner).setup().get();
        assertEquals("http://app.example:81/ad/1.html", shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void aBannerShownWhileRefreshingOpensNothing() throws Exception {
        MainActivity main = MainScreenTest.started();
        ViewPager pager = main.findViewById(R.id.poster_pager);
        AppRun.until(() -> pager.getChildCount() > 0);
        ((HomePageFragment) main.getSupportFragmentManager().findFragmentByTag("首页")).onRefresh();
        // Advancing the main looper two seconds lets work the refresh posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Drains every intent started so far, so the final check sees only what the banner tap
        // itself starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + 1)).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
