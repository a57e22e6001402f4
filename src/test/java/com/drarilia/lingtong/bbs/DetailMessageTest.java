/*
 * Drives the forum thread screen through a full session against the test backend. listed finds a
 * thread as the village forum's list parses it, and open builds the screen with that thread and
 * completes the web view's page load by hand. rows unwraps the XListView's header adapter to reach
 * the comment rows, and send types into the reply box and taps send. The main test replies,
 * answers a comment, praises, keeps, shares and opens the author, checking both the screen and the
 * stub tables. The second test seeds a thread with two images and taps the second through the
 * page's JavaScript bridge.
 */
package com.drarilia.lingtong.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.img.ImagePagerActivity;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.persion.FriendInfoActivity;
import com.drarilia.lingtong.persion.PraisePersionActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A village thread read, replied to, a comment answered, praised, kept, shared, its author and images opened. */
@RunWith(RobolectricTestRunner.class)
public class DetailMessageTest {

    /** The thread as the village forum's list hands it over on a tap. */
    static ThemeInfo listed(String tid) throws Exception {
        // Only page 1 of forum 21 is searched, so the thread must be listed there or the
        // AssertionError below is thrown.
        for (ThemeInfo t : new ParseData().parseCommunityResult(AppRun.get("/api/menjin/forum_forumdisplay.php?fid=21&page=1"))) {
            // The tid is compared as a string, so the check holds whatever numeric type ThemeInfo
            // uses for it.
            if (String.valueOf(t.tid).equals(tid)) {
                return t;
            }
        }
        throw new AssertionError("no thread " + tid);
    }

    /** The screen with the thread, its page loaded as the web view reports it. */
    static DetailMessageActivity open(ThemeInfo t) {
        DetailMessageActivity d = Robolectric.buildActivity(DetailMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailMessageActivity.class)
                        .putExtra("themeinfo", t).putExtra("tag", 1)).setup().get();
        WebView web = d.findViewById(R.id.webview);
        // The web view must have been asked to load this thread's page before the load is
        // completed by hand.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api/menjin/wenzhang.php?tid=" + t.tid));
        try {
            AppRun.get("/api/menjin/wenzhang.php?tid=" + t.tid); // the page the web view fetches
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's web view never finishes a load by itself, so onPageFinished is called here
        // to run whatever the screen does once its page is ready.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return d;
    }

    static ListAdapter rows(DetailMessageActivity d) {
        // XListView wraps its adapter with header and footer rows; the wrapped adapter counts
        // comments only, starting at 0.
        return ((HeaderViewListAdapter) ((XListView) d.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
    }

    /** The nested replies a comment row shows. */
    static String subReplies(DetailMessageActivity d, int i) {
        // getView builds a fresh row on each call, so the text reflects the adapter's current
        // data.
        return ((TextView) rows(d).getView(i, null, d.findViewById(R.id.listview)).findViewById(R.id.addContent)).getText().toString();
    }

    static void send(DetailMessageActivity d, String text) {
        ((EditText) d.findViewById(R.id.et_sendmessage)).setText(text);
        d.findViewById(R.id.btn_send).performClick();
    }

    /** Taps the second image of the page through its imagelistner bridge until the pager opens at it (the image list comes after the page has loaded). */
    public static Intent tapSecondImage(Activity screen, WebView web, String html) {
        // The pattern captures the src of each img tag; two calls to find leave group(1) at the
        // second image.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        assertTrue(img.find() && img.find());
        // The bridge object is registered under "imagelistner" and reached by reflection because
        // its class is not visible here as a type.
        Object page = shadowOf(web).getJavascriptInterface("imagelistner");
        Intent[] pager = new Intent[1];
        // The call is repeated because the image list is filled only after the page load; intents
        // started without index 1 are taken from the queue and dropped.
        AppRun.until(() -> {
            try {
                page.getClass().getMethod("openImage", String.class).invoke(page, img.group(1));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            pager[0] = shadowOf(screen).getNextStartedActivity();
            return pager[0] != null && pager[0].getIntExtra("image_index", -1) == 1;
        });
        return pager[0];
    }

    @Test
    public void readReplyAnswerPraiseKeepShareAndOpen() throws Exception {
        PostMessageTest.signedIn(true);
        DetailMessageActivity d = open(listed("703"));
        // Thread 703 must show one comment whose nested replies already include the "不客气" answer.
        AppRun.until(() -> rows(d).getCount() == 1 && subReplies(d, 0).contains("不客气"));
        assertEquals("李四：不客气", subReplies(d, 0));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The screen reports the thread as viewed with a "communityViews" broadcast.
        AppRun.until(() -> sent.stream().anyMatch(i -> "communityViews".equals(i.getAction())));

        // reply to the thread
        d.findViewById(R.id.commLayout).performClick();
        send(d, "我也看到了");
        // A reply to the thread itself appends a second comment row and a row in the stub
        // "replies" table.
        AppRun.until(() -> rows(d).getCount() == 2);
        assertEquals("我也看到了", ((CommentyInfo) rows(d).getItem(1)).content);
        assertNotNull(stub.Db.first("replies", "tid", "703", "message", "我也看到了"));

        // answer the first comment: its row gets the answer
        rows(d).getView(0, null, d.findViewById(R.id.listview)).findViewById(R.id.replay).performClick();
        AppRun.until(() -> d.findViewById(R.id.commentyLayout).getVisibility() == View.VISIBLE);
        // Answering a comment puts its author's name in the reply box hint.
        assertEquals("回复张三", ((EditText) d.findViewById(R.id.et_sendmessage)).getHint().toString());
        send(d, "好的");
        // The answer is added to row 0's nested replies, not as a new row.
        AppRun.until(() -> subReplies(d, 0).endsWith("张三：好的"));

        // a box for a comment, closed: the next reply goes to the thread
        rows(d).getView(1, null, d.findViewById(R.id.listview)).findViewById(R.id.replay).performClick();
        AppRun.until(() -> d.findViewById(R.id.commentyLayout).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.closeBtn).performClick();
        d.findViewById(R.id.commLayout).performClick();
        send(d, "已经取走了");
        AppRun.until(() -> rows(d).getCount() == 3);
        // Closing the comment box resets the target, so the reply becomes row 3 and row 1 gets no
        // nested answer.
        assertEquals("", subReplies(d, 1));

        // praise, then who praised
        d.findViewById(R.id.praiseLayout).performClick();
        TextView sum = d.findViewById(R.id.sum);
        // Praise is confirmed by the counter text rather than by the table.
        AppRun.until(() -> "1 人赞过".equals(sum.getText().toString()));
        d.findViewById(R.id.praisePersionLayout).performClick();
        Intent praisers = shadowOf(d).getNextStartedActivity();
        assertEquals(PraisePersionActivity.class.getName(), praisers.getComponent().getClassName());
        // Extra "flag" "message" tells the praise list which kind of item to load.
        assertEquals("message", praisers.getStringExtra("flag"));
        PraisePersionActivity who = Robolectric.buildActivity(PraisePersionActivity.class, praisers).setup().get();
        AppRun.until(() -> ((XListView) who.findViewById(R.id.listview)).getAdapter() != null
                && ((HeaderViewListAdapter) ((XListView) who.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter().getCount() == 1);
        // Position 1 is used because position 0 of the list is its header row.
        assertEquals("张三", ((FriendsInfo) ((XListView) who.findViewById(R.id.listview)).getItemAtPosition(1)).nickName);

        // keep it
        d.findViewById(R.id.collectLayout).performClick();
        AppRun.until(() -> stub.Db.first("favorites", "tid", "703", "uid", "10001") != null);

        // share it to QQ: the link goes out through the share sheet
        d.findViewById(R.id.setupButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(d).getNextStartedActivity();
        // The share is a chooser wrapping a text intent that carries the thread's share link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("forum_viewthreadwebshare.php?tid=703"));

        // the author's profile
        AppRun.until(() -> {
            d.findViewById(R.id.headImg).performClick();
            return shadowOf(d).peekNextStartedActivity() != null;
        });
        Intent profile = shadowOf(d).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("李四", ((FriendsInfo) profile.getSerializableExtra("friend_info")).nickName);

        // a tap on the thread itself, the row above the comments, opens nothing
        XListView list = d.findViewById(R.id.listview);
        // Position 1 with id 0 is the thread row; tapping it must queue no intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void imagesOfTheThreadInThePager() throws Exception {
        PostMessageTest.signedIn(true);
        // Thread 790 in forum 21 has an empty body and two image paths in its comma-separated img
        // field.
        stub.Db.insert("threads", "tid", "790", "kind", "village", "city", "杭州市", "fid", "21", "fidname", "邻通花园",
                "uid", "10002", "authorname", "李四", "subject", "两张照片", "message", "", "dateline", "1714400000",
                "views", "0", "replies", "0", "displayorder", "0",
                "img", "/uc_server/avatar.php?uid=10002&size=big,/uc_server/avatar.php?uid=10003&size=big");
        DetailMessageActivity d = open(listed("790"));
        // the second image's address as the page gives it, tapped
        Intent pager = tapSecondImage(d, d.findViewById(R.id.webview), AppRun.get("/api/menjin/wenzhang.php?tid=790"));
        // Both addresses are handed to the pager, and the indicator "2/2" shows it opened at the
        // second.
        assertEquals(2, pager.getStringArrayExtra("image_urls").length);
        ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals("2/2", ((TextView) images.findViewById(R.id.indicator)).getText().toString());
    }
}
