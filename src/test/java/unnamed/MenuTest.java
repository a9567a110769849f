/*
 * Drives the main menu with key presses and checks CluedoGame's static menu fields after each. The
 * methods run in name order on one booted game, so each leaves menuState at 0 with the highlight
 * on the first item for the next. Job 3 leaves the sound off for job 6 to read back from the saved
 * record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import MILE.MILEENTRY;

/** The main menu and the screens it opens: jobs 2 to 6, exit last since it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness {
    @Test
    public void job02HighlightMovesOverEveryItemAndEachOpensItsScreen() throws Exception {
        // There are five items and no wrap-around: the fifth DOWN keeps the highlight at index 4,
        // hence Math.min(k, 4).
        assertEquals(5, CluedoGame.menuCount);
        for (int k = 1; k <= 5; k++) {
            press(DOWN);
            assertEquals(Math.min(k, 4), CluedoGame.menuSelection);
        }
        press(UP, 4);
        assertEquals(0, CluedoGame.menuSelection);
        // These are the screen states each item opens. Each pass presses DOWN only item times, so
        // it relies on every return to state 0 putting the highlight back on item 0.
        int[] screens = {11, 3, 6, 10, 4};
        for (int item = 0; item < 5; item++) {
            press(DOWN, item);
            press(SELECT);
            assertEquals(screens[item], CluedoGame.menuState);
            press(SOFT_RIGHT);
            assertEquals(0, CluedoGame.menuState);
        }
        // In the menu itself, the right soft key opens the exit prompt (4) and closes it again.
        press(SOFT_RIGHT);
        assertEquals(4, CluedoGame.menuState);
        press(SOFT_RIGHT);
        assertEquals(0, CluedoGame.menuState);
    }

    @Test
    public void job03SoundOptionStopsAndRestartsTheMusic() throws Exception {
        press(DOWN);
        press(SELECT);
        assertEquals(3, CluedoGame.menuState);
        // Each SELECT on the sound screen's first item flips audioMode between 0 and 2, stopping
        // or restarting the music player. Three flips end on 0.
        press(SELECT);
        assertEquals(0, CluedoGame.audioMode);
        assertEquals(0, canvas.music_on);
        assertNotEquals(Player.STARTED, canvas.music.player.getState());
        press(SELECT);
        assertEquals(2, CluedoGame.audioMode);
        assertEquals(Player.STARTED, canvas.music.player.getState());
        press(SELECT);
        assertEquals(0, CluedoGame.audioMode);
        press(DOWN);
        press(SELECT);
        assertEquals(0, CluedoGame.menuState);
    }

    @Test
    public void job04InstructionsPageOnAndTheRightSoftKeyLeaves() throws Exception {
        press(DOWN, 2);
        press(SELECT);
        assertEquals(6, CluedoGame.menuState);
        // SELECT and the 5 key each turn one page, and leaving resets listScroll to 0.
        press(SELECT);
        assertEquals(1, CluedoGame.listScroll);
        press('5');
        assertEquals(2, CluedoGame.listScroll);
        press(SOFT_RIGHT);
        assertEquals(0, CluedoGame.menuState);
        assertEquals(0, CluedoGame.listScroll);
    }

    @Test
    public void job05AboutPagesEndBackInTheMenu() throws Exception {
        press(DOWN, 3);
        press(SELECT);
        assertEquals(10, CluedoGame.menuState);
        // Dialogue.shiftB counts the about pages: each SELECT shows the next one, and the SELECT
        // after the last returns to the menu.
        for (int page = 1; page < Dialogue.shiftB; page++) {
            press(SELECT);
            assertEquals(page, CluedoGame.listScroll);
        }
        press(SELECT);
        assertEquals(0, CluedoGame.menuState);
    }

    @Test
    public void job06ExitNoGoesBackYesSavesAndEndsTheMidlet() throws Exception {
        press(SOFT_RIGHT);
        assertEquals(4, CluedoGame.menuState);
        press(SELECT);
        assertEquals(0, CluedoGame.menuState);
        press(SOFT_RIGHT);
        press(DOWN);
        // After one frame, the yes press goes straight to the canvas. The loop then polls for up
        // to 300 × 10 ms = 3 s for the current MIDlet to stop being MILEENTRY.
        frames(1);
        canvas.keyPressed(SELECT);
        for (int k = 0; k < 300 && MIDletBridge.getCurrentMIDlet() instanceof MILEENTRY; k++) {
            Thread.sleep(10);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MILEENTRY);
        assertEquals(1, canvas.exitFlag);
        // The store is opened without create, so the exit must already have written it. Record 1
        // starts with the sound mode as a big-endian int.
        RecordStore store = RecordStore.openRecordStore("CluedoSFX", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // the sound choice of job 3 (off) is what the record keeps
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(record)).readInt());
    }
}
