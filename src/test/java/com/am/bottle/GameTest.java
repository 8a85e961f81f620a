/*
 * Plays the bottle game through Start's helpers under Robolectric: it launches the app, taps a
 * player count, starts GameScreen with a given count and spins the bottle. GameView's drawing is
 * checked by drawing it onto the Drawn canvas, which records line starts and texts instead of
 * pixels. The angle at which the spin stops is read back from the animation's transformation
 * matrix. Challenge texts are compared with the lines of src/main/assets/challenges, both as
 * stored in the database in _ID order and as shown after a spin.
 */
package com.am.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.TextView;

import com.am.bottle.storage.ChallengesDBOpenHelper;
import com.am.bottle.storage.ChallengesStorage;
import com.am.bottle.storage.ChallengesTables;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void launcherOffersTwoToSevenPlayersAndStartsTheGameWithTheTappedCount() throws Exception {
        Activity main = Start.launch();
        assertTrue(main instanceof MainScreen);
        TextView question = main.findViewById(R.id.players_number_question_text);
        assertTrue(question.isShown());
        assertEquals(main.getString(R.string.players_number_question), question.getText().toString());
        GridView grid = main.findViewById(R.id.buttons_grid_view);
        // Six cells, where cell i is labelled i + 2, so the labels run from 2 to 7.
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(String.valueOf(i + 2), ((TextView) grid.getChildAt(i)).getText().toString());
        }

        // Cell 4 is labelled 6, so GameScreen is expected to receive 6 as PLAYERS_NUMBER.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GameScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra(GameScreen.PLAYERS_NUMBER, 0));
    }

    @Test
    public void firstLaunchFillsTheChallengesFromTheAssetAndLaterLaunchesAddNothing() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("src/main/assets/challenges"));
        // Before the first launch the database holds no challenge, so no random message can be
        // picked.
        assertNull(new ChallengesStorage(RuntimeEnvironment.getApplication()).getRandomChallengeMessage());
        Start.launch();
        assertEquals(lines, storedChallenges());
        // A second launch must not insert the asset lines again, so the stored list stays the
        // same.
        Start.launch();
        assertEquals(lines, storedChallenges());
    }

    @Test
    public void gameViewDrawsASpokeFromTheCentreAndANumberForEachPlayer() throws Exception {
        Activity game = game(4);
        GameView gameView = Start.gameView(game);
        Drawn drawn = new Drawn(gameView);
        assertEquals(4, drawn.spokeStarts.size());
        for (PointF start : drawn.spokeStarts) {
            // Every spoke starts at the display's centre, width / 2 and height / 2 in integer
            // division.
            assertEquals(game.getWindowManager().getDefaultDisplay().getWidth() / 2, start.x, 0);
            assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() / 2, start.y, 0);
        }
        // Sector numbers start at 0, and none is blue until a sector is highlighted.
        assertEquals(Arrays.asList("0", "1", "2", "3"), drawn.numbers);
        assertEquals(Arrays.asList(), drawn.blue);

        // 1000 degrees is 280 past a whole turn: the last of four 90-degree sectors
        gameView.highlightFallingSectorNumber(1000);
        // 280 / 90 = 3.1, so sector 3 is the one drawn blue.
        assertEquals(Arrays.asList("3"), new Drawn(gameView).blue);
    }

    @Test
    public void spinHighlightsTheSectorWhereTheBottleStopsAndShowsAChallenge() throws Exception {
        // Position 2 is labelled 4, so the circle has four 90-degree sectors.
        Activity game = Start.tap(Start.launch(), 2);
        View bottle = Start.bottle(game);
        bottle.performClick();
        assertFalse(bottle.isClickable());
        Animation spin = bottle.getAnimation();
        // Eight seconds covers the longest spin, which Start gives as 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertTrue(spin.hasEnded());
        assertTrue(bottle.isClickable());
        // Long.MAX_VALUE is past the animation's end, so this is the angle at which the spin
        // stopped.
        int stopped = angle(spin, Long.MAX_VALUE);
        // With 90-degree sectors, an end angle of 200 would highlight sector 200 / 90 = 2.
        assertEquals(Arrays.asList(String.valueOf(stopped / 90)), new Drawn(Start.gameView(game)).blue);
        TextView challenge = Start.challenge(game);
        assertEquals(View.VISIBLE, challenge.getVisibility());
        assertTrue(Files.readAllLines(Paths.get("src/main/assets/challenges")).contains(challenge.getText().toString()));

        bottle.performClick();
        Animation next = bottle.getAnimation();
        // The next spin is expected to start at the previous end angle. Before its first frame
        // getStartTime can still be -1 (START_ON_FIRST_FRAME), so the time is clamped to 0.
        assertEquals(stopped, angle(next, Math.max(next.getStartTime(), 0)));
    }

    @Test
    public void aCountOutsideTwoToEightFallsBackToTwoSectors() throws Exception {
        // Nine players is outside 2 to 8, so the view is expected to fall back to two 180-degree
        // sectors. 270 / 180 = 1 then highlights sector 1.
        GameView gameView = Start.gameView(game(9));
        gameView.highlightFallingSectorNumber(270);
        Drawn drawn = new Drawn(gameView);
        assertEquals(2, drawn.spokeStarts.size());
        assertEquals(Arrays.asList("0", "1"), drawn.numbers);
        assertEquals(Arrays.asList("1"), drawn.blue);
    }

    private static Activity game(int players) throws Exception {
        return Start.start(new Intent(RuntimeEnvironment.getApplication(), GameScreen.class)
                .putExtra(GameScreen.PLAYERS_NUMBER, players));
    }

    private static List<String> storedChallenges() {
        List<String> messages = new ArrayList<>();
        // Reads the messages in _ID order so they can be compared with the order of the asset's
        // lines.
        try (Cursor cursor = new ChallengesDBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query(ChallengesTables.DB_NAME, new String[] {ChallengesTables.ChallengeTable.CHALLENGE_MESSAGE},
                        null, null, null, null, ChallengesTables.ChallengeTable._ID)) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0));
            }
        }
        return messages;
    }

    /** The bottle's angle in whole degrees from 0 to 359, as the animation turns it at that time. */
    private static int angle(Animation animation, long time) {
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // A rotation by an angle a puts cos a at MSCALE_X and sin a at MSKEW_Y, so atan2 returns a
        // in the range -180 to 180 degrees.
        double degrees = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        // Adding 360 and taking the remainder maps the angle to 0 to 359: -90 becomes 270, and
        // 359.6, rounded to 360, becomes 0.
        return (int) ((Math.round(degrees) + 360) % 360);
    }

    /** What a view draws: the start of each line, each text, and the texts drawn blue. */
    private static class Drawn extends Canvas {
        final List<PointF> spokeStarts = new ArrayList<>();
        final List<String> numbers = new ArrayList<>();
        final List<String> blue = new ArrayList<>();

        /**
         * Drawing the view onto this canvas fills the three lists in draw order.
         */
        Drawn(View view) {
            view.draw(this);
        }

        /**
         * Only this drawLine overload and the String drawText overload are recorded; other draw
         * calls leave the lists unchanged.
         */
        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            spokeStarts.add(new PointF(startX, startY));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            numbers.add(text);
            // Blue texts are also kept in numbers, so numbers lists every text drawn, whatever its
            // colour.
            if (paint.getColor() == Color.BLUE) {
                blue.add(text);
            }
        }
    }
}
