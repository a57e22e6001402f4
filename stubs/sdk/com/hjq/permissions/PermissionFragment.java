// Stand-in for the XXPermissions library (its headless request fragment), which no registry here serves:
// makes the platform's permission request for an Activity and hands the result back.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private String[] names;
    private OnPermissionCallback callback;

    static void request(Activity activity, String[] names, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.names = names;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (names == null) {
            // recreated by the system without a caller to answer
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(names, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Activity activity = getActivity();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        XXPermissions.report(activity, names, grantResults, callback);
        callback = null;
    }
}
