/*
 * A single test that starts the app from its package launch intent. If that screen starts another
 * one, it builds that one too, then lets the main looper settle. It prints every visible text of
 * the resulting screen and draws its window into a PNG file; launch builds whatever activity class
 * an intent names.
 */
package biz.elririx.learnplaylanguages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): launches the manifest's LAUNCHER activity as the launcher would, and
 * whatever screen it opens on top, prints the text on the screen and saves it to
 * target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Follows only one hop: an activity started by the second screen is never built.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        if (opened != null) {
            screen = launch(opened);
        }
        // Runs posted and delayed main-looper work so that the texts and drawing reflect the
        // settled screen.
        idle();

        System.out.println("----- " + screen.getClass().getSimpleName() + " -----");
        for (String text : screenText(screen)) {
            System.out.println(text);
        }
        View decor = screen.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; it fails if no target folder
        // exists there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("----- screenshot: target/start.png -----");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Throws if the intent names no component or the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views are laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
