/*
 * Seeds ten extra fee bills for house 12, opens the bills screen from cell 2 of the home grid, and
 * checks the first page, the page order and the second page loaded from the list's footer. The
 * extra bills are removed by their "39" id prefix in finally.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.drarilia.lingtong.homepage.PropertyCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home grid's fee bills of the current house, a second page loaded from the list's foot. */
@RunWith(RobolectricTestRunner.class)
public class PropertyBillTest {

    /**
     * Counts only rows with a sum view, so the list's header and footer rows are left out.
     */
    static int bills(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getView(i, null, list).findViewById(R.id.sum) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void billsOfTheHouseAreListedPageByPage() throws Exception {
        AppRun.backend();
        // Ids 390 to 399, each ¥400.00, with addtime 1600000000 to 1600000009.
        for (int i = 0; i < 10; i++) {
            stub.Db.insert("bills", "id", "39" + i, "fwid", "12", "starttime", "1600000000", "endtime", "1600000000",
                    "jg", "400.00", "addtime", "160000000" + i);
        }
        try {
            PropertyCheckActivity bills = PropertyNoticeTest.openCell(MainScreenTest.started(), 2, PropertyCheckActivity.class);
            ListView list = bills.findViewById(R.id.xListView);
            // The first page holds ten bill rows.
            AppRun.until(() -> bills(list) == 10);
            assertEquals(-1, PropertyNoticeTest.row(list, R.id.sum, "¥380.00"));
            // ¥380.00 is not on the first page, and ¥400.00 lies two rows below ¥450.00.
            assertEquals(PropertyNoticeTest.row(list, R.id.sum, "¥450.00") + 2, PropertyNoticeTest.row(list, R.id.sum, "¥400.00"));

            View more = list.findViewById(R.id.xlistview_footer_content);
            assertEquals(View.VISIBLE, more.getVisibility());
            // The footer loads page 2, raising the count to 12, and then hides.
            more.performClick();
            AppRun.until(() -> bills(list) == 12);
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            stub.Db.table("bills").removeIf(b -> ((String) b.get("id")).startsWith("39"));
        }
    }
}
