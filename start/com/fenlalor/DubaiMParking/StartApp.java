/*
 * Walks the app from its launch intent. Each screen is built by start from the class named in an
 * intent's component, so the same helper serves both the launch intent and the intent the splash
 * sends. After each screen is set up, show prints its title, its action bar state and its tree of
 * visible views to standard output. The last screen's decor view is drawn into a bitmap sized to
 * its laid-out width and height and written as a PNG at full quality.
 */
package com.fenlalor.DubaiMParking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app under Robolectric as a launcher would. It starts
 * the manifest's launcher activity, lets the splash pass, starts the activity that the splash
 * asks for, prints what that screen shows and saves it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        show(splash);

        // Sleeps past the splash delay in real time; idle then runs what has come due on the main
        // looper, including the splash's start of the next activity.
        Thread.sleep(2500);
        AppTestBase.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing());
        Activity main = start(next);
        // The main screen's background queries reach the Parse server.
        AppTestBase.waitForTasks();
        show(main);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels; the width and height come from
        // the layout done by setup.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The cast is unchecked: a component that names a class other than an activity fails only
        // when Robolectric builds it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class
                .forName(intent.getComponent().getClassName());
        System.out.println("starting " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + " shows, titled \""
                + activity.getActionBar().getTitle() + "\", action bar "
                + (activity.getActionBar().isShowing() ? "shown:" : "hidden:"));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Returning on any view that is not visible also skips its whole subtree, so hidden and
        // gone parts of the layout are left out of the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print an empty name instead of asking the resources for one.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                + (view.isSelected() ? " (selected)" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down is indented by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
