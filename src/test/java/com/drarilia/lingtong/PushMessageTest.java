package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarilia.lingtong.bbs.DetailNewsActivity;
import com.drarilia.lingtong.homepage.PropertyDetailActivity;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.model.PropertyInfo;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A pushed message shows a dialog on the main screen, whose 查看 opens the property notice or the news item. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Pushes a custom message to the app, taps 查看 on its dialog, and returns what that opened. */
    private static Intent pushAndOpen(String title, String extras) throws Exception {
        MainActivity main = MainScreenTest.started();
        JPushInterface.deliverCustomMessage(main, title, title, extras);
        AppRun.until(() -> MainScreenTest.dialogText(R.id.message).equals(title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aNoticePushOpensTheNotice() throws Exception {
        Intent open = pushAndOpen("物业发布了新通知", "{\"leixing\":\"wuye\",\"id\":\"1\",\"xqid\":\"2\"}");
        assertEquals(PropertyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", ((PropertyInfo) open.getSerializableExtra("propertyInfo")).id);
    }

    @Test
    public void aNewsPushOpensTheNews() throws Exception {
        Intent open = pushAndOpen("杭州快讯", "{\"leixing\":\"news\",\"id\":\"7\",\"title\":\"杭州快讯\"}");
        assertEquals(DetailNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", ((NewsInfo) open.getSerializableExtra("newsinfo")).id);
    }

    @Test
    public void aPushWithoutExtrasOnlyShowsItsDialog() throws Exception {
        Intent open = pushAndOpen("通知", null);
        // no screen of the app opens (a permission request of the main screen may be all that started)
        assertNull(open == null ? null : open.getComponent());
    }
}
