/*
 * Plays a save-and-continue round trip as four steps that must run in name order on one game. Step
 * 1 pauses a running game by hiding the canvas. Step 2 walks the pause menu and saves, first
 * copying the dealt cards, player order, two mark rows, room and player into static fields. Step 3
 * wipes those arrays, continues from the main menu and compares the result with the copy. Step 4
 * quits and starts a new game over the save, which must not be resumed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Hide and show (24), the pause menu and its save prompt (20), continue (21), overwrite (7). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndContinueTest extends GameHarness {
    /**
     * These fields are static so the copy made in step 2 outlives the test instance JUnit creates
     * for each method.
     */
    static int[] dealt, order;
    static int[][] marks;
    static int room, player;

    static int savedRecords() throws Exception {
        // Opened with create, so a missing store counts as 0 records instead of throwing.
        RecordStore store = RecordStore.openRecordStore("CluedoSFX", true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    @Test
    public void step1Job24HidingTheCanvasPausesTheGameAndClearsHeldKeys() throws Exception {
        startNewGame(2, 0, false);
        dismissMessages();
        assertEquals(0, CluedoGame.pendingAction);
        // RIGHT is held over two frames so the hide has a held key to clear.
        canvas.keyPressed(RIGHT);
        frames(2);
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form(""));
        // no frames run while the canvas is hidden; hideNotify runs on the emulator's thread
        for (int k = 0; k < 300 && (CluedoGame.pendingAction == 0 || GameCanvas.keyState[3] != 0); k++) {
            Thread.sleep(10);
        }
        assertEquals(1, CluedoGame.pendingAction);
        assertEquals(0, GameCanvas.keyState[3]);
        // The x position taken while paused must be unchanged once the pause menu (98) shows, so
        // the held RIGHT never moved the player.
        int x = position()[0];
        display.setCurrent(canvas);
        canvas.keyReleased(RIGHT);
        waitFor("pause menu", 20, new Condition() {
            public boolean holds() {
                return CluedoGame.menuState == 98;
            }
        });
        assertEquals(x, position()[0]);
    }

    @Test
    public void step2Job20PauseMenuOptionsContinueAndSavePrompt() throws Exception {
        press(DOWN);
        press(SELECT);
        assertEquals(3, CluedoGame.menuState);
        press(SOFT_RIGHT);
        assertEquals(1, CluedoGame.pendingAction);
        // The pause menu's third item resumes play (gameState 2). Its first item opens the save
        // prompt (pendingAction 3), whose first choice goes back without writing a record.
        press(DOWN, 2);
        press(SELECT);
        assertEquals(0, CluedoGame.pendingAction);
        assertEquals(2, CluedoGame.gameState);
        press(SOFT_RIGHT);
        assertEquals(1, CluedoGame.pendingAction);
        press(UP, 2);
        press(SELECT);
        assertEquals(3, CluedoGame.pendingAction);
        press(SELECT);
        assertEquals(1, CluedoGame.pendingAction);
        assertEquals(0, savedRecords());
        // This snapshot is taken just before the prompt's second choice saves and quits to the
        // main menu.
        dealt = CluedoGame.dealtCards.clone();
        order = CluedoGame.playerOrder.clone();
        marks = new int[][] {CluedoGame.suspectMarks[0].clone(), CluedoGame.weaponMarks[1].clone()};
        room = CluedoGame.currentRoom;
        player = CluedoGame.currentPlayer;
        press(SELECT);
        press(DOWN);
        press(SELECT);
        assertEquals(1, CluedoGame.gameState);
        assertEquals(1, savedRecords());
        assertEquals(1, CluedoGame.hasSavedGame);
        // One frame later, the main menu holds six items. Its first item is continue, which step 3
        // selects.
        frames(1);
        assertEquals(6, CluedoGame.menuCount);
    }

    @Test
    public void step3Job21ContinueResumesTheSavedGame() throws Exception {
        // The arrays are wiped so the checks below can pass only if loading refills them.
        java.util.Arrays.fill(CluedoGame.dealtCards, 0);
        // a new run starts with playerOrder all 0; the load rebuilds the seated players' entries
        java.util.Arrays.fill(CluedoGame.playerOrder, 0);
        // Six UP presses reach item 0 from any of the six items.
        press(UP, 6);
        press(SELECT);
        waitFor("resumed", 60, new Condition() {
            public boolean holds() {
                return CluedoGame.gameState == 2;
            }
        });
        assertArrayEquals(dealt, CluedoGame.dealtCards);
        assertArrayEquals(java.util.Arrays.copyOf(order, 2), java.util.Arrays.copyOf(CluedoGame.playerOrder, 2));
        assertArrayEquals(marks[0], CluedoGame.suspectMarks[0]);
        assertArrayEquals(marks[1], CluedoGame.weaponMarks[1]);
        assertEquals(room, CluedoGame.currentRoom);
        assertEquals(player, CluedoGame.currentPlayer);
    }

    @Test
    public void step4Job07NewGameOverASavedGameAsksFirst() throws Exception {
        quitToMainMenu();
        assertEquals(1, CluedoGame.gameState);
        press(UP, 6);
        press(DOWN);
        press(SELECT);
        press(SELECT);
        assertEquals(13, CluedoGame.menuState);
        // The overwrite prompt's first choice returns to the menu. Its second starts a new game,
        // whose resumeSavedGame stays 0.
        press(SELECT);
        assertEquals(0, CluedoGame.menuState);
        press(DOWN);
        press(SELECT);
        press(SELECT);
        assertEquals(13, CluedoGame.menuState);
        press(DOWN);
        press(SELECT);
        waitForIntroPages();
        assertEquals(0, CluedoGame.resumeSavedGame);
    }
}
