package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: personal settings from the me tab: nickname, avatar from the camera, password, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.headLayout).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = shadowOf(info.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA);
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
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
