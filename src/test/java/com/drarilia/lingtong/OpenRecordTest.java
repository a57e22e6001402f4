/*
 * Opens OpenRecordActivity from the me tab, then filters it through the select popup: a kind of
 * opening, a start and an end day each picked on SelectDateActivity, and a confirm. The records
 * field is set by open and read by every other helper, so each test calls open first. A hidden
 * progressbarLayout is taken as the sign that a load has finished. filter shows it before
 * confirming, so its wait cannot pass on the earlier load's state.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.persion.OpenRecordActivity;
import com.drarilia.lingtong.persion.SelectDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The open records from the me tab, filtered by kind and by days picked on SelectDateActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecordTest {

    /**
     * Null until open() builds the activity from the intent the me tab starts.
     */
    private OpenRecordActivity records;

    private void open() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.recordlayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        records = Robolectric.buildActivity(OpenRecordActivity.class, next).setup().get();
        AppRun.until(() -> records.findViewById(R.id.progressbarLayout).getVisibility() == View.GONE);
    }

    private ListAdapter adapter() {
        ListAdapter a = ((XListView) records.findViewById(R.id.xListView)).getAdapter();
        // Works whether or not the list has wrapped its adapter for headers.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private int rows() {
        // Zero rows while no adapter is set yet.
        return adapter() == null ? 0 : adapter().getCount();
    }

    /** Opens the date screen from the filter and picks the day there. */
    private void pick(View popup, int layout, int year, int month, int day) {
        popup.findViewById(layout).performClick();
        Intent next = shadowOf(records).getNextStartedActivity();
        // DatePicker months start at zero, hence month - 1; picking (2024, 5, 1) sets the first of
        // May.
        Activity date = Robolectric.buildActivity(SelectDateActivity.class, next).setup().get();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        date.findViewById(R.id.sureBtn).performClick();
        // Running the main looper delivers the picked date back to the records screen before the
        // next step reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void filter(int kind, int[] from, int[] to) {
        records.findViewById(R.id.selectButton).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popup = pop.getContentView();
        popup.findViewById(kind).performClick();
        pick(popup, R.id.startLayout, from[0], from[1], from[2]);
        pick(popup, R.id.endLayout, to[0], to[1], to[2]);
        assertEquals(String.format("%d-%02d-%02d", from[0], from[1], from[2]),
                ((TextView) popup.findViewById(R.id.startTime)).getText().toString());
        // Forced visible so the wait below sees this filter's load end, not the one before.
        records.findViewById(R.id.progressbarLayout).setVisibility(View.VISIBLE);
        popup.findViewById(R.id.sureBtn).performClick();
        AppRun.until(() -> records.findViewById(R.id.progressbarLayout).getVisibility() == View.GONE);
    }

    @Test
    public void recordsAreFilteredByKindAndDays() throws Exception {
        open();
        // At least four records are listed before any filter.
        AppRun.until(() -> rows() >= 4);

        // Face openings during May 2024: exactly one, whose type column reads 人脸开门.
        filter(R.id.faceOpenText, new int[]{2024, 5, 1}, new int[]{2024, 5, 31});
        assertEquals(1, rows());
        assertEquals("人脸开门", ((TextView) adapter().getView(0, null, null).findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void aRangeWithoutRecordsShowsTheTip() throws Exception {
        open();
        // Card openings on 1 to 8 May 2024 leave the list empty and show the tip layout.
        filter(R.id.cardOpenText, new int[]{2024, 5, 1}, new int[]{2024, 5, 8});
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, records.findViewById(R.id.tipLayout).getVisibility());
    }
}
