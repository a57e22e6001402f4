package com.drarilia.lingtong.face;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app's own files.
 */
public class FileAppUtil {

    /**
     * The folder for files of a kind (1: compressed pictures), made when missing: under the app's
     * external files folder, or under "lingtong" on external storage when no context is given.
     */
    public static String getAppPath(Context context, int type) {
        File root = context != null ? context.getExternalFilesDir(null)
                : new File(Environment.getExternalStorageDirectory(), "lingtong");
        File dir = new File(root, type == 1 ? "image" : "file");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
