/*
 * Starts the welcome screen once, as after an earlier run, and then checks the push setup it
 * leaves behind. The checks are a non-empty JPush registration ID, PushService among the started
 * services, and a null binder from that service. The wake receiver must be declared in the
 * manifest and handle an intent. The Xiaomi receiver must deliver a registration command, a JSON
 * pass-through and a non-JSON pass-through, one delivery each. Last, the ".fileprovider" authority
 * must resolve a file in the external cache.
 */
package com.drarilia.lingtong.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.wellcome.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start brings up the push service; the wake receiver, the Xiaomi receiver and the file provider are registered and load. */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Test
    public void pushServiceReceiversAndFileProviderLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the app as already run before the welcome screen is created.
        new SharedPreferencesHelper(app, "system").putStringValue("first_run", "false");
        Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertTrue(JPushInterface.getRegistrationID(app).length() > 0);
        List<String> started = new ArrayList<>();
        // Drains every service the start asked for; getNextStartedService returns null once the
        // queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(PushService.class.getName()));
        // PushService is only started, never bound: onBind gives null.
        assertNull(Robolectric.buildService(PushService.class).create().get().onBind(new Intent()));

        List<String> receivers = new ArrayList<>();
        for (android.content.pm.ActivityInfo r : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            receivers.add(r.name);
        }
        assertTrue(receivers.contains(MyWakedResultReceiver.class.getName()));
        new MyWakedResultReceiver().onReceive(app, new Intent().putExtra("type", 1));
        assertEquals(1, PushMessageReceiver.deliver(app, PushMessageReceiver.REGISTER, new MiPushCommandMessage("register", 0)));
        assertEquals(1, PushMessageReceiver.deliver(app, PushMessageReceiver.PASS_THROUGH, new MiPushMessage("{\"action\":\"open\"}")));
        // A payload that is not JSON is still delivered once, without an exception escaping.
        assertEquals(1, PushMessageReceiver.deliver(app, PushMessageReceiver.PASS_THROUGH, new MiPushMessage("not json")));

        File apk = new File(app.getExternalCacheDir(), "update.apk");
        // FileProvider.getUriForFile throws IllegalArgumentException when the authority is unknown
        // or no configured path covers the file. A non-null Uri therefore shows the external cache
        // is shared under the package name plus ".fileprovider".
        assertNotNull(android.support.v4.content.FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk));
    }
}
