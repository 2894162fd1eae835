/*
 * Checks the rules beneath the jobs: how far steering goes, how a side touch differs from an
 * overlap, and how the score table orders the current run. Each test drives the game with Game's
 * helpers.
 */
package kcc.carplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Game {
    @Test
    public void steeringStopsAt45FromEitherSide() {
        race();
        for (int i = 0; i < 20; i++) {
            tap(60, 300);
            frame();
        }
        // The car's left edge stops at 48. On the right it stops at 320 - 48 - 16 = 256, which
        // leaves 48 beside a car 16 wide.
        assertEquals(48, left(CAR, CAR_ROW));
        for (int i = 0; i < 30; i++) {
            tap(260, 300);
            frame();
        }
        assertEquals(320 - 48 - 16, left(CAR, CAR_ROW));
    }

    @Test
    public void touchingTheRightSideSparksAndAPartOverlapCrashes() {
        race();
        dice.faces.put(1000, 300);
        // Lane 8 touches the car's right side: it sparks and play goes on. After one step left, a
        // lane 7 car overlaps part of the car and the race ends.
        dice.faces.put(15, 8);
        until(() -> flag("bDropsFlag"), 40);
        assertEquals(PLAY, state());
        tap(60, 300);
        dice.faces.put(15, 7);
        until(() -> sounds.contains("blast starts"), 60);
        assertTrue(sounds.contains("song stops"));
    }

    @Test
    public void scoreTableIsHighestFirstWithTheRunInItsPlace() {
        race();
        crash();
        until(() -> state() == GAMEOVER, 200);
        tap(25, 25);
        name("Ann");
        // The run's row follows nTime on each frame. At 55 it sits between 60 and 50, at 120 it
        // moves to the top, and the table stays seven rows.
        CarView.nTime = 55;
        frame();
        assertEquals("[Jone 100, young 80, man 60, Ann 55, woman 50, Miss 40, girl 30]", table());
        CarView.nTime = 120;
        frame();
        assertEquals("[Ann 120, Jone 100, young 80, man 60, woman 50, Miss 40, girl 30]", table());
    }
}
