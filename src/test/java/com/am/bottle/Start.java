package com.am.bottle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.am.adlib.BannerPreview;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game the way a phone does, with Robolectric as its host: the activity that the
 * package manager gives as the launch intent, a tap on the player count named by -Dplayers, the
 * activity that MainScreen asks for, and one spin of the bottle. Prints the counts offered and the
 * challenge shown, and saves target/main-screen.png and target/game-screen.png.
 * Run: mvn -q test -Dtest=Start -Dplayers=4
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity main = launch();
        // the banner's placement comes from the ad server in the background
        for (int i = 0; i < 100 && BannerPreview.getInstance().webview.getParent() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = main.findViewById(R.id.buttons_grid_view);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            counts.append(' ').append(((TextView) grid.getChildAt(i)).getText());
        }
        System.out.println("Player counts offered:" + counts);
        save(main, "target/main-screen.png");

        Activity game = tap(main, Integer.parseInt(System.getProperty("players", "4")) - 2);
        spin(game);
        System.out.println("Challenge: " + challenge(game).getText());
        save(game, "target/game-screen.png");
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Taps the grid cell at the position and starts the activity that MainScreen asked for. */
    static Activity tap(Activity main, int position) throws Exception {
        GridView grid = main.findViewById(R.id.buttons_grid_view);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return start(shadowOf(main).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the bottle and lets the spin end: the longest spin, ten turns, takes 7 seconds. */
    static void spin(Activity game) {
        bottle(game).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    // GameScreen adds the spokes, the bottle and the challenge text to its frame in this order.
    static GameView gameView(Activity game) {
        return (GameView) ((FrameLayout) game.findViewById(R.id.game_frame_layout)).getChildAt(0);
    }

    static View bottle(Activity game) {
        return ((FrameLayout) game.findViewById(R.id.game_frame_layout)).getChildAt(1);
    }

    static TextView challenge(Activity game) {
        return (TextView) ((FrameLayout) game.findViewById(R.id.game_frame_layout)).getChildAt(2);
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Robolectric draws no frames, so the views' drawing time would stay 0, before any spin:
        // the bottle is drawn where its animation holds it now.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
