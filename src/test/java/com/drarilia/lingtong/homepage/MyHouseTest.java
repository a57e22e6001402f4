/*
 * Holds the helpers the other screen tests reuse, plus a test of switching the current house.
 * login runs the app's own Login request against the backend and waits until a uid appears in the
 * "system" prefs. tapRow and status find a ListView row by the text in one of its views through
 * PropertyNoticeTest.row and rebuild that row with the adapter. The test seeds two extra houses
 * for the logged-in user, checks each row's status, tries switching to a pending house and then to
 * an approved one, checks the rewritten prefs, the broadcast and the isxz flags, and puts the seed
 * back in finally.
 */
package com.drarilia.lingtong.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.PropertyNoticeTest;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.loginregister.Login;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The house list of the home grid's first cell, and switching to another approved house. */
@RunWith(RobolectricTestRunner.class)
public class MyHouseTest {

    /** Logs in through the app's own Login, which leaves the prefs every screen reads. */
    static SharedPreferencesHelper login(String phone, String password) {
        AppRun.backend();
        SharedPreferencesHelper system = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system");
        RequestParams params = new RequestParams();
        params.add("userlogin", phone);
        params.add("password", password);
        // The handler is bound to the main looper, so Login's replies are posted to the looper
        // that Robolectric runs in the test.
        new Login(new Handler(Looper.getMainLooper()), system, password, params, RuntimeEnvironment.getApplication(), null)
                .logining(false);
        // uid is written only once the login reply has been handled, so the prefs helper is
        // returned only after that.
        AppRun.until(() -> system.getStringValue("uid") != null);
        return system;
    }

    /** Taps the list row whose view rowId shows the text, once the list shows it. */
    static void tapRow(ListView list, int rowId, String text) {
        AppRun.until(() -> PropertyNoticeTest.row(list, rowId, text) >= 0);
        // The index is looked up again after the wait; it holds only while the list does not
        // change before the click.
        int i = PropertyNoticeTest.row(list, rowId, text);
        // getView with a null convertView builds a fresh row, and the position is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static String status(ListView list, String unit) {
        // There is no wait here, so the caller must make sure the row is already shown.
        View v = list.getAdapter().getView(PropertyNoticeTest.row(list, R.id.unit, unit), null, list);
        return ((TextView) v.findViewById(R.id.statusText)).getText().toString();
    }

    @Test
    public void approvedHouseIsSwitchedToAndOthersShowTheirState() {
        AppRun.backend();
        // The approved house has zt "1" and isxz "0"; the pending one below has zt "0". Both
        // belong to the same uid as the login.
        Map<String, Object> second = stub.Db.insert("houses", "uid", "10001", "fwid", "14", "zt", "1", "isxz", "0",
                "identity", "3", "name", "张三", "mobile", "13800000001");
        Map<String, Object> pending = stub.Db.insert("houses", "uid", "10001", "fwid", "15", "zt", "0", "isxz", "0",
                "identity", "1", "name", "张三", "mobile", "13800000001");
        try {
            SharedPreferencesHelper system = login("13800000001", "lingtong123");
            // Before the switch, room_id points at house 12, the one already in use.
            assertEquals("12", system.getStringValue("room_id"));
            MyHouseActivity houses = Robolectric.buildActivity(MyHouseActivity.class).setup().get();
            ListView list = houses.findViewById(R.id.xListView);
            // Waiting for a seeded row means the list has loaded the houses added just above.
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.unit, "2幢1单元101") >= 0);
            assertEquals("使用中", status(list, "1幢1单元101"));
            assertEquals("已认证", status(list, "1幢2单元201"));
            assertEquals("审核中", status(list, "2幢1单元101"));

            tapRow(list, R.id.unit, "2幢1单元101");
            // Tapping the pending house only shows a toast, and room_id stays "12".
            assertTrue(ShadowToast.showedCustomToast("通过认证的房屋才能切换", R.id.content));
            assertEquals("12", system.getStringValue("room_id"));

            tapRow(list, R.id.unit, "1幢2单元201");
            // Tapping the approved house closes the list, after which the prefs hold its values.
            AppRun.until(houses::isFinishing);
            assertEquals("14", system.getStringValue("room_id"));
            assertEquals("201", system.getStringValue("room_name"));
            assertEquals("6", system.getStringValue("unit_id"));
            assertEquals("2单元", system.getStringValue("unit_name"));
            assertEquals("邻通花园", system.getStringValue("village_name"));
            Application app = RuntimeEnvironment.getApplication();
            // From all broadcasts the app has sent, the first one whose action is "change" is
            // taken.
            Intent change = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "change".equals(i.getAction())).findFirst().get();
            assertEquals("邻通花园", change.getStringExtra("village"));
            assertEquals("杭州市", change.getStringExtra("city"));
            // isxz moves from the old house, row id 1, to house 14.
            assertEquals("1", second.get("isxz"));
            assertEquals("0", stub.Db.first("houses", "id", "1").get("isxz"));
        } finally {
            // The seeded rows are removed by identity and row 1 gets isxz "1" back, so later tests
            // start with the same house in use.
            stub.Db.table("houses").remove(second);
            stub.Db.table("houses").remove(pending);
            stub.Db.first("houses", "id", "1").put("isxz", "1");
        }
    }
}
