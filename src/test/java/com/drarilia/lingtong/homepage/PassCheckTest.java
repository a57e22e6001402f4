/*
 * Covers the electronic pass screen in two flows. The first edits the seeded pass 41 in place,
 * then goes out, comes back in with a temperature and changes the trip's company, reading the
 * results both on the screens and in the edited row; the finally block writes the earlier values
 * back. The second applies for a pass as a user without one: submit is refused until a photo is
 * chosen, then a camera request, a gallery item with no media row and a real gallery item are fed
 * back through receiveResult. photo writes a real JPEG that the app can decode, and pickSource
 * opens the photo-source dialog and returns the request the app started.
 */
package com.drarilia.lingtong.homepage;

import static com.drarilia.lingtong.homepage.AddHouseTest.next;
import static com.drarilia.lingtong.homepage.AddHouseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.PropertyNoticeTest;
import com.drarilia.lingtong.MyFaceTest;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The electronic pass: going out, coming in with a temperature, changing the trip; and applying with a photo. */
@RunWith(RobolectricTestRunner.class)
public class PassCheckTest {

    static void photo(File file) throws IOException {
        // Parent folders are created first so the stream can open even for a fresh DCIM path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×40 blank bitmap is compressed as JPEG at quality 90, just enough for the app to
            // decode a real image from the path.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks the photo source of the head row's dialog; returns the request the app made for it. */
    static ShadowActivity.IntentForResult pickSource(PassCheckActivity pass, int which) {
        // Tapping the head row opens the source dialog; index 0 is the camera and index 1 the
        // gallery in the tests below.
        pass.findViewById(R.id.headLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // The request is consumed here, so each pickSource call returns the request made by its
        // own dialog pick.
        return shadowOf(pass).getNextStartedActivityForResult();
    }

    @Test
    public void approvedPassGoesOutComesInAndChangesTrip() {
        MyHouseTest.login("13800000001", "lingtong123");
        // The seeded row is changed in place; before is a shallow HashMap copy taken before any
        // edit, used to restore it.
        Map<String, Object> seeded = stub.Db.first("passes", "id", "41");
        Map<String, Object> before = new HashMap<>(seeded);
        // a trip to work at a company, which the change screen shows once it has loaded it
        seeded.put("type", "2");
        seeded.put("qyid", "31");
        try {
            PassCheckActivity pass = Robolectric.buildActivity(PassCheckActivity.class).setup().get();
            AppRun.until(() -> text(pass, R.id.passText).equals("可通行"));
            assertEquals("邻通花园", text(pass, R.id.currentVilliage));
            // Before going out, the coming-in button is disabled.
            assertFalse(pass.findViewById(R.id.cominBtn).isEnabled());

            pass.findViewById(R.id.getOutBtn).performClick();
            // Going out asks for confirmation first; btn_ok accepts it and starts the check
            // screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            EPassCheckActivity out = next(pass, EPassCheckActivity.class);
            // After going out, the out button turns off and the in button turns on; the seeded
            // row's jczt becomes "1".
            AppRun.until(() -> !pass.findViewById(R.id.getOutBtn).isEnabled());
            assertTrue(pass.findViewById(R.id.cominBtn).isEnabled());
            assertEquals("1幢1单元101", text(out, R.id.roomName));
            assertEquals("张三", text(out, R.id.nickName));
            assertEquals("上班", text(out, R.id.tripText));
            assertEquals("杭州邻通科技有限公司", text(out, R.id.companyName));
            assertEquals("36.5", text(out, R.id.temperatureText));
            assertEquals("1", seeded.get("jczt"));
            // Closing the check screen returns to the pass screen, whose coming-in button is
            // tapped next.
            out.findViewById(R.id.backButton).performClick();

            pass.findViewById(R.id.cominBtn).performClick();
            EPassCheckActivity in = next(pass, EPassCheckActivity.class);
            AppRun.until(() -> text(in, R.id.villiageName).equals("邻通花园"));
            in.findViewById(R.id.submitBtn).performClick();
            // Submitting with an empty temperature is refused with a toast and the screen stays
            // open.
            assertTrue(ShadowToast.showedCustomToast("请填写您当前的体温！", R.id.content));
            ((EditText) in.findViewById(R.id.inputEdit)).setText("36.8");
            in.findViewById(R.id.submitBtn).performClick();
            AppRun.until(in::isFinishing);
            // Coming in sets jczt back to "0", stores the typed tiwen and disables both buttons.
            AppRun.until(() -> !pass.findViewById(R.id.cominBtn).isEnabled());
            assertFalse(pass.findViewById(R.id.getOutBtn).isEnabled());
            assertEquals("36.8", seeded.get("tiwen"));
            assertEquals("0", seeded.get("jczt"));

            pass.findViewById(R.id.modifyBtn).performClick();
            ModifyTripActivity trip = next(pass, ModifyTripActivity.class);
            // The change screen loads the company for qyid "31" before the test goes on.
            AppRun.until(() -> text(trip, R.id.companyContent).equals("杭州邻通科技有限公司"));
            trip.findViewById(R.id.nameLayout).performClick();
            SearchCompanyActivity companies = next(trip, SearchCompanyActivity.class);
            ListView list = companies.findViewById(R.id.xListView);
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.name, "杭州邻通科技有限公司") >= 0);
            ((EditText) companies.findViewById(R.id.searchEdit)).setText("超市");
            AppRun.until(() -> PropertyNoticeTest.row(list, R.id.name, "杭州邻通科技有限公司") < 0);
            MyHouseTest.tapRow(list, R.id.name, "杭州文一超市");
            AppRun.until(() -> text(trip, R.id.companyContent).equals("杭州文一超市"));
            trip.findViewById(R.id.submitButton).performClick();
            AppRun.until(trip::isFinishing);
            assertTrue(ShadowToast.showedCustomToast("出行目的编辑成功，等待审核!", R.id.content));
            AppRun.until(pass::isFinishing);
            // Picking the other company writes qyid "32" and sets zt to "0".
            assertEquals("32", seeded.get("qyid"));
            assertEquals("0", seeded.get("zt"));
        } finally {
            // putAll writes back every value held before the test, undoing the edits to type,
            // qyid, jczt, tiwen and zt.
            seeded.putAll(before);
        }
    }

    @Test
    public void applicationWithAGalleryPhotoKeepsThatPhoto() throws IOException {
        MyHouseTest.login("13800000002", "lingtong456");
        // With CAMERA granted, the camera pick goes straight to the capture request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers MyFaceTest.PhoneMediaStore under the media store authority, so inserts and
        // queries on MediaStore URIs go to it.
        Robolectric.setupContentProvider(MyFaceTest.PhoneMediaStore.class, MediaStore.AUTHORITY);
        try {
            PassCheckActivity pass = Robolectric.buildActivity(PassCheckActivity.class).setup().get();
            // The form view shows once the user's details have loaded, and the name carries its
            // label prefix.
            AppRun.until(() -> text(pass, R.id.nickName).equals("姓名：李四"));
            assertEquals(View.VISIBLE, pass.findViewById(R.id.userInforLayout).getVisibility());
            pass.findViewById(R.id.submitButton).performClick();
            assertTrue(ShadowToast.showedCustomToast("请先上传头像！", R.id.content));

            ShadowActivity.IntentForResult camera = pickSource(pass, 0);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            photo(new File(shadowOf(pass.getContentResolver()).getInsertStatements().get(0)
                    .getContentValues().getAsString(MediaStore.Images.Media.DATA)));
            // A camera result comes back with no data intent, so the app has to rely on the path
            // it inserted.
            shadowOf(pass).receiveResult(camera.intent, Activity.RESULT_OK, null);

            // an item the media store has no row for is refused
            shadowOf(pass).receiveResult(pickSource(pass, 1).intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
            // Id 999 was never inserted into the media store, so this pick finds no row and is
            // refused with a toast.
            assertEquals("图片没有找到", ShadowToast.getTextOfLatestToast());

            ShadowActivity.IntentForResult gallery = pickSource(pass, 1);
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            // The picked file sits under FileUtil.getSDPath() in DCIM, and inserting it gives a
            // content Uri whose DATA points at it.
            File picked = new File(FileUtil.getSDPath(), "DCIM/gallery.jpg");
            photo(picked);
            ContentValues inGallery = new ContentValues();
            inGallery.put(MediaStore.Images.Media.DATA, picked.getPath());
            Uri chosen = pass.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery);
            shadowOf(pass).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));

            pass.findViewById(R.id.submitButton).performClick();
            AppRun.until(() -> pass.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
            // After the upload the gallery file is still there, so the app did not delete the
            // user's own photo.
            assertTrue(picked.exists());
            // The new application is found by appuid; zt "0" and type "1" are what a fresh submit
            // stores.
            Map<String, Object> made = stub.Db.first("passes", "appuid", "10002");
            assertEquals("0", made.get("zt"));
            assertEquals("1", made.get("type"));
            // The stored pic path, fetched through AppRun.get, must give a non-empty result.
            assertTrue(AppRun.get((String) made.get("pic")).length() > 0);
        } finally {
            // Every pass row for this user is removed, so a failed run does not leave an
            // application behind.
            stub.Db.table("passes").removeIf(p -> "10002".equals(p.get("appuid")));
        }
    }
}
