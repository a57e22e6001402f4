/*
 * Exercises the door tab: tapping a cell in one of its two door grids, confirming the dialog, then
 * checking toasts, dialog text and rows the backend wrote to stub.Db. loggedIn starts the backend,
 * stores preferences for a returning user with saved credentials, runs the welcome screen and
 * returns the MainActivity it forwards to once the IM client has a user. Tests that change stub
 * rows (a house's fwid, a user's isstop) set the seeded value back in a finally block so the tests
 * after them start from the same data.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.wellcome.WelcomeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The door tab opens a gate after the confirm dialog, calls the lift to the resident's room, and refuses offline or stopped doors. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {

    /** The app from its launcher for the seeded user, whose earlier login left the phone and password. */
    static MainActivity loggedIn() throws Exception {
        AppRun.backend();
        // The "system" preferences get first_run false and a revision equal to the installed
        // versionCode, along with the saved phone and password.
        SharedPreferencesHelper system = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system");
        system.putStringValue("first_run", "false");
        system.putStringValue("revision", "" + RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode);
        system.putStringValue("phone", "13800000001");
        system.putStringValue("password", "lingtong123");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // WelcomeActivity hands over asynchronously, so the test waits for its started intent and
        // builds MainActivity from it, keeping any extras it carries.
        AppRun.until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // A non-null current IM user id marks the login as complete before any test taps a door.
        AppRun.until(() -> io.rong.imlib.RongIMClient.getInstance().getCurrentUserId() != null);
        return main;
    }

    /** The fragment of a tab of the main screen, after tapping that tab. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int index, Class<T> type) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // The fragment may not yet be attached right after the tab switch, so the test waits for
        // one of the type and returns the first match.
        AppRun.until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (T) main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** Taps the cell of the door with this name once the grid shows it. */
    static void tapDoor(GridView grid, String name) {
        // Each cell is built with getView and matched on its myText label; only the first match is
        // clicked, and an AssertionError names a door the grid lacks.
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.myText)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no door " + name);
    }

    @Test
    public void gateOpensAfterConfirmingAndTheLiftTakesTheCommand() throws Exception {
        AppRun.backend();
        // the resident lives in room 102 for this test
        stub.Db.first("houses", "id", "1").put("fwid", "13");
        try {
            View door = tab(loggedIn(), 2, MailListFragment.class).getView();

            tapDoor((GridView) door.findViewById(R.id.gridviewG), "东大门");
            AppRun.until(() -> MainScreenTest.dialogText(R.id.message).contains("小区大门"));
            // The confirm dialog names the community gate; btn_ok confirms the open.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AppRun.until(() -> MainScreenTest.dialogText(R.id.content).equals("^_^ 门已开"));
            // Today's date comes from DateUtil.dateOnly on the current time in seconds; the
            // records query for page 1, type 1, from today to today must list 东大门, showing the
            // open was logged.
            String today = DateUtil.dateOnly("" + System.currentTimeMillis() / 1000);
            AppRun.until(() -> get("/menjin.php/kmtjapi/kmjl?appuid=10001&p=1&type=1&starttime=" + today + "&endtime=" + today)
                    .contains("东大门"));

            tapDoor((GridView) door.findViewById(R.id.gridviewU), "1幢1单元电梯");
            AppRun.until(() -> ShadowToast.showedCustomToast("您的指令已送达梯控！", R.id.content));
            // The lift command is a chat message from uid 10001 with extra ladderControlCmd; the
            // newest one must carry room 102.
            List<Map<String, Object>> sent = stub.Db.where("chat_messages", "from", "10001", "extra", "ladderControlCmd");
            assertEquals("{\"room\":\"102\"}", stub.Db.s(sent.get(sent.size() - 1), "content"));
        } finally {
            stub.Db.first("houses", "id", "1").put("fwid", "12");
        }
    }

    @Test
    public void offlineDoorIsNotOpened() throws Exception {
        View door = tab(loggedIn(), 2, MailListFragment.class).getView();
        tapDoor((GridView) door.findViewById(R.id.gridviewG), "南大门");
        AppRun.until(() -> ShadowToast.showedCustomToast("该门禁没有在线，请联系物业！", R.id.content));
    }

    @Test
    public void stoppedRightsBlockTheUnitDoorButNotTheGate() throws Exception {
        // isstop is set before login so the door tab loads with the stopped rights.
        stub.Db.first("users", "uid", "10001").put("isstop", "1");
        try {
            View door = tab(loggedIn(), 2, MailListFragment.class).getView();
            tapDoor((GridView) door.findViewById(R.id.gridviewU), "1幢1单元");
            // The refusal dialog is there right after the tap, with no wait, while the gate still
            // reaches its confirm dialog.
            assertEquals("物业已停止你的开门权限，请联系物业！", MainScreenTest.dialogText(R.id.message));

            tapDoor((GridView) door.findViewById(R.id.gridviewG), "东大门");
            AppRun.until(() -> MainScreenTest.dialogText(R.id.message).contains("小区大门"));
        } finally {
            stub.Db.first("users", "uid", "10001").put("isstop", "0");
        }
    }

    /**
     * An IOException becomes an empty string, so a poll inside AppRun.until simply tries again
     * instead of failing.
     */
    static String get(String pathAndQuery) {
        try {
            return AppRun.get(pathAndQuery);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
