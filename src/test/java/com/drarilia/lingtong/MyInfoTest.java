package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.persion.EditActivity;
import com.drarilia.lingtong.persion.ModifyPasswdActivity;
import com.drarilia.lingtong.persion.MyInfoActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: personal settings from the me tab: nickname, avatar from the gallery, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    private static MyInfoActivity open() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.setuplayout).performClick();
        return MePageTest.next(main, MyInfoActivity.class);
    }

    @Test
    public void nicknameAvatarAndLogout() throws Exception {
        MyInfoActivity info = open();
        Map<String, Object> user = stub.Db.first("users", "uid", "10001");
        assertEquals("张三", MePageTest.text(info, R.id.nickNameContent));
        try {
            info.findViewById(R.id.nickLayout).performClick();
            Intent toEdit = shadowOf(info).peekNextStartedActivityForResult().intent;
            EditActivity edit = MePageTest.next(info, EditActivity.class);
            ((EditText) edit.findViewById(R.id.note)).setText("张小三");
            edit.findViewById(R.id.saveButton).performClick();
            AppRun.until(edit::isFinishing);
            assertEquals("张小三", user.get("name"));
            shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals("张小三", MePageTest.text(info, R.id.nickNameContent));
        } finally {
            user.put("name", "张三");
        }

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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        AppRun.until(() -> ShadowToast.showedCustomToast("头像上传成功！", R.id.content));
        assertTrue(stub.Db.first("avatars", "uid", "10001") != null);

        info.findViewById(R.id.logoutLayout).performClick();
        AppRun.until(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesHelper system = new SharedPreferencesHelper(info, "system");
        assertEquals("", system.getStringValue("password"));
        assertEquals("13800000001", system.getStringValue("phone"));
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        MyInfoActivity info = open();
        info.findViewById(R.id.modifyPasswdLayout).performClick();
        ModifyPasswdActivity modify = MePageTest.next(info, ModifyPasswdActivity.class);
        Map<String, Object> user = stub.Db.first("users", "uid", "10001");
        try {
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

    private static void fill(ModifyPasswdActivity modify, String old, String now) {
        ((EditText) modify.findViewById(R.id.oldPasswd)).setText(old);
        ((EditText) modify.findViewById(R.id.newPasswd)).setText(now);
        ((EditText) modify.findViewById(R.id.repeatPasswd)).setText(now);
        modify.findViewById(R.id.saveButton).performClick();
    }
}
