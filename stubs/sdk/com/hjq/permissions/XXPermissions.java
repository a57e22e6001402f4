// Stand-in for the XXPermissions library (com.hjq.permissions.XXPermissions), which no registry here serves.
// Asks for runtime permissions through the platform's own request: permissions already granted are reported at
// once; the rest go to Activity's permission request (through a headless fragment that receives the result), and
// the callback hears what the host answered.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();

    private XXPermissions(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("permissions are asked for from an Activity");
        }
        this.activity = activity;
    }

    public static XXPermissions with(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new XXPermissions(context instanceof Activity ? (Activity) context : null);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) {
                permissions.add(name);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        String[] names = permissions.toArray(new String[0]);
        if (isGranted(activity, names)) {
            callback.onGranted(new ArrayList<String>(permissions), true);
            return;
        }
        PermissionFragment.request(activity, names, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Splits the host's answer into granted and denied and tells the callback. */
    static void report(Activity activity, String[] names, int[] results, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            boolean ok = i < results.length ? results[i] == PackageManager.PERMISSION_GRANTED
                    : isGranted(activity, names[i]);
            (ok ? granted : denied).add(names[i]);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = true;
            for (String name : denied) {
                never &= !activity.shouldShowRequestPermissionRationale(name);
            }
            callback.onDenied(denied, never);
        }
    }
}
