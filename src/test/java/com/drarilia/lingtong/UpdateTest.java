/*
 * Checks the main screen's version prompt at start. When the stub backend's "versions" table holds
 * a newer release, the update dialog appears. When it does not, no dialog mentioning a new version
 * shows within 1.5 seconds.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At the start the main screen asks for the latest version and offers it only when it is newer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        AppRun.backend();
        // The inserted row is removed in finally, so later tests see no newer version even when
        // the wait fails.
        Map<String, Object> released = stub.Db.insert("versions", "version", "65", "name", "4.0.5",
                "url", "http://app.example:81/files/lingtong-4.0.5.apk", "content", "修复问题");
        try {
            MainScreenTest.started();
            AppRun.until(() -> MainScreenTest.dialogText(R.id.message).startsWith("发现新版本 4.0.5"));
        } finally {
            stub.Db.table("versions").remove(released);
        }
    }

    @Test
    public void noNewerVersionNoOffer() throws Exception {
        MainScreenTest.started();
        // The wait only ends once 1500 ms have passed, giving the start-up check time to answer
        // before the dialog text is read.
        long end = System.currentTimeMillis() + 1500;
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertFalse(MainScreenTest.dialogText(R.id.message).contains("新版本"));
    }
}
