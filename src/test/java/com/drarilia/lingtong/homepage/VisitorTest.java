/*
 * Drives the visitor-password screens through Robolectric against the stub backend's visitors
 * table. `form` opens the add screen from the list, picks the second validity option and types the
 * phone. `message` reads the newest dialog's text, so a test can wait on a prompt. One test
 * creates a password, checks its validity span and list position, shares it, follows the shared
 * link and then cancels it. The other two tests cover refusals: a user with no bound house, and an
 * empty phone. The cleanup in `finally` leaves only the visitors row with id 51, which the refusal
 * test counts on.
 */
package com.drarilia.lingtong.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.PropertyNoticeTest;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.util.ButtonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Visitor passwords from the home grid's second cell: create, list, share, cancel; and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /** The new-visitor screen of the list's top button, with a validity picked and the phone typed. */
    static AddVisitorActivity form(VisitorActivity visitors, String phone) {
        // The top button starts AddVisitorActivity, and the shadow records that intent. Building
        // the activity from the same intent keeps any extras the list screen passes.
        visitors.findViewById(R.id.topButton).performClick();
        AddVisitorActivity add = Robolectric.buildActivity(AddVisitorActivity.class,
                shadowOf(visitors).getNextStartedActivity()).setup().get();
        // The time row opens a dialog with a list of validity options. Position 1 is the second
        // option, 三天 (three days): 72 × 3600 = 259200 seconds, the span checked after submitting.
        add.findViewById(R.id.timeLayout).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        assertEquals("三天", ((TextView) add.findViewById(R.id.timeText)).getText().toString());
        ((EditText) add.findViewById(R.id.telEdit)).setText(phone);
        // the double-click guard keeps the last button in a static, and each test's clock starts again
        ButtonUtils.isFastDoubleClick(0);
        return add;
    }

    /**
     * Returns "" when there is no dialog or it has no message view, so callers can poll with
     * equals and need no null checks.
     */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void passwordIsCreatedListedSharedAndCancelled() throws Exception {
        MyHouseTest.login("13800000001", "lingtong123");
        try {
            VisitorActivity visitors = Robolectric.buildActivity(VisitorActivity.class).setup().get();
            ListView list = visitors.findViewById(R.id.xListView);
            // The seeded password 482913 must be listed before anything is created, so the later
            // ordering check compares against a loaded list.
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.vpasswd, "482913") >= 0);

            AddVisitorActivity add = form(visitors, "13900000123");
            add.findViewById(R.id.submitButton).performClick();
            AppRun.until(add::isFinishing);
            // Looks up the row the submit stored, found by the visitor's phone. The server keeps
            // starttime and endtime as numeric strings.
            Map<String, Object> made = stub.Db.first("visitors", "fkmobile", "13900000123");
            assertEquals(72 * 3600, Long.parseLong((String) made.get("endtime")) - Long.parseLong((String) made.get("starttime")));
            String password = (String) made.get("password");
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.vpasswd, password) >= 0);
            // The new password's row index is lower than the seeded one's, so the list shows newer
            // entries first.
            assertTrue(PropertyNoticeTest.row(list, R.id.vpasswd, password) < PropertyNoticeTest.row(list, R.id.vpasswd, "482913"));

            // `at` is reused for the cancel button below, so both taps act on the new password's
            // row.
            int at = PropertyNoticeTest.row(list, R.id.vpasswd, password);
            list.getAdapter().getView(at, null, list).findViewById(R.id.shareLayout).performClick();
            AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            Intent sent = shadowOf(visitors).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("访客开门密码：" + password));
            String link = text.substring(text.indexOf("http://"));
            assertTrue(AppRun.get(link.substring(link.indexOf("/menjin.php"))).contains(password));

            list.getAdapter().getView(at, null, list).findViewById(R.id.cancelLayout).performClick();
            // Cancelling first asks for confirmation; nothing changes until btn_ok is tapped.
            AppRun.until(() -> message().equals("你确定要取消该访客密码？"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            AppRun.until(() -> ShadowToast.showedCustomToast("密码取消成功！", R.id.content));
            // PropertyNoticeTest.row gives -1 once the password is no longer in the list.
            assertEquals(-1, PropertyNoticeTest.row(list, R.id.vpasswd, password));
            // The cancel marks the visitor row with zt "0".
            assertEquals("0", made.get("zt"));
        } finally {
            // Removes every visitors row except id 51, so a later test sees only that seeded row.
            // noPasswordWithoutABoundVillage expects a size of 1.
            stub.Db.table("visitors").removeIf(v -> !"51".equals(v.get("id")));
        }
    }

    @Test
    public void noPasswordWithoutABoundVillage() {
        AppRun.backend();
        // A user with a login but no house, so the server refuses the password.
        stub.Db.insert("users", "uid", "10009", "mobile", "13800000009", "password", "nohouse9", "name", "王五", "isstop", "0");
        try {
            MyHouseTest.login("13800000009", "nohouse9");
            AddVisitorActivity add = form(Robolectric.buildActivity(VisitorActivity.class).setup().get(), "13900000124");
            add.findViewById(R.id.submitButton).performClick();
            AppRun.until(() -> message().equals("请先提交房屋认证，认证后才能创建开门密码"));
            // The only row left is the seeded one, so the refused submit stored nothing.
            assertEquals(1, stub.Db.table("visitors").size());
        } finally {
            stub.Db.table("users").removeIf(u -> "10009".equals(u.get("uid")));
        }
    }

    @Test
    public void emptyPhoneIsMarkedAndNothingIsSent() {
        MyHouseTest.login("13800000001", "lingtong123");
        // A phone of a single space is still treated as empty, so the form's check ignores
        // whitespace.
        AddVisitorActivity add = form(Robolectric.buildActivity(VisitorActivity.class).setup().get(), " ");
        add.findViewById(R.id.submitButton).performClick();
        EditText tel = add.findViewById(R.id.telEdit);
        // String.valueOf turns a missing error into "null", so the assertion fails with a message
        // instead of a NullPointerException.
        assertEquals("请填写访客手机号码!", String.valueOf(tel.getError()));
        assertTrue(!add.isFinishing());
    }
}
