/*
 * Checks XListView's refresh and load-more states by driving the list directly, with a listener
 * that records each callback in calls. showList places a two-row list in a bare activity and lays
 * it out at 480 by 800 so touch handling has real sizes. drag sends a down event, ten evenly
 * spaced moves and an up. The tests check that a short pull does nothing, a long pull refreshes
 * once until stopRefresh, and that footer clicks load more only when enabled and not already
 * loading.
 */
package com.drarilia.lingtong.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list's pull-to-refresh and load-more states: each starts once, and again only after its stop. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    private XListView list;
    /**
     * calls records the callbacks in order; JUnit makes a new instance for each test, so it starts
     * empty each time.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        // The list is measured and laid out by hand so its header and footer get sizes before any
        // touch arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step moves a tenth of the way; drag(100, 500) passes through 140, 180 and so on
            // up to 500.
            list.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private String headerHint() {
        return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString();
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        // A 50 pixel pull is too short to start a refresh.
        drag(100, 150);
        assertTrue("a short pull does not refresh", calls.isEmpty());
        drag(100, 500);
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals("正在加载...", headerHint());
        // A second full pull while refreshing must not call onRefresh again.
        drag(100, 500);
        assertEquals("no second refresh while refreshing", 1, calls.size());
        list.stopRefresh();
        assertEquals("下拉刷新", headerHint());
        drag(100, 500);
        assertEquals(2, calls.size());

        list.setPullRefreshEnable(false);
        list.stopRefresh();
        // With pull refresh disabled, a full pull after stopRefresh leaves the count at 2.
        drag(100, 500);
        assertEquals(2, calls.size());
    }

    @Test
    public void footerLoadsMoreOnlyWhenEnabledAndNotLoading() {
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // The footer content is hidden until setPullLoadEnable(true).
        assertFalse(footer.isShown());
        list.setPullLoadEnable(true);
        footer.performClick();
        // The second click lands while loading and must not call onLoadMore again.
        footer.performClick();
        assertEquals(Arrays.asList("more"), calls);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, calls.size());
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        // After the load stops and loading is disabled, a click on the footer is ignored.
        footer.performClick();
        assertEquals(2, calls.size());
    }
}
