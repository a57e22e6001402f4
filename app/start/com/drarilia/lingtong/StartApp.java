/*
 * Walks through the app in a fixed order. start() opens the launcher activity, clicks through the
 * welcome dialog and the login form, then clicks each further tab of the main screen. open and
 * follow turn started intents into running activities, tap clicks a view found by its id name, and
 * settle pumps the main looper between steps. Each step ends in shot, which saves numbered PNGs
 * and prints the visible texts. count and lastDialog carry state across all of these calls, so the
 * calls must run in order on one instance.
 */
package com.drarilia.lingtong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the backend stand-in, then the app under Robolectric from the manifest's
 * launcher intent, and goes where a person would tap, saving a PNG of each screen that shows
 * (target/screens/) and printing the texts on it. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The output folder comes from the screens.dir system property, with target/screens as the
     * fallback.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * save increments this before use, so the first file is 01 and the names sort in capture order
     * up to 99.
     */
    private int count;
    /**
     * ShadowDialog.getLatestDialog keeps returning the same dialog after it has appeared. This
     * remembers the one already saved, so shot doesn't save it again on every later screen.
     */
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        // Created before any save, since FileOutputStream does not create missing folders.
        dir.mkdirs();
        AppRun.backend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = open(launch);
        tap(ShadowDialog.getLatestDialog(), "btn_ok");
        shot(welcome);
        tap(welcome, "loginBtn");
        Activity login = follow(welcome);
        // A null means the tap started no activity, so the walk ends here.
        if (login == null) {
            return;
        }
        ((TextView) find(login.getWindow().getDecorView(), "phoneNumber")).setText(System.getProperty("phone", "13800000001"));
        ((TextView) find(login.getWindow().getDecorView(), "password")).setText(System.getProperty("password", "lingtong123"));
        ((android.widget.CheckBox) find(login.getWindow().getDecorView(), "ck_box")).setChecked(true);
        // Before this tap, the phone and password fields just above are filled from the phone and
        // password system properties, and the checkbox is ticked.
        tap(login, "loginButton");
        Activity main = follow(login);
        if (main == null) {
            return;
        }
        android.widget.TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Index 0 is skipped because open already saved the main screen as it first showed. A
        // missing tab widget ends the loop at once.
        for (int i = 1; tabs != null && i < tabs.getTabCount(); i++) {
            tabs.getChildTabViewAt(i).performClick();
            settle();
            shot(main);
        }
    }

    /** Starts the activity an intent names, as Android would, and shows it. */
    Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        shot(a);
        return a;
    }

    /** Opens the next activity the app has started, if any, after letting its replies arrive. */
    Activity follow(Activity from) throws Exception {
        settle();
        // Intents started through the application are checked first, then those the activity
        // started. Each call removes the intent it returns from the queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // An intent without a component is not opened and counts as nothing started.
        return next == null || next.getComponent() == null ? null : open(next);
    }

    void tap(Activity a, String id) throws IOException {
        View v = find(a.getWindow().getDecorView(), id);
        if (v != null) {
            v.performClick();
            settle();
            shot(a);
        }
    }

    void tap(Dialog d, String id) throws IOException {
        // Unlike the activity version, this takes no screenshot; in start() the caller shoots the
        // activity underneath right after.
        View v = d == null ? null : find(d.getWindow().getDecorView(), id);
        if (v != null) {
            v.performClick();
            settle();
        }
    }

    static View find(View root, String idName) {
        // getIdentifier returns 0 for an unknown name, so such names give null and the tap is
        // skipped.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /** Runs the main looper for a while of real time, so that the stand-in's replies arrive. */
    static void settle() {
        // This waits 1500 ms of wall time. Each round advances the looper clock by 50 ms, runs the
        // tasks that are due, then sleeps 20 ms so other threads can post replies. That gives at
        // most about 75 rounds.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Saves the activity (and a dialog over it, if a new one shows) as PNG and prints its texts. */
    void shot(Activity a) throws IOException {
        save(a.getClass().getSimpleName(), a.getWindow().getDecorView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != lastDialog && d.isShowing()) {
            lastDialog = d;
            save(a.getClass().getSimpleName() + "-dialog", d.getWindow().getDecorView());
        }
    }

    private void save(String name, View root) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out is
        // drawn on a 1 by 1 bitmap.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        root.draw(c);
        // With count at 2 and an activity named Main, the file is 03-Main.png.
        File f = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== " + f.getName() + ": " + String.join(" | ", texts));
    }

    private static void texts(View v, List<String> out) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Empty texts are left out and line breaks become spaces, so each screen prints on one
            // line.
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
