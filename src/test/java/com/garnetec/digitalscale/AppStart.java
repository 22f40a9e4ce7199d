/*
 * A single Robolectric test boots the app and keeps stepping time, starting each activity the app
 * requests and keeping the newest as the screen. Afterwards it renders that screen's decor view
 * onto a white canvas and overlays any showing dialog, centred. It then saves the PNG and prints
 * the screen's class and all its text.
 */
package com.garnetec.digitalscale;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.garnetec.digitalscale.AppTestSupport.*;

/**
 * Starts the app as Android would, in Robolectric: MyApplication, then the launcher activity from
 * the manifest on a device whose user grants the permissions and whose network is up. It lets
 * start-up run for digitalscale.start.seconds (20), opening each screen the app asks for, then
 * draws the screen (and any dialog on it) to target/app-start.png.
 * Run: mvn -q test -Dtest=AppStart -Ddigitalscale.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        grantPermissions();
        connectNetwork();
        Activity screen = launch();
        // The duration is a system property in seconds. Unset, it gives 20, so 20000 ms of wall
        // time.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("digitalscale.start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            pass(250);
            // At most one requested activity is started per 250 ms step. A replaced screen is only
            // dropped from view here; this loop does not finish it.
            Activity next = followNextActivity();
            if (next != null) {
                screen = next;
            }
        }
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        System.out.println("text: " + allText(screen.getWindow().getDecorView()).replace('\n', ' '));
    }

    private static Bitmap draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            // In the 1280-pixel landscape configuration, a 600-pixel-wide dialog is shifted right
            // by (1280 - 600) / 2 = 340. save and restore keep that shift off any later drawing.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            System.out.println("dialog: " + allText(window).replace('\n', ' '));
        }
        return bitmap;
    }
}
