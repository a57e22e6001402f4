/*
 * Drives the home grid's notice cell under Robolectric and checks which notices are listed, in
 * what order, and that one opens in full. openCell taps a grid cell and builds the screen that tap
 * started. row scans a list's adapter for the first row whose text view contains a string. The
 * list fills in the background, so the test waits for the first expected title before comparing
 * positions, then taps that row and builds the detail screen from the intent it started.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.homepage.PropertyActivity;
import com.drarilia.lingtong.homepage.PropertyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home grid's notices: the ones of the user's village, building and unit, and one read in full. */
@RunWith(RobolectricTestRunner.class)
public class PropertyNoticeTest {

    /** The screen a home grid cell opens. */
    static <T extends android.app.Activity> T openCell(MainActivity main, int cell, Class<T> screen) {
        GridView services = main.findViewById(R.id.noScrollgridview);
        // The cell's view comes straight from the adapter, so the grid need not be laid out; the
        // cell index is passed as both position and id.
        services.performItemClick(services.getAdapter().getView(cell, null, services), cell, cell);
        // getNextStartedActivity takes the intent the tap queued, and setup runs the new screen
        // through create, start and resume.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The list position whose view rowId shows the text, or -1. */
    public static int row(ListView list, int rowId, String text) {
        // The adapter check sits in the loop condition, so a list with no adapter yet gives -1
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(rowId);
            // The match uses contains, not equals, and the first matching row wins, so a longer
            // title holding the text also counts.
            if (t != null && t.getText().toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void noticesOfTheHouseAreListedAndOneIsRead() throws Exception {
        PropertyActivity notices = openCell(MainScreenTest.started(), 4, PropertyActivity.class);
        ListView list = notices.findViewById(R.id.xListView);
        AppRun.until(() -> row(list, R.id.title, "停水通知") >= 0);
        // The unit's lift notice must be the row directly above the water notice; for example,
        // water at 3 expects the lift notice at 2.
        assertEquals(row(list, R.id.title, "停水通知") - 1, row(list, R.id.title, "1幢1单元电梯保养"));
        // A notice of another building must not appear for this user.
        assertEquals(-1, row(list, R.id.title, "2幢外墙清洗"));

        int at = row(list, R.id.title, "停水通知");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        TextView content = detail.findViewById(R.id.content);
        // The body loads after the screen opens, so the title is checked only once the content
        // text has arrived.
        AppRun.until(() -> content.getText().toString().startsWith("5月8日9:00至12:00"));
        assertEquals("停水通知", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }
}
