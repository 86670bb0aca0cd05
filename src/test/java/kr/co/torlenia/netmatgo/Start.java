/*
 * Launches one build's activity with a phone's settings and lets simulated and wall time pass
 * frame by frame. It then renders the window, plus any dialog still showing, into a PNG and prints
 * Game.log(). launch and frame are shared: PurchaseTest uses launch to start the store build. The
 * dialog is drawn centred over the window, matching where it would appear on screen.
 */
package kr.co.torlenia.netmatgo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the game, as a phone's launcher would: run with
 * {@code mvn -q test -Dtest=Start -Dstart=MainG} (or MainS; add -Ddenied=true to leave
 * READ_PHONE_STATE ungranted). It runs the splash for a few seconds and saves the window as
 * target/start-NAME.png, and prints the calls that reached the native core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Any value other than "MainS" picks MainG.
        String name = System.getProperty("start", "MainG");
        Game.clearLog();
        Class<? extends Activity> activityClass = name.equals("MainS") ? MainS.class : MainG.class;
        // Boolean.getBoolean is true only for the text "true", so the permission is granted unless
        // -Ddenied=true.
        Activity activity = launch(activityClass, !Boolean.getBoolean("denied"));
        // 200 frames of 50 ms give 10 seconds of looper time, and as much wall time, since frame
        // also sleeps.
        for (int frame = 0; frame < 200; frame++) frame(activity, 50);
        View window = activity.getWindow().getDecorView();
        // Sized after the frames have run, when the window has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {   // a dialog is a window of its own, drawn on top
            View box = dialog.getWindow().getDecorView();
            // Centres the dialog: a 720x1280 window and a 600x400 dialog shift it by (60, 440).
            canvas.translate((bitmap.getWidth() - box.getWidth()) / 2f, (bitmap.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.print("Calls that reached the native core stand-in:\n" + Game.log());
        System.out.println("Window saved to " + png.getAbsolutePath());
    }

    /** Sets what a phone has and the host provides, then builds the activity through its lifecycle. */
    static <T extends Activity> T launch(Class<T> activityClass, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the game a steady device identity, which PhoneInfo falls back
        // to when the SIM has no number.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f8a61c2d94b07e5");
        // Every media source gets a 1000 ms duration and no preparation delay; Robolectric's media
        // player rejects sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Left ungranted, reading phone state is denied, which is the case that -Ddenied=true
        // shows.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() takes the activity through create, start, resume and becoming visible before
        // returning it.
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** One display frame: the given time passes, the main looper runs for it, then the window is drawn. */
    static void frame(Activity activity, long millis) throws InterruptedException {
        // Sleeping as well as idling lets time read from the system clock pass too, not only the
        // looper's simulated clock.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View window = activity.getWindow().getDecorView();
        // Before the first layout the window has zero width, and createBitmap rejects a zero size.
        if (window.getWidth() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }
}
