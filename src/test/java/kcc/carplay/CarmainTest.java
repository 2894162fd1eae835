package kcc.carplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(instrumentedPackages = "kcc.carplay")
public class CarmainTest extends Host {
    @Test
    public void launchShowsTheStartScreen() {
        assertNotNull(carmain.findViewById(R.id.FrameLayout01));
        assertEquals(Carmain.mCarView, carmain.findViewById(R.id.CarView));
        assertEquals(1.0f, Global.g_rScaleX, 0f);
        assertEquals(1.0f, Global.g_rScaleY, 0f);
        frame();
        assertEquals(CarView.CarViewThread.STATE_START, thread().getGameState());
        assertEquals(0xFF1A237E, display.screen.getPixel(10, 10));
        assertEquals(0xFF00897B, display.screen.getPixel(95, 167));
        assertEquals(0xFF00897B, display.screen.getPixel(95, 212));
        assertEquals(0xFF00897B, display.screen.getPixel(95, 257));
    }
}
