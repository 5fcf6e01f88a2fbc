/*
 * Runs the app under Robolectric with native graphics and saves an image of the start screen. Four
 * solid-colour 64 by 48 JPEGs are written to the Photos folder. UploadService is created, made
 * bindable and started, and MainActivity is set up and made visible. The decor view is then drawn
 * into a bitmap and written out as PNG. The server property is set first, and it is cleared and
 * the server stopped in finally even when a step throws.
 */
package privero.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import prefs.PrefsHelper;
import standin.StandInServer;

/**
 * The README's start command (not one of the tests): Robolectric hosts the app, the stand-in
 * server runs, MainActivity starts from the launcher and its window is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0);
        System.setProperty("privero.server", server.base);
        try {
            // Each colour becomes one photo, named photo0.jpg to photo3.jpg by its index.
            int[] colors = {Color.RED, Color.rgb(0, 150, 136), Color.BLUE, Color.rgb(255, 193, 7)};
            for (int i = 0; i < colors.length; i++) {
                Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                photo.eraseColor(colors[i]);
                try (FileOutputStream out = new FileOutputStream(new File(PrefsHelper.getFolder("Photos", true), "photo" + i + ".jpg"))) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            // Robolectric runs no service by itself: it is created, bound and started here, as the system would
            ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
            // Registering the binder lets the activity's bind reach this created service instance.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.get().onBind(null));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            // The start command comes after the activity exists; idling then runs the queued work
            // so the window is settled before it is drawn.
            service.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and draw renders the whole view
            // tree into it.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            // The relative path resolves against the working directory of the run.
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so 100 only fills the quality argument.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("MainActivity started; window saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("privero.server");
        }
    }
}
