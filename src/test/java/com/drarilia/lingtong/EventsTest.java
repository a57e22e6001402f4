/*
 * Drives the home page's events flow on Robolectric. It goes from the main screen to the event
 * list, then to one event's detail page, its sign-up dialog, a new comment, the full comment
 * screen and the share chooser. The static helpers read ListView rows through the unwrapped
 * adapter, so header views never shift data indices. They find a row by the text of one child view
 * and click it at its whole-list position. started and next take intents off the activity's queue
 * of started intents and drop every one that does not match. freshTaps is called before the first
 * tap and again before the repeated sign-up tap.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.homepage.ActionDetailActivity;
import com.drarilia.lingtong.homepage.ActionListActivity;
import com.drarilia.lingtong.homepage.MoreCommentActivity;
import com.drarilia.lingtong.util.ButtonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The events from the home page's 更多: sign up with a phone, comment, read all comments, share. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The list's own rows, without its header views. */
    static ListAdapter rows(ListView list) {
        // HeaderViewListAdapter wraps the real adapter when the list has header or footer views.
        // Unwrapping makes index 0 the first data row instead of a header.
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        // Returns 0 while no adapter is set, so a polled row count does not throw on a list that
        // has not loaded yet.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    static String text(View parent, int id) {
        // Throws if the id is absent from the parent or its view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row whose view with this id shows text containing the given text, once the list shows it. */
    static View row(ListView list, int id, String text) {
        // The condition calls find afresh each time, so it always checks against what the adapter
        // holds at that moment.
        AppRun.until(() -> find(list, id, text) >= 0);
        // find runs again here because the index from the wait is not kept. Both lookups assume
        // the rows have not changed in between.
        return rows(list).getView(find(list, id, text), null, list);
    }

    static int find(ListView list, int id, String text) {
        // Builds a new row view for every index on each call. The first match wins, so duplicate
        // texts resolve to the lowest index.
        for (int i = 0; i < count(list); i++) {
            if (text(rows(list).getView(i, null, list), id).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps that row as a person would. */
    static void tap(ListView list, int id, String text) {
        View row = row(list, id, text);
        // performItemClick takes the position in the whole list, so the header count is added
        // back. With one header and the match at data row 2, the position is 3.
        list.performItemClick(row, list.getHeaderViewsCount() + find(list, id, text), 0);
    }

    /** Each test's clock starts again, but the app's double-tap guard remembers the last tap of an earlier test. */
    static void freshTaps() {
        // The return value is ignored; only the call's effect on the guard's remembered time
        // matters.
        ButtonUtils.isFastDoubleClick(0);
    }

    /** The next activity the app starts that is of this kind (other starts, such as permission requests, pass). */
    static Intent started(Activity from, Predicate<Intent> kind) {
        // A one-element array lets the lambda record the match, since a captured local must be
        // effectively final.
        Intent[] found = {null};
        AppRun.until(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Each evaluation takes one intent off the queue. A non-matching intent is dropped,
            // and a null keeps any earlier match.
            found[0] = i != null && kind.test(i) ? i : found[0];
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen the app starts, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Matching on the component's class name skips implicit intents that have no component,
        // such as a chooser.
        Intent intent = started(from, i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        // setup() runs create, start and resume, so the returned screen has its views inflated.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void signUpCommentReadAllCommentsAndShare() throws Exception {
        freshTaps();
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 0, HomePageFragment.class);
        // The wait allows for moreLayout not existing yet right after the tab is selected.
        AppRun.until(() -> main.findViewById(R.id.moreLayout) != null);
        main.findViewById(R.id.moreLayout).performClick();
        ActionListActivity events = next(main, ActionListActivity.class);
        tap(events.findViewById(R.id.xListView), R.id.actionTitle, "邻里健步走");

        ActionDetailActivity detail = next(events, ActionDetailActivity.class);
        WebView page = detail.findViewById(R.id.webview);
        // Event 101 is also the one used by the sign-up check and the share link below.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/hdhtapi/hdshow?id=101"));
        // Robolectric's WebView loads nothing, so the test reports 100 per cent progress to the
        // page's chrome client itself.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        ListView comments = detail.findViewById(R.id.listview);
        AppRun.until(() -> count(comments) == 3);
        // Row 0 holds the newest comment, which the check after sending relies on as well.
        assertEquals("记得带水", text(rows(comments).getView(0, null, comments), R.id.content));

        detail.findViewById(R.id.reportLayout).performClick();
        // The phone-number dialog is taken as the most recently shown dialog.
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.editText)).setText("13800000001");
        phone.findViewById(R.id.yes).performClick();
        AppRun.until(() -> ShadowToast.showedCustomToast("恭喜您，报名成功！", R.id.content));
        // Asks the backend directly whether user 10001 is now signed up for event 101.
        assertTrue(AppRun.get("/menjin.php/hdhtapi/isbm?id=101&appuid=10001").contains("yes"));
        // a second tap does not sign up again
        freshTaps();
        detail.findViewById(R.id.reportLayout).performClick();
        assertTrue(ShadowToast.showedCustomToast("您已报名，无需再报名！", R.id.content));
        // The label is read from the whole window because reportText sits inside reportLayout.
        assertEquals("已报名", text(detail.getWindow().getDecorView(), R.id.reportText));

        detail.findViewById(R.id.commentLayout).performClick();
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("我也去");
        detail.findViewById(R.id.btnSend).performClick();
        // Sending adds the new comment at the top, so the count goes from 3 to 4 and the comment
        // appears in row 0.
        AppRun.until(() -> count(comments) == 4);
        assertEquals("我也去", text(rows(comments).getView(0, null, comments), R.id.content));
        // Only the yyyy-MM-dd prefix is compared, formatted in the test machine's default time
        // zone.
        assertTrue(text(rows(comments).getView(0, null, comments), R.id.date)
                .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // The link to all comments is a view inside the comment row itself.
        rows(comments).getView(0, null, comments).findViewById(R.id.moreComment).performClick();
        MoreCommentActivity all = next(detail, MoreCommentActivity.class);
        ListView allComments = all.findViewById(R.id.xListView);
        // The full screen expects 5 rows, one more than the detail list's 4.
        AppRun.until(() -> count(allComments) == 5);
        assertEquals("我也去", text(rows(allComments).getView(0, null, allComments), R.id.content));
        assertEquals("张三", text(rows(allComments).getView(0, null, allComments), R.id.authorname));

        detail.findViewById(R.id.shareLayout).performClick();
        // Item 0 of the share dialog's list is the choice that leads to the system chooser checked
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = started(detail, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent's text holds
        // the share link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/hdhtapi/sharehdshow?id=101"));
    }
}
