package kcc.carplay;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.annotation.Config;

/** What the tests share beside the host: Robolectric's clock for the game, dice, the screen's colours. */
@Config(instrumentedPackages = "kcc.carplay")
public abstract class Game extends Host {
    static final int START = -1, PLAY = 0, HIGHSCORE = 1, INSTRUCTION = 2, GAMEOVER = -2;
    static final int START_BACKGROUND = 0xFF1A237E, ROAD = 0xFF37474F, HIGHSCORE_BACKGROUND = 0xFF4A148C,
            INSTRUCTIONS_BACKGROUND = 0xFF1B5E20, GAMEOVER_BACKGROUND = 0xFF5D1010, BLACK = 0xFF000000,
            BUTTON = 0xFF00897B, PRESSED = 0xFFFFB300, PAUSE = 0xFFE0E0E0, RESUME = 0xFF43A047,
            CAR = 0xFF2979FF, ARMORED = 0xFFB0BEC5, RED_CAR = 0xFFE53935, ORANGE_CAR = 0xFFFB8C00,
            LAST_EXPLOSION = 0xFFDD2C00;
    /** Rows and columns of the player's car on the screen. */
    static final int CAR_TOP = 320, CAR_ROW = 335;

    /** Chance, as the tests choose it: nextInt(bound) gives the face set for that bound, else 0. */
    static class Dice extends Random {
        final Map<Integer, Integer> faces = new HashMap<>();

        @Override
        public int nextInt(int bound) {
            return faces.getOrDefault(bound, 0);
        }
    }

    /** Cars come when faces.get(1000) is 300 or more, in lane faces.get(15) of type faces.get(10). */
    final Dice dice = new Dice();

    @Before
    public void useDice() throws Exception {
        CarView.nTime = 0; // as in a new process: Robolectric keeps static fields from test to test
        field(thread(), "mRandom").set(thread(), dice);
    }

    int state() {
        return thread().getGameState();
    }

    int pixel(int x, int y) {
        return display.screen.getPixel(x, y);
    }

    /** The first x on row y that shows the colour, or -1. */
    int left(int color, int y) {
        for (int x = 0; x < display.screen.getWidth(); x++) {
            if (pixel(x, y) == color) {
                return x;
            }
        }
        return -1;
    }

    /** The first y in column x that shows the colour, or -1. */
    int top(int color, int x) {
        for (int y = 0; y < display.screen.getHeight(); y++) {
            if (pixel(x, y) == color) {
                return y;
            }
        }
        return -1;
    }

    /** Draws frames until the condition holds, at most the given number. */
    void until(BooleanSupplier condition, int most) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == most) {
                fail("not reached in " + most + " frames");
            }
            frame();
        }
    }

    /** Presses Play and draws frames until the race runs. */
    void race() {
        tap(160, 167);
        until(() -> state() == PLAY, 100);
    }

    /** Sends a car into the player's lane and draws frames until they crash. */
    void crash() {
        dice.faces.put(1000, 300);
        dice.faces.put(15, 7);
        until(() -> sounds.contains("blast starts"), 100);
    }

    /** Sends a gift (face 0 shot, 1 speed, 2 bomb, 3 armor) at the player and draws frames until it is taken. */
    void takeGift(int face, BooleanSupplier taken) {
        dice.faces.put(4, face);
        dice.faces.put(8, 4);
        until(taken, 200);
    }

    /** The score table as the high score screen orders it: "name score" a row. */
    String table() {
        String[] rows = new String[CarView.mPersNum];
        for (Score score : CarView.mScore) {
            rows[score.mOrder] = score.mName + " " + score.nT;
        }
        return Arrays.toString(rows);
    }

    /** A field of CarView or of its thread. */
    Object get(String name) {
        try {
            Object owner = hasField(CarView.class, name) ? Carmain.mCarView : thread();
            return field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int number(String name) {
        return (Integer) get(name);
    }

    boolean flag(String name) {
        return (Boolean) get(name);
    }

    private static boolean hasField(Class<?> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
