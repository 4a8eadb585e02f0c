/*
 * Launches the app as the launcher would, in Robolectric, and dumps its first screen. It looks up
 * the launch intent for the package, builds that activity, prints every visible non-empty text in
 * its window and renders the window into a PNG.
 */
package com.dravilix.kidlocker;

import android.app.Activity;
import android.content.Context;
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
 * Starts the app: the activity that the manifest names MAIN/LAUNCHER, run in Robolectric. Prints
 * the texts on its screen and saves its window as target/start.png. Run by
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        System.out.println(launcher.getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(window);
        // Sized from the laid-out decor view, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved from the working directory; it fails if the target directory
        // does not exist, which the Maven build creates.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints and stops there; an empty one prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
