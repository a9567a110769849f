package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads, runs the timed logo screens and opens the main menu with the tune. */
public class StartTest extends GameHarness {
    /**
     * bootStates lists the states seen during boot, in order.
     */
    @Test
    public void loadingBarThenThreeLogoScreensThenMainMenuWithTune() throws Exception {
        // loading (-1), the timed intro (-2), the hand-over (3), then the menu (1)
        assertEquals(-1, (int) bootStates.get(0));
        assertTrue(bootStates.toString(), bootStates.indexOf(-2) > 0);
        assertTrue(bootStates.toString(), bootStates.indexOf(3) > bootStates.indexOf(-2));
        assertEquals(1, (int) bootStates.get(bootStates.size() - 1));
        // the intro ran its 80 ticks, 20 a logo, and let go of its images
        assertEquals(81, CluedoGame.loadProgress);
        for (int k = 0; k < 3; k++) {
            assertNull(CluedoGame.introImages[k]);
        }
        assertEquals(0, CluedoGame.menuState);
        // The tune is left playing, and MenuTest's sound job expects to stop it.
        assertEquals(Player.STARTED, canvas.music.player.getState());
    }
}
