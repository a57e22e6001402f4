// Stand-in for the XXPermissions library (com.hjq.permissions.OnPermissionCallback), which no registry here serves:
// told which of the asked permissions were granted and which denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: those granted; all: every asked permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: the user chose not to be asked again for any of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
