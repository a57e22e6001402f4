/*
 * Tests the face screens and provides helpers that the other tests import: a fake media store,
 * camera and storage setup, a fake camera answer, following a started screen, and matching custom
 * toasts. allowCamera registers PhoneMediaStore and keeps it in the static media field. takePhoto
 * reads that field to learn which file to write, so allowCamera has to run before takePhoto in a
 * test. The test adds a face through the form and the camera screen, edits its care group and
 * deletes it, checking the stub database and the grid after each step.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.drarilia.lingtong.face.ModifyFaceActivity;
import com.drarilia.lingtong.face.SlideButton;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My faces from the me tab: add one through the form and the camera, edit its care group, delete it. */
@RunWith(RobolectricTestRunner.class)
public class MyFaceTest {

    /**
     * The phone's media store as it answers an app that targets SDK 28 with storage permission:
     * it records the file path an app gives for a new picture and tells it back.
     */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Maps each item URI handed out by insert to the DATA path given with it, so that query
         * can return it. The map belongs to one provider instance, so each provider that
         * allowCamera registers starts empty.
         */
        final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids follow the map size: the first insert returns the base URI with /1 appended, the
            // second with /2.
            Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
            // If the caller gives no DATA value, null is stored and later returned for that item.
            files.put(item, values.getAsString(MediaStore.Images.Media.DATA));
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has the single DATA column; a URI that insert never returned gives
            // zero rows, so moveToFirst on it fails.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) {
                cursor.addRow(new Object[]{files.get(uri)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Written by allowCamera and read by takePhoto; because it is static, it keeps the provider
     * from whichever test last called allowCamera.
     */
    static PhoneMediaStore media;

    /** Lets the app use the camera and storage of a phone with a mounted card. */
    static void allowCamera() {
        // Mounts external storage and grants camera and storage permissions; registering the
        // provider under MediaStore.AUTHORITY sends media URIs from the content resolver to
        // PhoneMediaStore.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The camera app: writes a picture to the file the app asked for and answers OK. */
    static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started;
        // Skips other for-result starts until the image-capture one; if the queue runs out first,
        // started is null and started.intent throws.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        // EXTRA_OUTPUT has to be a URI the app got from PhoneMediaStore.insert; any other URI has
        // no recorded path, so get returns null and opening the stream fails.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 640 by 480 picture filled with one colour as a JPEG at quality 95.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 160, 120));
        try (FileOutputStream file = new FileOutputStream(media.files.get(out))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, file);
        }
        // Answers RESULT_OK with no data intent, because the picture is already in the file the
        // app asked for.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits for any started screen, asserts that it is of the expected class, and builds the
        // new activity from that same intent so its extras reach it.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static boolean toasted(String text) {
        // Matches only custom toasts whose text view has the id R.id.content; a plain toast with
        // the same words does not count.
        return ShadowToast.showedCustomToast(text, R.id.content);
    }

    @Test
    public void addEditAndDeleteAFace() throws Exception {
        allowCamera();
        MainActivity main = OpenDoorTest.loggedIn();
        MyFaceActivity faces = Robolectric.buildActivity(MyFaceActivity.class).setup().get();
        // A visible tip layout means the list starts with no faces.
        AppRun.until(() -> faces.findViewById(R.id.tipLayout).getVisibility() == View.VISIBLE);

        faces.findViewById(R.id.registerButton).performClick();
        ModifyFaceActivity form = next(faces, ModifyFaceActivity.class);
        AppRun.until(() -> form.findViewById(R.id.specialLl).getVisibility() == View.VISIBLE);
        // With the second option chosen, register asks for a name. With the first option, register
        // goes on to the camera screen without a typed name, and the stored username then comes
        // from the logged-in user.
        form.findViewById(R.id.rb_second).performClick();
        form.findViewById(R.id.registerButton).performClick();
        assertTrue(toasted("请先输入姓名"));
        form.findViewById(R.id.rb_first).performClick();
        form.findViewById(R.id.registerButton).performClick();

        ASRegisterFaceActivity camera = next(form, ASRegisterFaceActivity.class);
        camera.findViewById(R.id.registerButton).performClick();
        // The camera screen's register button has to start an image-capture intent, which
        // takePhoto answers.
        takePhoto(camera);
        AppRun.until(() -> toasted("恭喜您，人脸数据上传成功！") && camera.isFinishing());
        Map<String, Object> face = stub.Db.first("faces", "appuid", "10001");
        assertNotNull(face);
        assertEquals("张三", stub.Db.s(face, "username"));
        assertNotNull(stub.Backend.file(stub.Db.s(face, "picurl")));
        // The grid belongs to the face list screen opened at the start, so a single item shows
        // that the list refreshed after the camera screen finished.
        GridView grid = (GridView) faces.findViewById(R.id.noScrollgridview);
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, faces.findViewById(R.id.tipLayout).getVisibility());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.faceContainerLl).performClick();
        ModifyFaceActivity edit = next(faces, ModifyFaceActivity.class);
        AppRun.until(() -> edit.findViewById(R.id.specialLl).getVisibility() == View.VISIBLE);
        ((SlideButton) edit.findViewById(R.id.slideButton)).setChecked(true);
        edit.findViewById(R.id.registerButton).performClick();
        assertTrue(toasted("请先选择关爱的人群类型"));
        GridView groups = (GridView) edit.findViewById(R.id.gridviewU);
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.containerId).performClick();
        edit.findViewById(R.id.registerButton).performClick();
        AppRun.until(() -> toasted("更新成功") && edit.isFinishing());
        // Tapping grid position 1 stores tstype "2", and the switch stores isteshu "1"; both are
        // read from the map fetched earlier, so they rely on the row being updated in place.
        assertEquals("1", stub.Db.s(face, "isteshu"));
        assertEquals("2", stub.Db.s(face, "tstype"));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteFaceBtn).performClick();
        // The delete button opens a confirmation dialog whose message mentions deleting; after it
        // is confirmed the grid empties, the tip shows again and the row is gone.
        AppRun.until(() -> MainScreenTest.dialogText(R.id.message).contains("删除"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppRun.until(() -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, faces.findViewById(R.id.tipLayout).getVisibility());
        assertEquals(null, stub.Db.first("faces", "appuid", "10001"));
    }
}
