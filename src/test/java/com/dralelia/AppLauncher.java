/*
 * Starts each app's first screen under Robolectric against the stub server and dumps it. show
 * idles the main looper, prints the text of every visible, non-empty TextView through print's
 * depth-first walk, then draws the decor view into an ARGB bitmap and writes it out as a PNG.
 * driverApp shows the login screen directly. olderApp shows the splash, polls for the activity it
 * starts and shows that one too. Both methods call StubServer.start() before building any
 * activity.
 */
package com.dralelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/**
 * Starts a program as its host would (README: "Start"): the stub server, then the launcher activity under
 * Robolectric; prints what the screen shows and saves a picture of it in the build dir's screens/ folder.
 * Not a test (its name matches no test pattern): run it with -Dtest=AppLauncher#driverApp or #olderApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {
    @Test
    public void driverApp() throws Exception {
        StubServer.start();
        show(Robolectric.buildActivity(com.dralelia.ui.LoginActivity.class).setup().get(), "driver-app");
    }

    @Test
    public void olderApp() throws Exception {
        StubServer.start();
        Activity splash = Robolectric.buildActivity(com.Dralelia.logo.class).setup().get();
        show(splash, "older-app-splash");
        Intent next = null;
        // Up to 100 rounds of 50 ms, about 5 s in all; each round idles the main looper so posted
        // work runs, and the loop ends at the first started intent.
        for (int i = 0; i < 100 && next == null; i++) {  // the splash thread routes after a second
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // If nothing was started in that time, only the splash picture exists and the method still
        // returns normally.
        if (next != null) {
            // The intent names its target only as a class name, so it is loaded by name;
            // asSubclass throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(screen, next).setup().get(), "older-app");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Idling first lets pending layout and posted work finish; createBitmap throws if the
        // root's width or height is still zero.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getName());
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The screens.dir system property wins; without it the path is relative to the working
        // directory, and mkdirs does nothing if the folder exists.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
