/*
 * Robolectric test going from the logged-in main screen's fifth tab through settings into About,
 * checking the version label, the newer-version notice, the manual update check and the two
 * agreement entries.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarilia.lingtong.loginregister.AgreeMentActivity;
import com.drarilia.lingtong.persion.AboutAsActivity;
import com.drarilia.lingtong.persion.MyInfoActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About, from personal settings: the version, the update check and both agreements. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsTheVersionChecksForUpdatesAndOpensTheAgreements() throws Exception {
        MainActivity main = OpenDoorTest.loggedIn();
        OpenDoorTest.tab(main, 4, PersionFragment.class).getView().findViewById(R.id.setuplayout).performClick();
        MyInfoActivity info = MePageTest.next(main, MyInfoActivity.class);
        // A newer version row makes the about screen show its newInfo marker; it is removed in
        // finally so later tests and the manual check below find no newer version.
        Map<String, Object> newer = stub.Db.insert("versions", "version", "65", "name", "4.0.5", "url",
                "http://app.example:81/files/lingtong-4.0.5.apk", "content", "");
        info.findViewById(R.id.aboutAsLayout).performClick();
        AboutAsActivity about = MePageTest.next(info, AboutAsActivity.class);
        try {
            assertEquals("版本号4.0.4", MePageTest.text(about, R.id.currentVersion));
            AppRun.until(() -> about.findViewById(R.id.newInfo).getVisibility() == View.VISIBLE);
        } finally {
            stub.Db.table("versions").remove(newer);
        }
        about.findViewById(R.id.checkUpdateLayout).performClick();
        // With the inserted row gone, the manual check reports the app as up to date.
        AppRun.until(() -> ShadowToast.showedCustomToast("当前已是最新版本", R.id.content));

        about.findViewById(R.id.agreementLayout).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(AgreeMentActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement entry starts AgreeMentActivity with flag "0"; the secret entry below is
        // expected to send flag "1".
        assertEquals("0", agreement.getStringExtra("flag"));
        about.findViewById(R.id.secretLayout).performClick();
        assertEquals("1", shadowOf(about).getNextStartedActivity().getStringExtra("flag"));
    }
}
