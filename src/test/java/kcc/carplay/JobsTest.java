/*
 * Runs each job of the game under Robolectric, as a player would. Each test taps the screen
 * through Host, advances CarView's render thread one frame at a time with frame(), and then checks
 * the game state, screen pixels, the recorded sounds and CarView fields read by reflection. The
 * Dice decides traffic and gifts. Face 1000 set to 300 lets cars come and 0 stops them, face 15
 * picks the lane, face 10 the car type, and faces 4 and 8 send a gift. CarView's static score
 * table and nTime carry over between tests, and Game resets only nTime.
 */
package kcc.carplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One test for each job of the game, in the order of shared/PROJECT.md. */
public class JobsTest extends Game {
    @Test
    public void launchShowsTheStartScreen() {
        assertNotNull(carmain.findViewById(R.id.FrameLayout01));
        assertEquals(Carmain.mCarView, carmain.findViewById(R.id.CarView));
        assertEquals(1.0f, Global.g_rScaleX, 0f);
        assertEquals(1.0f, Global.g_rScaleY, 0f);
        // Nothing is drawn until frame() releases one vsync permit, so the screen is read only
        // after a frame.
        frame();
        assertEquals(START, state());
        assertEquals(START_BACKGROUND, pixel(10, 10));
        // The Play, High Scores and Instructions buttons sit in rows 167, 212 and 257. Other tests
        // tap these rows to open each screen.
        assertEquals(BUTTON, pixel(95, 167));
        assertEquals(BUTTON, pixel(95, 212));
        assertEquals(BUTTON, pixel(95, 257));
    }

    @Test
    public void eachRaceAndLeavingReleaseTheSoundsAndComingBackShowsTheStartScreen() {
        race();
        crash();
        until(() -> state() == GAMEOVER, 200);
        // Back at (25,25) on game over opens the name dialog. Back again leaves the high scores
        // for the start screen.
        tap(25, 25);
        name("Ann");
        tap(25, 25);
        until(() -> state() == START, 100);
        // Keeps this race's players, so the next race can show that both were released (state
        // END).
        MediaPlayer song = (MediaPlayer) get("mMp"), blast = (MediaPlayer) get("mBlast");
        race();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(blast).getState());
        song = (MediaPlayer) get("mMp");
        // The surface goes and comes back during a race. The song reaches END, the start screen
        // shows again, and Ann's row survives.
        leaveAndComeBack();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
        frame();
        assertEquals(START_BACKGROUND, pixel(10, 10));
        assertEquals("Ann", CarView.mScore[6].mName);
        race();
        assertTrue(((MediaPlayer) get("mMp")).isPlaying());
    }

    @Test
    public void playWipesIntoARaceWithMusicAndTraffic() {
        frame();
        // A held press draws the button in PRESSED. Release starts a black wipe that is still on
        // screen three frames later, while the state is still START.
        touch(MotionEvent.ACTION_DOWN, 160, 167);
        frame();
        assertEquals(PRESSED, pixel(95, 167));
        touch(MotionEvent.ACTION_UP, 160, 167);
        frames(3);
        assertEquals(START, state());
        assertEquals(BLACK, pixel(50, 5));
        until(() -> state() == PLAY, 100);
        assertEquals(ROAD, pixel(10, 100));
        assertEquals(sounds.toString(), "[song starts]", sounds.toString());
        assertTrue(((MediaPlayer) get("mMp")).isLooping());

        // Face 10 set to 1 gives the red type. Setting face 1000 back to 0 once nCurrentCarIn is 1
        // keeps a single car on the road.
        dice.faces.put(1000, 300);
        dice.faces.put(10, 1);
        until(() -> number("nCurrentCarIn") == 1, 30);
        dice.faces.put(1000, 0);
        frames(6);
        // One frame adds 14 to nDist and moves the red car 22 pixels down column 48.
        int distance = number("nDist");
        int carTop = top(RED_CAR, 48);
        frame();
        assertEquals(distance + 14, number("nDist"));
        assertEquals(carTop + 22, top(RED_CAR, 48));
    }

    @Test
    public void tapsSteerTheCar() {
        race();
        // The car's left edge starts at 152. A tap left of the car moves it 8, to 144, and two
        // taps right move it 16, to 160.
        assertEquals(152, left(CAR, CAR_ROW));
        tap(60, 300);
        frame();
        assertEquals(144, left(CAR, CAR_ROW));
        tap(260, 300);
        tap(260, 300);
        frame();
        assertEquals(160, left(CAR, CAR_ROW));
    }

    @Test
    public void pauseStopsTheRaceAndResumeGoesOn() {
        race();
        dice.faces.put(1000, 300);
        dice.faces.put(10, 1);
        until(() -> number("nCurrentCarIn") == 1, 30);
        dice.faces.put(1000, 0);
        frames(3);
        // The pause button is at (300,20). Its icon at (300,8) shows RESUME while paused and PAUSE
        // while running.
        tap(300, 20);
        frame();
        assertEquals(RESUME, pixel(300, 8));
        int distance = number("nDist");
        int carTop = top(RED_CAR, 48);
        // Over five paused frames the distance, the red car and the player's car stay where they
        // were.
        frames(5);
        assertEquals(distance, number("nDist"));
        assertEquals(carTop, top(RED_CAR, 48));
        assertEquals(152, left(CAR, CAR_ROW));

        tap(300, 20);
        frames(2);
        assertEquals(PAUSE, pixel(300, 8));
        // Two frames after resume add 2 × 14 = 28 to nDist, but the red car shows only one
        // 22-pixel step.
        assertEquals(14, number("nVelocity"));
        assertEquals(distance + 28, number("nDist"));
        assertEquals(carTop + 22, top(RED_CAR, 48)); // a car is drawn before it moves

        // Pausing while the bomb runs also holds nDist for ten frames. After resume nVelocity is
        // back to 14.
        takeGift(2, () -> flag("bMultiBomb"));
        tap(300, 20);
        distance = number("nDist");
        frames(10);
        assertEquals(RESUME, pixel(300, 8));
        assertEquals(distance, number("nDist"));
        tap(300, 20);
        frame();
        assertEquals(14, number("nVelocity"));
    }

    @Test
    public void scoreAndKmRiseWithTheDistance() {
        race();
        frames(150);
        // 150 frames at 14 per frame give nDist 2100. nTime reads 10, and the text shows score 10
        // and 4 Km.
        assertEquals(2100, number("nDist"));
        assertEquals(10, CarView.nTime);
        assertEquals("Score:  10          4   Km", ((TextPrint) get("txtPrint")).mText);
    }

    @Test
    public void sideTouchSparksAndRunningIntoACarEndsTheRace() {
        race();
        dice.faces.put(1000, 300);
        // Lane 6 brings the car alongside the player. That only sparks (bDropsFlag): the race goes
        // on and no sound changes. Lane 7 then brings the car that crashes.
        dice.faces.put(15, 6);
        until(() -> number("nCurrentCarIn") == 1, 30);
        dice.faces.put(15, 7);
        until(() -> flag("bDropsFlag"), 30);
        assertEquals(PLAY, state());
        assertEquals("[song starts]", sounds.toString());

        until(() -> sounds.contains("blast starts"), 60);
        // The song stops before the blast starts.
        assertEquals("[song starts, song stops, blast starts]", sounds.toString());
        frames(2);
        // The explosion grows: ten frames later more pixels on the car's row are not road.
        int small = explosionWidth();
        frames(10);
        assertTrue(explosionWidth() > small);
        until(() -> state() == GAMEOVER, 200);
        frame();
        assertEquals(GAMEOVER_BACKGROUND, pixel(160, 400));
    }

    /**
     * Counts pixels in x 100 to 219 on row CAR_TOP + 8 that are not road colour. This covers the
     * player's car as well as the explosion.
     */
    private int explosionWidth() {
        int width = 0;
        for (int x = 100; x < 220; x++) {
            width += pixel(x, CAR_TOP + 8) == ROAD ? 0 : 1;
        }
        return width;
    }

    @Test
    public void shotGiftRemovesTheCarsItMeets() {
        race();
        // With the shot taken, a red car sent into the player's lane is in column 160 three frames
        // later. One frame after nStartNote turns 1, that car is gone, nOtherCarY[0] is still
        // above CAR_TOP - 30, and the player's car is unharmed.
        takeGift(0, () -> flag("bFireFlag"));
        dice.faces.put(1000, 300);
        dice.faces.put(15, 7);
        dice.faces.put(10, 1);
        until(() -> number("nCurrentCarIn") == 1, 5);
        dice.faces.put(1000, 0);
        frames(3);
        assertTrue(top(RED_CAR, 160) >= 0);
        until(() -> number("nStartNote") == 1, 30);
        frame();
        assertEquals(-1, top(RED_CAR, 160));
        assertTrue(((int[]) get("nOtherCarY"))[0] < CAR_TOP - 30);
        assertEquals(PLAY, state());
        assertEquals(CAR, pixel(160, CAR_ROW));

        tap(60, 300); // a car in the lane to the left now meets the player, not the shot
        dice.faces.put(15, 6);
        dice.faces.put(1000, 300);
        until(() -> sounds.contains("blast starts"), 40);
        // nHit rises under armor in the armor test, but stays 0 in this crash.
        assertEquals(0, number("nHit"));
    }

    @Test
    public void speedGiftSpeedsTheRoadUpAndResumeKeepsThatSpeed() {
        race();
        takeGift(1, () -> flag("bVFlag"));
        int distance = number("nDist");
        frame();
        // The speed gift raises the gain per frame from 14 to 18. Pause sets nVelocity to 0, and
        // resume restores 18 rather than 14.
        assertEquals(distance + 18, number("nDist"));
        tap(300, 20);
        frame();
        assertEquals(0, number("nVelocity"));
        tap(300, 20);
        frame();
        assertEquals(18, number("nVelocity"));
    }

    @Test
    public void bombGiftBlowsUpEveryCar() {
        race();
        dice.faces.put(1000, 300);
        dice.faces.put(10, 1);
        // Waits until the last explosion colour shows in column 48, where the red car drives.
        takeGift(2, () -> top(LAST_EXPLOSION, 48) >= 0);
        frames(2); // the last step shows the last image once more, then the cars are gone
        assertEquals(-1, top(LAST_EXPLOSION, 48));
        assertEquals(-1, top(RED_CAR, 48));
        assertEquals(PLAY, state());
        assertEquals(14, number("nVelocity"));
    }

    @Test
    public void armorGiftTakesThreeHitsThenTheCarIsPlainAgain() {
        race();
        // The shot is taken and left to fly off the top, so it cannot clear the cars that come
        // next.
        takeGift(3, () -> pixel(160, CAR_ROW) == ARMORED);
        takeGift(0, () -> flag("bFireFlag"));
        until(() -> !flag("bFireFlag"), 100); // the shot leaves the top edge
        dice.faces.put(1000, 300);
        dice.faces.put(15, 7);
        // After two hits the car is still ARMORED. The next hit turns it plain with no blast, and
        // the race goes on until a plain crash.
        until(() -> number("nHit") == 2, 60);
        assertEquals(ARMORED, pixel(160, CAR_ROW));
        until(() -> pixel(160, CAR_ROW) == CAR, 30);
        assertFalse(flag("bIronCarFlag"));
        assertEquals("[song starts]", sounds.toString());
        assertEquals(PLAY, state());
        crash();
    }

    @Test
    public void afterTheExplosionATapAsksForTheName() {
        race();
        crash();
        // bDial turns true while the state is still PLAY. A tap then opens the "NEW HIGHSCORE!"
        // dialog, and the name is stored in mScore[6] with the run's nTime.
        until(() -> flag("bDial"), 60);
        assertEquals(PLAY, state());
        tap(160, 300);
        assertEquals("NEW HIGHSCORE!", shadowOf(dialog()).getTitle());
        name("Ann");
        assertNull(dialog());
        assertEquals("Ann", CarView.mScore[6].mName);
        assertEquals(CarView.nTime, CarView.mScore[6].nT);
    }

    @Test
    public void backOnGameOverShowsTheHighScores() {
        race();
        crash();
        until(() -> state() == GAMEOVER, 200);
        tap(25, 25);
        assertEquals(HIGHSCORE, state());
        // An empty name is stored as "Best".
        name("");
        assertEquals("Best", CarView.mScore[6].mName);
        frame();
        assertEquals(HIGHSCORE_BACKGROUND, pixel(160, 400));
    }

    @Test
    public void highScoresListTheTableAndBackWipesToStart() {
        tap(160, 212);
        until(() -> state() == HIGHSCORE, 100);
        frame();
        assertEquals(HIGHSCORE_BACKGROUND, pixel(160, 400));
        // The untouched table lists seven rows, highest first, with 0 in the last row.
        assertEquals("[Jone 100, young 80, man 60, woman 50, Miss 40, girl 30, Boy 0]", table());

        backWipesToStart();
        assertEquals(BUTTON, pixel(95, 167));
    }

    @Test
    public void instructionsSlideInAndBackWipesToStart() {
        tap(160, 257);
        until(() -> state() == INSTRUCTION, 100);
        frame();
        assertEquals(INSTRUCTIONS_BACKGROUND, pixel(160, 400));
        backWipesToStart();
    }

    /** Back, then the wipe ends on the start screen. */
    private void backWipesToStart() {
        // Back sits at (25,25) on every screen that has one.
        tap(25, 25);
        until(() -> state() == START, 100);
        frame();
        assertEquals(START_BACKGROUND, pixel(160, 400));
    }
}
