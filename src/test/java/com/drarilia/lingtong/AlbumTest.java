/*
 * Robolectric tests of the photo album screens against the stubbed backend. One drives
 * MyPhotoActivity through uploading a camera photo, setting an existing photo private through the
 * image pager's popup menu and deleting it, restoring the backend rows in finally. Another pages a
 * neighbour's album, and a third checks that an empty upload sends nothing. rows and find read the
 * list's plain adapter; menu opens the pager and picks a menu row.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.img.ImagePagerActivity;
import com.drarilia.lingtong.model.MyPhotoInfo;
import com.drarilia.lingtong.persion.FriendPhotoActivity;
import com.drarilia.lingtong.persion.MyPhotoActivity;
import com.drarilia.lingtong.photo.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My album (upload a camera photo, set private, delete) and a neighbour's album paged; MyPhotoActivity is registered, nothing starts it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * XListView wraps its adapter to add header and footer rows, so the inner adapter is unwrapped
     * to index data rows directly.
     */
    private static ListAdapter rows(android.app.Activity a) {
        ListAdapter l = ((XListView) a.findViewById(R.id.xListView)).getAdapter();
        return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
    }

    /**
     * Returns the data index whose content equals the title, or -1 when absent or when no adapter
     * is set yet.
     */
    private static int find(android.app.Activity a, String title) {
        ListAdapter l = rows(a);
        for (int i = 0; l != null && i < l.getCount(); i++) {
            if (title.equals(((MyPhotoInfo) l.getItem(i)).content)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first picture of the entry, which opens the pager, and taps the menu row there. */
    private static ImagePagerActivity menu(MyPhotoActivity photos, int entry, int row) {
        // The row view is built fresh from the adapter, so this works whether or not the row is
        // currently laid out.
        AdapterView<?> grid = (AdapterView<?>) rows(photos).getView(entry, null, (ListView) photos.findViewById(R.id.xListView))
                .findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        ImagePagerActivity pager = MePageTest.next(photos, ImagePagerActivity.class);
        pager.findViewById(R.id.inforLayout).performClick();
        ((AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.operationListView)).performItemClick(null, row, row);
        return pager;
    }

    @Test
    public void uploadSetPrivateAndDelete() throws Exception {
        MyFaceTest.allowCamera();
        OpenDoorTest.loggedIn();
        ActivityController<MyPhotoActivity> controller = Robolectric.buildActivity(MyPhotoActivity.class).setup();
        MyPhotoActivity photos = controller.get();
        // Rows captured before the test so finally can undo its effects: the photo's isclose is
        // set back to "0", the photo and its album are added back if deletion removed them, and
        // the uploaded album is removed.
        java.util.Map<String, Object> album = stub.Db.first("albums", "id", "1201");
        java.util.Map<String, Object> photo = stub.Db.first("album_photos", "picid", "1311");
        try {
            uploadSetPrivateAndDelete(controller, photos);
        } finally {
            photo.put("isclose", "0");
            if (stub.Db.first("album_photos", "picid", "1311") == null) {
                stub.Db.table("album_photos").add(photo);
                stub.Db.table("albums").add(album);
            }
            stub.Db.table("albums").removeIf(a -> "新种的月季".equals(a.get("title")));
        }
    }

    private static void uploadSetPrivateAndDelete(ActivityController<MyPhotoActivity> controller, MyPhotoActivity photos)
            throws Exception {
        // Waits for the initial album load before acting.
        AppRun.until(() -> find(photos, "楼下的银杏") >= 0);

        photos.findViewById(R.id.uploadPhoto).performClick();
        Intent toUpload = shadowOf(photos).getNextStartedActivity();
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, toUpload).setup().get();
        // a photo from the camera, handed a MediaStore entry to write
        ((AdapterView<?>) upload.findViewById(R.id.noScrollgridview)).performItemClick(null, Bimp.bmp.size(), 0);
        // Position Bimp.bmp.size() is the add tile after any picked images; choice 0 of the dialog
        // it opens is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MyFaceTest.takePhoto(upload);
        // Exactly one picked path is expected after the camera returns.
        assertEquals(1, Bimp.drr.size());
        ((EditText) upload.findViewById(R.id.contentEdit)).setText("新种的月季");
        upload.findViewById(R.id.topButton).performClick();
        AppRun.until(upload::isFinishing);
        // The static flag is set on a successful upload.
        assertTrue(UploadPhotoActivity.isUploadPhotos);
        // Cycling the lifecycle through restart lets the album screen reload; the new upload is
        // expected at index 0.
        controller.pause().stop().restart().start().resume();
        AppRun.until(() -> find(photos, "新种的月季") == 0);

        // Menu row 0 sets the photo private: the backend row's isclose and then the list row's
        // isOpen must both become "1".
        ImagePagerActivity pager = menu(photos, find(photos, "楼下的银杏"), 0);
        AppRun.until(() -> "1".equals(stub.Db.s(stub.Db.first("album_photos", "picid", "1311"), "isclose")));
        AppRun.until(() -> "1".equals(((MyPhotoInfo) rows(photos).getItem(find(photos, "楼下的银杏"))).isOpen));
        // No broadcast with the action "open" may have been sent by the change.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "open".equals(i.getAction())));
        pager.finish();

        // Menu row 2 deletes: the pager finishes and the photo leaves both the list and the
        // backend.
        pager = menu(photos, find(photos, "楼下的银杏"), 2);
        AppRun.until(pager::isFinishing);
        assertEquals(-1, find(photos, "楼下的银杏"));
        assertNull(stub.Db.first("album_photos", "picid", "1311"));
    }

    @Test
    public void aNeighboursAlbumLoadsItsSecondPage() throws Exception {
        OpenDoorTest.loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendPhotoActivity.class)
                .putExtra("username", "10002").putExtra("uid", "10002").putExtra("name", "李四");
        FriendPhotoActivity friend = Robolectric.buildActivity(FriendPhotoActivity.class, intent).setup().get();
        // The first page holds 10 rows; onLoadMore adds the next page, one more row.
        AppRun.until(() -> rows(friend) != null && rows(friend).getCount() == 10);
        friend.onLoadMore();
        AppRun.until(() -> rows(friend).getCount() == 11);
        // That title is expected to be absent from this album's rows.
        assertEquals(-1, find(friend, "周末去爬山"));
    }

    @Test
    public void anUploadWithNoPhotoAndNoTextSendsNothing() throws Exception {
        // nothing picked, as in a fresh process (the picked pictures are static)
        Bimp.drr.clear();
        Bimp.bmp.clear();
        // max is reset with the lists so the upload screen starts with nothing picked.
        Bimp.max = 0;
        OpenDoorTest.loggedIn();
        int albums = stub.Db.table("albums").size();
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
        upload.findViewById(R.id.topButton).performClick();
        // Idling once runs posted work; no backend wait is needed because nothing may be sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen stays open, the upload flag stays false and no album row is added.
        assertFalse(upload.isFinishing());
        assertFalse(UploadPhotoActivity.isUploadPhotos);
        assertEquals(albums, stub.Db.table("albums").size());
    }
}
