/*
 * Drives one scripted run of the app in a Robolectric test. launch builds a single Intent from
 * system properties with addExtras, and either broadcasts it or opens it as an Activity. follow
 * turns each started-activity Intent into a live Activity, run pumps the main looper between
 * steps, and save renders the last screen and prints its texts and toast. The login preference is
 * written before any component is created. Each tap or new screen is followed by a run, so posted
 * work finishes before the next step looks at the views.
 */
package com.quadavex.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/**
 * Does Android's part for a run of the app under Robolectric: starts the backend stand-in, the
 * app, then the Activity named by -Dlaunch.activity (default MainActivity) with the extras given
 * as -Dlaunch.extra.NAME=value (NAME:int, NAME:boolean for those types), or sends a broadcast to
 * the receiver named by -Dlaunch.receiver with -Dlaunch.action and the same extras. -Dlaunch.userId
 * stands for a user who has logged in. -Dlaunch.click lists view ids to tap in turn, following
 * the screen each tap opens. It lets the main looper run for -Dlaunch.wait seconds (default 3),
 * saves launch-out/NAME.png and prints the texts shown. Run it with `mvn -q test -Dtest=Launch ...`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        String userId = System.getProperty("launch.userId", "");
        // An empty launch.userId writes nothing, and a value that is not an integer makes parseInt
        // throw and ends the run. commit writes synchronously, so the value is stored before any
        // screen is created.
        if (!userId.isEmpty()) {
            app.getSharedPreferences("userId", Context.MODE_PRIVATE).edit()
                    .putInt("userId", Integer.parseInt(userId)).commit();
        }
        Intent intent = new Intent();
        addExtras(intent);
        String receiver = System.getProperty("launch.receiver", "");
        Activity activity;
        if (!receiver.isEmpty()) {
            intent.setAction(System.getProperty("launch.action", ""));
            intent.setComponent(new ComponentName(app, receiver));
            app.sendBroadcast(intent);
            // One second of looper time lets onReceive and whatever it posts run before the first
            // started activity is taken; with none, follow returns null.
            run(1);
            activity = follow(shadowOf(app).getNextStartedActivity());
            if (activity == null) {
                System.out.println("[launch] the broadcast opened no screen");
                printToast();
                return;
            }
        } else {
            intent.setClassName(app, System.getProperty("launch.activity", "com.quadavex.org.MainActivity"));
            activity = follow(intent);
        }
        run(Integer.parseInt(System.getProperty("launch.wait", "3")));
        // split on an absent property yields a single empty string, which the isEmpty check skips,
        // as it does for the gap in a value such as ok,,next.
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // The id name is resolved in the current activity's package. A name that matches no
            // view on this screen leaves view null, and the tap then throws and ends the run.
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            System.out.println("[launch] tap " + id);
            view.performClick();
            run(Integer.parseInt(System.getProperty("launch.wait", "3")));
            // Only activities started from the current activity are followed. If the tap opened
            // none, later ids are tapped on the same screen.
            Activity next = follow(shadowOf(activity).getNextStartedActivity());
            if (next != null) {
                activity = next;
                run(Integer.parseInt(System.getProperty("launch.wait", "3")));
            }
        }
        save(activity);
    }

    /**
     * For example, -Dlaunch.extra.count:int=5 puts the int count=5, and
     * -Dlaunch.extra.ok:boolean=yes puts false, since parseBoolean accepts only true in any case.
     * Property order is not defined, so names that collide once the suffix is removed leave either
     * value.
     */
    private static void addExtras(Intent intent) {
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.startsWith("launch.extra.")) {
                continue;
            }
            String name = key.substring("launch.extra.".length());
            String value = System.getProperty(key);
            if (name.endsWith(":int")) {
                intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
            } else if (name.endsWith(":boolean")) {
                intent.putExtra(name.substring(0, name.length() - 8), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name, value);
            }
        }
    }

    /**
     * Returns null for a null Intent or one without a component. Otherwise Robolectric's setup
     * takes the loaded class through creation to a resumed, visible activity built with this
     * Intent.
     */
    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) throws Exception {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        System.out.println("[launch] open " + intent.getComponent().getClassName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles the main looper every 50 ms until the wall-clock time is up, then once more, so run(0)
     * still idles once and run(3) idles up to about 60 times.
     */
    private static void run(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, so the white fill makes areas no view paints come
        // out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("launch-out");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screen " + activity.getClass().getName() + " saved to " + file.getPath());
        printTexts(root);
        printToast();
    }

    /**
     * Walks depth first in child order and prunes any view that is not VISIBLE along with its
     * children; TextView subclasses such as Button are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[launch] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printToast() {
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[launch] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
