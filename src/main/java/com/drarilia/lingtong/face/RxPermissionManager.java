/*
 * Checks runtime permissions and, when any is missing, asks the user for them through a fragment
 * with no view, reporting the answer as an Rx stream. hasGetSinglePermission first checks each
 * permission. If all are granted, or the platform is below Android M, it returns a finished
 * one-value stream at once. Otherwise it finds or adds the fragment, gives it a fresh subject and
 * starts the request. The fragment's callback then publishes one boolean and completes that
 * subject.
 */
package com.drarilia.lingtong.face;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as an Rx stream: one true when every permission is granted (asking the
 * user for the missing ones first), else one false.
 */
public class RxPermissionManager {

    private static final String TAG = "RxPermissionManager";
    /**
     * Request code the fragment matches in its callback to pick out its own permission reply.
     */
    private static final int REQUEST_CODE = 0x5a;

    public static Observable<Boolean> hasGetSinglePermission(Activity activity, String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Below M permissions are granted at install, so the checked value is returned as it is,
        // even when false.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(granted);
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Running the add at once attaches the fragment before requestPermissions below is
            // called on it.
            fm.executePendingTransactions();
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        // Each call replaces the subject, so with two requests in flight only the latest caller
        // hears the answer.
        fragment.result = result;
        fragment.requestPermissions(permissions, REQUEST_CODE);
        return result;
    }

    /** A fragment without a view that receives the answer of the permission request. */
    public static class PermissionFragment extends Fragment {
        PublishSubject<Boolean> result;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Replies with another request code, or arriving before any subject was set, are
            // ignored.
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            // An empty array, which the platform sends when the request is interrupted, counts as
            // denied; e.g. [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
        }
    }
}
