/*
 * Walks from the me tab's card row to the card screen and picks a unit row from the door list,
 * then confirms the dialog. Through the stub database it checks that user 10001 now has a card row
 * for the door's MAC address, whose command is JSON naming village, building, unit and room ids.
 * The add button then shows the list again.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding an access card at a door picked from the list, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class FaceKeyCardTest {

    @Test
    public void theDoorTakesTheCardOfTheRoom() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.cardlayout).performClick();
        RegisterFaceKeyActivity card = Robolectric.buildActivity(RegisterFaceKeyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) card.findViewById(R.id.xListView);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

        int row = 1 + 2; // the header, then the gates 东大门 and 南大门, then 1幢1单元
        // The view, the position and the id all use the header-inclusive adapter, so one index
        // serves for all three.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.until(() -> card.findViewById(R.id.addCardLayout).getVisibility() == View.VISIBLE);
        // The wait filters by user 10001 as well. The assertion below looks up by MAC alone and
        // reads the command column of the first match.
        AppRun.until(() -> stub.Db.first("cards", "mac", "AA:BB:CC:00:03:05", "uid", "10001") != null);
        assertEquals("{\"villageId\":\"2\",\"buildId\":\"3\",\"unitId\":\"5\",\"roomId\":\"12\"}",
                stub.Db.s(stub.Db.first("cards", "mac", "AA:BB:CC:00:03:05"), "command"));

        card.findViewById(R.id.addBtn).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
