/*
 * Shrinks a picture file on a worker thread and reports the result on the main thread. Callers
 * chain with, load, the optional ignoreBy and setTargetDir, and setCompressListener, then call
 * launch. launch starts a new thread that runs compress. It then posts either onSuccess with the
 * resulting file or onError with the thrown exception. compress returns the source itself when it
 * is small enough; otherwise it decodes the picture with a power-of-two sample size and writes a
 * new file.
 */
package com.drarilia.lingtong.face.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture on a background thread: a file of at most ignoreBy KB is kept as it is, a
 * larger one is decoded at a reduced size and saved as JPEG in the target folder. The listener
 * hears of the result on the main thread.
 */
public class Luban {

    /**
     * Longest side in pixels the decoded bitmap may keep; sampling only halves, so the result can
     * fall well below this.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality from 0 to 100, passed to Bitmap.compress.
     */
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String path;
        private int ignoreBy = 100;
        private String targetDir;
        private OnCompressListener listener;

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreBy = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            // The handler is bound to the main looper, so the listener runs on the UI thread
            // whichever thread calls launch.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any Exception from compress, runtime ones included, goes to onError; the
                        // listener field is read when the posted runnable runs.
                        final File file = compress();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(file);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            if (path == null || !new File(path).isFile()) {
                throw new IOException("no picture at " + path);
            }
            File source = new File(path);
            // The size is compared in bytes: with the default 100 the limit is 102400 bytes.
            if (source.length() <= ignoreBy * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // For a 4000x3000 picture: 4000/1 and 4000/2 are above 1280, 4000/4 is 1000, so
            // inSampleSize is 4 and the bitmap is about 1000x750. If the size pass fails, the
            // sizes are -1, the loop stops at 1, and the null decode below throws.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + path);
            }
            // Without a target folder the JPEG is written next to the source, under a name made of
            // the current milliseconds.
            File dir = new File(targetDir == null ? source.getParent() : targetDir);
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                // The stream is closed and the pixels freed even when writing fails; the bitmap is
                // not used after this.
                fos.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
