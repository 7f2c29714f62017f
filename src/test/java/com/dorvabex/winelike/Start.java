/*
 * Runs as a Robolectric test with native graphics, so drawing the decor view yields real pixels
 * for the saved PNG. The server is started first and stopped in finally, because it binds a fixed
 * port that a later run would otherwise find taken.
 */
package com.dorvabex.winelike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start example (see README): does the host's part. It starts the stand-in server, launches the launcher
 * activity of the manifest as the launcher would, lets it load and saves a picture of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        StubServer server = StubServer.start();
        try
        {
            // Asking the package manager for the launch intent picks the activity the manifest
            // marks as launcher, so no class is named here.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Gives about two seconds of looper time in 40 steps; the short real sleeps give the
            // server and any worker threads time to answer between them.
            for (int i = 0; i < 40; i++)
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // Named after the activity class; the target folder must already exist or the stream
            // fails to open.
            File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file))
            {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved in " + file.getAbsolutePath());
        }
        finally
        {
            server.stop();
        }
    }
}
