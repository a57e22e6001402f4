/*
 * Robolectric test of the call settings reached from the me tab: it toggles do-not-disturb,
 * changes the room's main caller through a confirm dialog and a list dialog, and checks that a
 * second change is refused. Backend rows for the room are restored in finally.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Do-not-disturb and the room's main caller, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class CallSetUpTest {

    @Test
    public void quietModeAndMainCallerAreSetForTheRoom() throws Exception {
        // Everything runs inside try so the house rows for room 12 are restored: iszhu "1" for uid
        // 10001 and "0" for the others, with miandarao removed.
        try {
            MainActivity main = OpenDoorTest.loggedIn();
            OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.callLayout).performClick();
            CallSetUpActivity setUp = Robolectric.buildActivity(CallSetUpActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TextView callName = (TextView) setUp.findViewById(R.id.callName);
            // Waits for the current main caller's name to load.
            AppRun.until(() -> callName.getText().toString().equals("张三"));

            ((ToggleButton) setUp.findViewById(R.id.toggleBtn)).performClick();
            // After the toggle the backend's room record for the user must show iszhu "2".
            AppRun.until(() -> ShadowToast.showedCustomToast("设置成功！", R.id.content));
            assertTrue(OpenDoorTest.get("/menjin.php/fwapi/fwuserinfo?xqid=2&fwid=12").contains("\"uid\":\"10001\",\"fwid\":\"12\",\"mobile\":\"13800000001\",\"username\":\"张三\",\"iszhu\":\"2\""));

            setUp.findViewById(R.id.mainCallLayout).performClick();
            // The confirm dialog is accepted first; picking list item 1 then makes that resident
            // the main caller.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
            choose.getListView().performItemClick(null, 1, 1);
            AppRun.until(() -> ShadowToast.showedCustomToast("主呼叫设置成功！", R.id.content));
            assertEquals("李四", callName.getText().toString());

            setUp.findViewById(R.id.mainCallLayout).performClick();
            // A second change is refused at once, so the toast is asserted without waiting.
            assertTrue(ShadowToast.showedCustomToast("您没有更换主呼叫权限，请到物业进行授权！", R.id.content));
        } finally {
            for (java.util.Map<String, Object> h : stub.Db.where("houses", "fwid", "12")) {
                h.put("iszhu", "10001".equals(h.get("uid")) ? "1" : "0");
                h.remove("miandarao");
            }
        }
    }
}
