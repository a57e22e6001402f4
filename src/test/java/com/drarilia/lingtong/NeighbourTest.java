/*
 * Opens the neighbour list screen directly, taps a neighbour to start a private chat, then uses
 * search to reach another neighbour. tap and row find a neighbour by the nickName text of adapter
 * views built on demand, and assertChatWith checks the URI of the intent that was started. The
 * list has to leave out the logged-in user's own name.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The neighbours of the village (a registered screen that nothing starts), search, then a private chat. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourTest {

    /** Taps the row of the neighbour with this name once the list shows it. */
    private static void tap(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.xListView);
        // row returns -1 while there is no adapter or no matching name, so the wait lasts until
        // the name appears.
        AppRun.until(() -> row(list, name) >= 0);
        int i = row(list, name);
        // The item is clicked with both position and id set to the matched index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int row(ListView list, String name) {
        // Each getView(i, null, list) call builds a fresh view just to read its name; rows without
        // a nickName view are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView nick = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nickName);
            if (nick != null && name.equals(nick.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static void assertChatWith(Activity a, String uid) {
        // Takes the very next started intent, so any other screen started first makes the path or
        // targetId check fail.
        Intent chat = shadowOf(a).getNextStartedActivity();
        Uri uri = chat.getData();
        assertEquals("/conversation/private", uri.getPath());
        assertEquals(uid, uri.getQueryParameter("targetId"));
    }

    @Test
    public void neighboursSearchAndChat() throws Exception {
        OpenDoorTest.loggedIn();
        NeightActivity neighbours = Robolectric.buildActivity(NeightActivity.class).setup().get();
        tap(neighbours, "王五");
        assertChatWith(neighbours, "10003");
        // The logged-in user must not appear among their own neighbours.
        assertEquals(-1, row((ListView) neighbours.findViewById(R.id.xListView), "张三"));

        neighbours.findViewById(R.id.searchLayout).performClick();
        SearchNeightActivity search = MePageTest.next(neighbours, SearchNeightActivity.class);
        ((EditText) search.findViewById(R.id.searchEdit)).setText("李");
        // After one character is typed, the hint area has to be hidden.
        assertEquals(View.GONE, search.findViewById(R.id.hitLayout).getVisibility());
        tap(search, "李四");
        assertChatWith(search, "10002");
        // Starting the chat from search also has to finish the search screen.
        assertTrue(search.isFinishing());
    }
}
