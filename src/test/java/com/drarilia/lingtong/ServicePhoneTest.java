/*
 * Checks that both phone lists place real calls. The home grid's cell at position 5 shows a dialog
 * listing property phones, and the repair screen's public-phone button opens a list of public
 * phones. dial waits until a list holds the wanted row, taps it, waits for the started intent and
 * asserts that it is an ACTION_CALL. The first test grants CALL_PHONE up front. The second starts
 * without the permission and answers the screen's request through onRequestPermissionsResult,
 * checking the call is placed only then.
 */
package com.drarilia.lingtong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.drarilia.lingtong.homepage.OnlineRepailActivity;
import com.drarilia.lingtong.homepage.PublicTelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home grid's property phones and the repair screen's public phones, each dialled. */
@RunWith(RobolectricTestRunner.class)
public class ServicePhoneTest {

    /** Taps a phone row once the list has it, then returns the call the screen started. */
    static Intent dial(ListView list, int at, android.app.Activity from) {
        // The count must exceed at so that the position exists; for example, at 1 needs two rows.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > at);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // peek leaves the intent queued, so the getNextStartedActivity that follows still returns
        // it.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    @Test
    public void propertyAndPublicPhonesAreDialled() throws Exception {
        // With the permission already granted, a tap can call at once instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = MainScreenTest.started();
        android.widget.GridView services = main.findViewById(R.id.noScrollgridview);
        services.performItemClick(services.getAdapter().getView(5, null, services), 5, 5);
        // The phone list lives in the alert dialog the cell just opened, not in the main screen's
        // layout.
        ListView phones = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listview);
        // Row 1 of the property list dials 057188880002, while row 0 of the public list below
        // dials 057188880001.
        assertEquals("tel:057188880002", dial(phones, 1, main).getDataString());

        OnlineRepailActivity repairs = Robolectric.buildActivity(OnlineRepailActivity.class).setup().get();
        repairs.findViewById(R.id.publicTelBtn).performClick();
        // The public-phone screen is built from the intent the repair screen's button started.
        PublicTelActivity tel = Robolectric.buildActivity(PublicTelActivity.class, shadowOf(repairs).getNextStartedActivity()).setup().get();
        assertEquals("tel:057188880001", dial(tel.findViewById(R.id.listview), 0, tel).getDataString());
    }

    @Test
    public void aPropertyCallAllowedWhenAskedIsPlaced() throws Exception {
        MainActivity main = MainScreenTest.started();
        android.widget.GridView services = main.findViewById(R.id.noScrollgridview);
        services.performItemClick(services.getAdapter().getView(5, null, services), 5, 5);
        ListView phones = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listview);
        // The rows arrive after the dialog opens, so the tap waits for row 1 to exist.
        AppRun.until(() -> phones.getAdapter() != null && phones.getAdapter().getCount() > 1);
        phones.performItemClick(phones.getAdapter().getView(1, null, phones), 1, 1);
        // Without the permission, the tap only asks for CALL_PHONE; the request's code and
        // permissions are fed back unchanged below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The permission is granted in the shadow application as well, so any later permission
        // check passes too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call is started from the result callback with the number of the row tapped before
        // the request.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057188880002", call.getDataString());
    }
}
