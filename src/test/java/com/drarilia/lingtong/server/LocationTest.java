/*
 * Runs the welcome screen with privacy already accepted and checks that the location service it
 * starts fills its static province and city. The city comes from a GPS fix that the shadowed
 * LocationManager reports and the shadowed Geocoder resolves. Preferences and the location manager
 * are seeded before launch. The service's intent is then picked out of the started-service queue,
 * the service is driven by hand, and the test waits for the city to appear.
 */
package com.drarilia.lingtong.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.drarilia.lingtong.AppRun;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.wellcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The start (privacy accepted before) starts the location service, which fills province and city from the device's location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.HangzhouGeocoder.class)
public class LocationTest {

    /** The device's geocoder, which knows the address of the test's location. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Returning true lets callers that check Geocoder.isPresent() go on to look up an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults and always returns one address, so any fix
         * resolves to the same province, city and district.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            return Collections.singletonList(a);
        }
    }

    @Test
    public void theStartFillsProvinceAndCity() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting first_run to "false" before launch is how the start is told the privacy dialog
        // was accepted on an earlier run.
        new SharedPreferencesHelper(app, "system").putStringValue("first_run", "false");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.125);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Lookups that list only enabled providers would skip GPS unless location and the GPS
        // provider are both switched on.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent started;
        // Other services may be started first, so the queue is drained until LocationService turns
        // up. If it never does, the queue returns null and the test fails with an exception.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LocationService.class.getName()));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent, created, and sent one start command (flags 0, startId 1).
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        // The city is awaited first; the province and the saved latitude are read only after it is
        // set.
        AppRun.until(() -> "杭州市".equals(LocationService.city));
        assertEquals("浙江省", LocationService.province);
        // 30.25 is an exact binary fraction, so its text form is exactly "30.25".
        assertEquals("30.25", new SharedPreferencesHelper(app, "system").getStringValue("lat"));
    }
}
