/*
 * Exercises the alarm reached from the home grid's cell at position 3, checking both the screen
 * and the stub backend's "alarms" table. raise taps the cell, checks the warning and confirms it,
 * then builds the alarm screen from the started intent. relieve opens the cancel dialog and
 * submits a password. With a bound house, one alarm is stored, a second raise is refused, a wrong
 * password leaves it active and the right one clears it. With no usable house, nothing is written.
 * clearAlarms empties the table after each test so one test's alarm cannot block the next.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.drarilia.lingtong.homepage.ReportActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The home grid's alarm, after its warning: raised once, cancelled with the password; and with no house. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @After
    public void clearAlarms() {
        stub.Db.table("alarms").clear();
    }

    /** The alarm screen the third cell opens once its warning is confirmed. */
    static ReportActivity raise(MainActivity main) {
        GridView services = main.findViewById(R.id.noScrollgridview);
        services.performItemClick(services.getAdapter().getView(3, null, services), 3, 3);
        // The warning text is checked before confirming, so a different dialog at this point fails
        // here rather than later.
        assertEquals("报警需谨慎，请勿随意报警，报警后物业将第一时间联系您！", MainScreenTest.dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void relieve(ReportActivity report, String password) {
        report.findViewById(R.id.relieveBtn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText(password);
        edit.findViewById(R.id.yes).performClick();
    }

    @Test
    public void alarmIsRaisedOnceAndCancelledWithThePassword() throws Exception {
        MainActivity main = MainScreenTest.started();
        ReportActivity report = raise(main);
        AppRun.until(() -> report.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        // The alarm is looked up by the user's appuid 10001, and its fwid must carry the house id
        // "12".
        Map<String, Object> alarm = stub.Db.first("alarms", "appuid", "10001");
        assertEquals("12", alarm.get("fwid"));

        ReportActivity again = raise(main);
        // The second raise runs on a fresh screen; the custom toast is the refusal, and the table
        // must still hold one row.
        AppRun.until(() -> ShadowToast.showedCustomToast("您已报警，保安会尽快与您取得联系", R.id.content));
        assertEquals(1, stub.Db.table("alarms").size());

        relieve(again, "lingtong000");
        AppRun.until(() -> ShadowToast.showedCustomToast("解除报警密码输入错误！", R.id.content));
        // alarm is the map fetched earlier and read again, so the test relies on it being the live
        // row: zt stays "1" after the wrong password and becomes "0" after the right one.
        assertEquals("1", alarm.get("zt"));
        relieve(again, "lingtong123");
        // The screen finishing is taken as the sign that the cancel went through.
        AppRun.until(again::isFinishing);
        assertEquals("0", alarm.get("zt"));
    }

    @Test
    public void noAlarmWithoutABoundHouse() throws Exception {
        MainActivity main = MainScreenTest.started();
        SharedPreferencesHelper system = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system");
        // Pointing the saved room at "15" makes the backend answer that alarms are not open for
        // this property; the screen still opens, but its success layout stays hidden.
        system.putStringValue("room_id", "15");
        ReportActivity report = raise(main);
        AppRun.until(() -> MainScreenTest.dialogText(R.id.message).equals("当前物业暂时还没有开通报警功能！"));
        assertEquals(View.GONE, report.findViewById(R.id.successLayout).getVisibility());

        // A blank village_id makes the grid show the house-certification prompt without starting
        // the alarm screen.
        system.putStringValue("village_id", "");
        GridView services = main.findViewById(R.id.noScrollgridview);
        services.performItemClick(services.getAdapter().getView(3, null, services), 3, 3);
        assertEquals("请到房屋管理中提交房屋认证信息！", MainScreenTest.dialogText(R.id.message));
        // Every queued intent is drained; intents without a component, such as permission
        // requests, are allowed, but none may target ReportActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(ReportActivity.class.getName()));
        }
        assertTrue(stub.Db.table("alarms").isEmpty());
    }
}
