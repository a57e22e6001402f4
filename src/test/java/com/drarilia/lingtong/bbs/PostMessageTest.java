/*
 * Posts a village thread through PostMessageActivity, opened with extra "tag" 2, and checks the
 * result in the stub backend. signedIn writes the preferences a login would leave, blanking fid,
 * bbs_village_id and village_id when there is no house. open builds the screen with a title and
 * text filled in. The first test attaches a JPEG through Bimp's static path list and checks the
 * broadcast thread, the forum listing and the thumbnail. The others check that a missing title,
 * missing text and photo, or a missing house keep the screen open with its send button enabled.
 */
package com.drarilia.lingtong.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.photo.Bimp;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.ButtonUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A village thread with a photo, posted from the village forum's add button (extra "tag" 2). */
@RunWith(RobolectricTestRunner.class)
public class PostMessageTest {

    /** The preferences a login of the seeded user 13800000001 leaves (village 邻通花园, forum 21), or none of the house. */
    public static void signedIn(boolean house) {
        AppRun.backend();
        SharedPreferencesHelper system = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "system");
        system.putStringValue("uid", "10001");
        system.putStringValue("username", "10001");
        system.putStringValue("name", "张三");
        system.putStringValue("city", "杭州市");
        // Without a house, the three keys that tie the user to a village and its forum are set to
        // empty strings.
        system.putStringValue("fid", house ? "21" : "");
        system.putStringValue("bbs_village_id", house ? "21" : "");
        system.putStringValue("village_id", house ? "2" : "");
    }

    private PostMessageActivity open(String title, String text) {
        ActivityController<PostMessageActivity> c = Robolectric.buildActivity(PostMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostMessageActivity.class).putExtra("tag", 2)).setup();
        ((EditText) c.get().findViewById(R.id.postTitle)).setText(title);
        ((EditText) c.get().findViewById(R.id.postContent)).setText(text);
        ButtonUtils.isFastDoubleClick(0);
        return c.get();
    }

    @Test
    public void threadWithAPhotoIsPostedToTheVillageForum() throws Exception {
        signedIn(true);
        // A real 40 by 30 JPEG is written to the cache directory so the upload has an actual file
        // to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Bimp.drr is a static field, so the path added here is seen by the screen created next.
        Bimp.drr.add(photo.getPath()); // as the album screen leaves it
        ActivityController<PostMessageActivity> c = Robolectric.buildActivity(PostMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostMessageActivity.class).putExtra("tag", 2)).setup();
        PostMessageActivity post = c.get();
        // Cycling the screen through restart runs the code that picks up the new path; the wait
        // ends once Bimp.bmp holds its one bitmap.
        c.pause().stop().restart().start().resume(); // back from the album screen
        AppRun.until(() -> Bimp.bmp.size() == 1);
        ((EditText) post.findViewById(R.id.postTitle)).setText("楼下花开了");
        ButtonUtils.isFastDoubleClick(0);
        post.findViewById(R.id.topButton).performClick();
        // The screen finishing is taken as the sign that the post and upload completed.
        AppRun.until(post::isFinishing);

        // The first "postMessage" broadcast carries the posted ThemeInfo; get throws if none was
        // sent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "postMessage".equals(i.getAction())).findFirst().get();
        ThemeInfo info = (ThemeInfo) sent.getSerializableExtra("themeInfo");
        assertEquals("楼下花开了", info.subject);
        // The uploaded photo's path is stored in img under "/files/".
        assertTrue(info.img.startsWith("/files/"));
        String list = AppRun.get("/api/menjin/forum_forumdisplay.php?fid=21&page=1");
        assertTrue(list.contains("楼下花开了") && list.contains(info.img));
        // The thumbnail sits beside the image with a "thumb_" prefix; for example, "/files/a.jpg"
        // becomes "/files/thumb_a.jpg".
        String thumb = info.img.replace("/files/", "/files/thumb_");
        assertTrue(AppRun.get(thumb).length() > 0);
        c.destroy();
    }

    @Test
    public void noTitleOrNoTextNorPhotoSendsNothing() {
        signedIn(true);
        PostMessageActivity post = open("", "正文");
        post.findViewById(R.id.topButton).performClick();
        // An empty title sets an error on the title field and leaves the send button enabled for
        // another try.
        assertNotNull(((EditText) post.findViewById(R.id.postTitle)).getError());
        assertTrue(post.findViewById(R.id.topButton).isEnabled());

        post = open("标题", "");
        post.findViewById(R.id.topButton).performClick();
        // A title with neither text nor photo is refused with a custom toast, and the screen stays
        // open.
        assertEquals("正文和图片不能同时为空， 请检查",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
        assertTrue(post.findViewById(R.id.topButton).isEnabled());
        assertFalse(post.isFinishing());
    }

    @Test
    public void villagePostWithoutAHouseAsksForOne() {
        signedIn(false);
        PostMessageActivity post = open("标题", "正文");
        post.findViewById(R.id.topButton).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // With no house, the tap shows a dialog asking for house certification instead of posting.
        assertTrue(((TextView) tip.findViewById(R.id.message)).getText().toString().startsWith("请先提交房屋认证"));
        assertTrue(post.findViewById(R.id.topButton).isEnabled());
    }
}
