/*
 * Drives the personal settings screen, opened from MainActivity's tab at index 4, and checks each
 * change against the stub database, the "system" shared preferences, toasts and started intents.
 * Every test signs in afresh. Tests that change shared stub rows put the old values back in
 * finally blocks, so later tests still see the seeded user. open, edit, next and started wrap the
 * Robolectric steps: tap a row, follow the intent it starts, build that screen and return its
 * result by hand. started skips intents of other types along the way.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.loginregister.LoginTest;
import com.drarilia.lingtong.persion.EditActivity;
import com.drarilia.lingtong.persion.ModifyPasswdActivity;
import com.drarilia.lingtong.persion.MyInfoActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.FileUtil;

import io.rong.imlib.RongIMClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal settings from the me tab: nickname, avatar from the gallery, password, log out, signature,
 * clear cache, exit, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    private static MyInfoActivity open(MainActivity main) {
        // The tab at index 4 holds PersionFragment, and its setup row is what starts
        // MyInfoActivity.
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.setuplayout).performClick();
        return next(main, MyInfoActivity.class);
    }

    /** Taps the row, saves the text in EditActivity and hands its result back to the settings. */
    private static void edit(MyInfoActivity info, int row, String text) {
        info.findViewById(row).performClick();
        // The for-result record is only peeked here, because next consumes the started intent;
        // receiveResult needs this original request intent.
        Intent toEdit = shadowOf(info).peekNextStartedActivityForResult().intent;
        EditActivity edit = next(info, EditActivity.class);
        ((EditText) edit.findViewById(R.id.note)).setText(text);
        edit.findViewById(R.id.saveButton).performClick();
        AppRun.until(edit::isFinishing);
        // Robolectric does not route results between separately built activities, so the edit
        // screen's result code and intent are handed to the settings screen here.
        shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Each test is a fresh start of the app, with no tap remembered from another test's clock. */
    @Before
    public void start() throws Exception {
        LoginTest.noEarlierTap();
    }

    @Test
    public void nicknameAvatarAndLogout() throws Exception {
        MyInfoActivity info = open(OpenDoorTest.loggedIn());
        Map<String, Object> user = stub.Db.first("users", "uid", "10001");
        assertEquals("张三", MePageTest.text(info, R.id.nickNameContent));
        try {
            // The finally block puts the name back even if an assertion fails, because the user
            // map is the stub's shared row.
            edit(info, R.id.nickLayout, "张小三");
            assertEquals("张小三", user.get("name"));
            assertEquals("张小三", MePageTest.text(info, R.id.nickNameContent));
        } finally {
            user.put("name", "张三");
        }

        // The insert gives only a display name, and the file path comes back from whatever
        // provider this test has for media URIs. The parent directories are created before a 200
        // by 200 JPEG is written there.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "me.jpg");
        Uri chosen = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        File file;
        try (Cursor c = info.getContentResolver().query(chosen, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        info.findViewById(R.id.headLayout).performClick();
        // Item 1 of the avatar dialog leads to the album, which has to start an ACTION_PICK
        // intent; the next test uses item 0 for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The album result carries the inserted URI as its data, and the upload has to end in the
        // success toast and an avatars row for the user.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        AppRun.until(() -> ShadowToast.showedCustomToast("头像上传成功！", R.id.content));
        assertTrue(stub.Db.first("avatars", "uid", "10001") != null);

        info.findViewById(R.id.logoutLayout).performClick();
        // Logout has to finish the screen and start LoginActivity, empty the stored password and
        // keep the stored phone.
        AppRun.until(info::isFinishing);
        Intent toLogin = started(info, LoginActivity.class);
        assertTrue(toLogin != null);
        SharedPreferencesHelper system = new SharedPreferencesHelper(info, "system");
        assertEquals("", system.getStringValue("password"));
        assertEquals("13800000001", system.getStringValue("phone"));

        // another resident logs in on this phone: the chat is theirs, not the one that logged out
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // These are the second seeded resident's credentials; that resident's uid 10002 is what
        // the chat client has to report once MainActivity starts.
        LoginTest.logIn(login, "13800000002", "lingtong456");
        // A one-slot array lets the lambda passed to AppRun.until keep the intent it found, since
        // a lambda cannot assign a local variable.
        Intent[] main = new Intent[1];
        AppRun.until(() -> (main[0] = started(login, MainActivity.class)) != null);
        Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        AppRun.until(() -> "10002".equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    @Test
    public void anAlbumAvatarAfterACameraOneKeepsTheAlbumPhoto() throws Exception {
        MyInfoActivity info = open(OpenDoorTest.loggedIn());
        // The camera permission and PhoneMediaStore are set up directly here rather than through
        // allowCamera. The JPEG is therefore written to the path that a query on EXTRA_OUTPUT
        // returns, not through MyFaceTest.takePhoto.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MyFaceTest.PhoneMediaStore.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.headLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        try (Cursor c = info.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(c.getString(0)));
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.until(() -> ShadowToast.showedCustomToast("头像上传成功！", R.id.content));
        // Clearing the toasts means the next wait needs a second upload toast, not the one the
        // camera upload left behind.
        ShadowToast.reset();

        // The album picture sits under DCIM on the SD path, and that path is inserted as DATA, so
        // PhoneMediaStore's query gives it back to the app. The final check is that this file
        // still exists after the upload.
        File picked = new File(FileUtil.getSDPath(), "DCIM/album.jpg");
        picked.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        ContentValues inAlbum = new ContentValues();
        inAlbum.put(MediaStore.Images.Media.DATA, picked.getPath());
        Uri chosen = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inAlbum);
        info.findViewById(R.id.headLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(chosen));
        AppRun.until(() -> ShadowToast.showedCustomToast("头像上传成功！", R.id.content));
        assertTrue(picked.exists());
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        MyInfoActivity info = open(OpenDoorTest.loggedIn());
        info.findViewById(R.id.modifyPasswdLayout).performClick();
        ModifyPasswdActivity modify = next(info, ModifyPasswdActivity.class);
        Map<String, Object> user = stub.Db.first("users", "uid", "10001");
        try {
            // A wrong old password has to give the error toast, keep the screen open and leave the
            // stored password unchanged. Only the right old password finishes the screen and
            // stores the new one in both the row and the preferences.
            fill(modify, "wrong123", "lingtong789");
            AppRun.until(() -> ShadowToast.showedCustomToast("旧密码输入错误!", R.id.content));
            assertFalse(modify.isFinishing());
            assertEquals("lingtong123", user.get("password"));

            fill(modify, "lingtong123", "lingtong789");
            AppRun.until(modify::isFinishing);
            assertEquals("lingtong789", user.get("password"));
            assertEquals("lingtong789", new SharedPreferencesHelper(info, "system").getStringValue("password"));
        } finally {
            user.put("password", "lingtong123");
        }
    }

    @Test
    public void signatureClearCacheAndExit() throws Exception {
        // A 2048-byte file is put in the head storage directory before login, so that clearing the
        // cache has something to delete.
        File cached = new File(new FileUtil(RuntimeEnvironment.getApplication()).getHeadStorage(), "cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        MainActivity main = OpenDoorTest.loggedIn();
        MyInfoActivity info = open(main);
        Map<String, Object> user = stub.Db.first("users", "uid", "10001");
        // Keeps the old sightml value, possibly null, so the finally block can restore it.
        Object sign = user.get("sightml");
        try {
            edit(info, R.id.signLayout, "邻里和睦");
            assertEquals("邻里和睦", user.get("sightml"));
            assertEquals("邻里和睦", MePageTest.text(info, R.id.signContent));
            // The preference key is signhtml, while the row field is sightml.
            assertEquals("邻里和睦", new SharedPreferencesHelper(info, "system").getStringValue("signhtml"));
        } finally {
            user.put("sightml", sign);
        }

        // Before clearing, the label only has to start with the cache prefix; afterwards it has to
        // read exactly 0.00MB and the file has to be gone.
        assertTrue(MePageTest.text(info, R.id.cacheSize).startsWith("当前缓存:"));
        info.findViewById(R.id.clearLayout).performClick();
        AppRun.until(() -> ShadowToast.showedCustomToast("清除完成", R.id.content));
        assertEquals("0.00MB", MePageTest.text(info, R.id.cacheSize));
        assertFalse(cached.exists());

        // MainActivity ends the process on "exit": close it first, then only the broadcast is seen
        main.finish();
        new Instrumentation().callActivityOnDestroy(main);
        info.findViewById(R.id.closeLayout).performClick();
        // Passes if any broadcast sent through the application has the action "exit".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "exit".equals(i.getAction())));
    }

    @Test
    public void deletedAccountNoLongerLogsIn() throws Exception {
        MyInfoActivity info = open(OpenDoorTest.loggedIn());
        // The tables are copied before the account is deleted, and the finally block refills the
        // same lists, so the user and its houses return for later tests. The copies hold the same
        // row maps, not duplicates.
        List<Map<String, Object>> users = new ArrayList<>(stub.Db.table("users"));
        List<Map<String, Object>> houses = new ArrayList<>(stub.Db.table("houses"));
        try {
            info.findViewById(R.id.logoffLayout).performClick();
            // The positive button confirms the deletion; the screen then has to finish with the
            // success toast, the user row removed and the stored uid empty.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.until(info::isFinishing);
            assertTrue(ShadowToast.showedToast("账号注销成功"));
            assertTrue(stub.Db.first("users", "uid", "10001") == null);
            assertEquals("", new SharedPreferencesHelper(info, "system").getStringValue("uid"));
            Activity login = next(info, LoginActivity.class);

            ShadowToast.reset();
            // Logging in again with the deleted account's credentials has to give the
            // wrong-credentials toast and start no MainActivity.
            LoginTest.logIn(login, "13800000001", "lingtong123");
            AppRun.until(() -> ShadowToast.showedCustomToast("账号或密码错误！", R.id.content));
            assertTrue(started(login, MainActivity.class) == null);
        } finally {
            stub.Db.table("users").clear();
            stub.Db.table("users").addAll(users);
            stub.Db.table("houses").clear();
            stub.Db.table("houses").addAll(houses);
        }
    }

    /** Opens the next screen of this type started from the given one. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike MyFaceTest.next, this does not wait; it takes the first queued start of the given
        // type, and if there is none, buildActivity gets a null intent.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The next screen of this type started, passing over others (the home tab's permission request). */
    private static Intent started(Activity from, Class<?> type) {
        // Each pass consumes one started intent. Intents with no component, or with another class,
        // are dropped, and null comes back once the queue is empty.
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    private static void fill(ModifyPasswdActivity modify, String old, String now) {
        ((EditText) modify.findViewById(R.id.oldPasswd)).setText(old);
        ((EditText) modify.findViewById(R.id.newPasswd)).setText(now);
        ((EditText) modify.findViewById(R.id.repeatPasswd)).setText(now);
        modify.findViewById(R.id.saveButton).performClick();
    }
}
