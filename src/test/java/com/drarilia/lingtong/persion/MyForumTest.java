/*
 * Tests the personal forum screens against the stub backend: the two tabs of MyNoteActivity and
 * the favourites list. `texts` lists one view's text per data row, skipping header and footer
 * views. `tap` clicks the row showing a given text, and `page` finds a tab's fragment and its
 * list. The first test opens my thread, views its second picture, replies, then opens a replied
 * thread from the second tab. The second test adds five threads and checks paging. The third opens
 * and cancels a favourite. Rows each test inserts are removed in its `finally` block.
 */
package com.drarilia.lingtong.persion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.bbs.DetailMessageActivity;
import com.drarilia.lingtong.bbs.DetailMessageTest;
import com.drarilia.lingtong.bbs.PostMessageTest;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.img.ImagePagerActivity;
import com.drarilia.lingtong.model.ThemeInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My threads and the threads I replied to (the two tabs of MyNoteActivity), my favourites. */
@RunWith(RobolectricTestRunner.class)
public class MyForumTest {

    /** The text each row of the list shows in the view with this id. */
    public static List<String> texts(XListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Adapter positions run from the header count up to count minus footers, so the result
        // holds data rows only. A null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    static void tap(XListView list, int id, String text) {
        // Adding the header count turns a data-row index into an adapter position. The text must
        // be listed: an index of -1 would land on a header row.
        int i = texts(list, id).indexOf(text) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The list of the page of this kind in my posts and replies. */
    static XListView page(MyNoteActivity notes, Class<? extends Fragment> type) {
        // The first fragment of the requested type. Optional.get throws NoSuchElementException if
        // that tab's fragment has not been added.
        Fragment page = notes.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        return page.getView().findViewById(R.id.xListView);
    }

    @Test
    public void myThreadsAndRepliedThreads() throws Exception {
        PostMessageTest.signedIn(true);
        MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class).setup().get();
        XListView list = page(notes, FragmentComment.class);
        AppRun.until(() -> texts(list, R.id.subject).contains("周六一起打羽毛球"));
        // The name column of my thread's row shows the village, 邻通花园.
        assertEquals("邻通花园", texts(list, R.id.name).get(texts(list, R.id.subject).indexOf("周六一起打羽毛球")));
        tap(list, R.id.subject, "周六一起打羽毛球");
        Intent open = shadowOf(notes).getNextStartedActivity();
        assertEquals(MyDetailMessageActivity.class.getName(), open.getComponent().getClassName());

        // my thread, with two pictures, read and replied to
        stub.Db.first("threads", "tid", "704").put("img", "/uc_server/avatar.php?uid=10001&size=big,/uc_server/avatar.php?uid=10002&size=big");
        // Built after the img change above, so the detail page has two pictures.
        MyDetailMessageActivity d = Robolectric.buildActivity(MyDetailMessageActivity.class, open).setup().get();
        WebView web = d.findViewById(R.id.webview);
        String html; // the page the web view fetches
        // The shadow WebView renders nothing. The page is fetched from the URL it was asked to
        // load, and that HTML is passed to the picture tap below.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Page-load callbacks are not fired on their own here, so onPageFinished is called by hand
        // with the loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // a tap on the second picture: the pager opens at 2/2
        Intent pager = DetailMessageTest.tapSecondImage(d, web, html);
        ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        // The indicator reads position/total, 2 of 2 pictures.
        assertEquals("2/2", ((TextView) images.findViewById(R.id.indicator)).getText().toString());

        // The comment row opens the input before the message is typed and sent.
        d.findViewById(R.id.commLayout).performClick();
        ((EditText) d.findViewById(R.id.et_sendmessage)).setText("几点结束？");
        d.findViewById(R.id.btn_send).performClick();
        // The reply must first be stored for tid 704, then appear in the comment list.
        AppRun.until(() -> stub.Db.first("replies", "tid", "704", "message", "几点结束？") != null);
        AppRun.until(() -> texts(d.findViewById(R.id.listview), R.id.content).contains("几点结束？"));
        // a tap on the thread itself, the row above the comments, opens nothing
        XListView comments = d.findViewById(R.id.listview);
        // Position 1 is the thread's own row above the comments, and tapping it must start no
        // activity.
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 0);
        assertNull(shadowOf(d).getNextStartedActivity());

        // Switches to the replied-threads tab before its fragment's list is read.
        notes.findViewById(R.id.replyText).performClick();
        XListView list2 = page(notes, FragmentReply.class);
        AppRun.until(() -> texts(list2, R.id.subject).contains("谁家的快递放错了"));
        tap(list2, R.id.subject, "谁家的快递放错了");
        open = shadowOf(notes).getNextStartedActivity();
        assertEquals(DetailMessageActivity.class.getName(), open.getComponent().getClassName());
        // The thread travels as a serialized ThemeInfo under "themeinfo", and tid 703 identifies
        // it.
        assertEquals(703, ((ThemeInfo) open.getSerializableExtra("themeinfo")).tid);
    }

    @Test
    public void myThreadsComePageByPageUntilTheLast() {
        PostMessageTest.signedIn(true);
        // Five more threads (tids 791 to 795) make six of mine in all. Their dateline of
        // 1714400000 + tid puts them in order of tid.
        for (int tid = 791; tid <= 795; tid++) {
            stub.Db.insert("threads", "tid", "" + tid, "kind", "village", "city", "杭州市", "fid", "21", "fidname", "邻通花园",
                    "uid", "10001", "authorname", "张三", "subject", "帖子" + tid, "message", "", "dateline", "" + (1714400000 + tid),
                    "views", "0", "replies", "0", "displayorder", "0");
        }
        try {
            MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class).setup().get();
            XListView list = page(notes, FragmentComment.class);
            // The first page shows five of the six, and the footer stays visible because a next
            // page exists.
            AppRun.until(() -> texts(list, R.id.subject).size() == 5);
            View more = list.findViewById(R.id.xlistview_footer_content);
            assertEquals(View.VISIBLE, more.getVisibility());
            ((FragmentComment) notes.getSupportFragmentManager().getFragments().stream()
                    .filter(FragmentComment.class::isInstance).findFirst().get()).onLoadMore();
            AppRun.until(() -> texts(list, R.id.subject).size() == 6);
            // The second page brings the sixth thread, and the footer is hidden once the last page
            // is in.
            assertEquals(View.GONE, more.getVisibility());
        } finally {
            // Removes only rows with tid above 790, the five added here. The tid is parsed as a
            // number, so the seeded rows stay.
            stub.Db.table("threads").removeIf(t -> Integer.parseInt(stub.Db.s(t, "tid")) > 790);
        }
    }

    @Test
    public void favouritesOpenAndCancel() {
        PostMessageTest.signedIn(true);
        MyCollectActivity kept = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        XListView list = kept.findViewById(R.id.xListView);
        AppRun.until(() -> texts(list, R.id.title).contains("转让九成新婴儿车"));
        tap(list, R.id.title, "转让九成新婴儿车");
        Intent open = shadowOf(kept).getNextStartedActivity();
        assertEquals(MyDetailMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(702, ((ThemeInfo) open.getSerializableExtra("themeinfo")).tid);

        // a long press offers 取消收藏
        int i = texts(list, R.id.title).indexOf("转让九成新婴儿车") + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(i, null, list);
        // The long-click listener is called directly with the row's view and position.
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = menu.findViewById(R.id.listview);
        // Item 0 of the menu is the 取消收藏 (cancel favourite) entry.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        AppRun.until(() -> stub.Db.first("favorites", "tid", "702", "uid", "10001") == null);
        AppRun.until(() -> !texts(list, R.id.title).contains("转让九成新婴儿车"));
        // No favourites row with favid 901 remains.
        assertNull(stub.Db.first("favorites", "favid", "901"));
    }
}
