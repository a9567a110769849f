/*
 * Plays two games for two humans from the main menu to an accusation in the inspector's room,
 * checking the outcome in CluedoGame's static fields. Each step starts its own game. The first
 * accuses with the dealt solution (dealtCards 0 to 2). The second accuses with a wrong suspect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Accusation (13): a right one wins; a wrong one puts the player out and, one left, ends the game (19). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccusationTest extends GameHarness {
    @Test
    public void step1Job13RightAccusationWinsAndRemovesTheSave() throws Exception {
        startNewGame(2, 0, false);
        dismissMessages();
        enterInspectorsRoom();
        assertEquals(1, CluedoGame.inspectorPresent);
        assertEquals(0, CluedoGame.isActionDisabled(0));
        // The solution's three parts are passed straight through, so the guess matches on every
        // part.
        accuse(CluedoGame.dealtCards[0], CluedoGame.dealtCards[1], CluedoGame.dealtCards[2]);
        assertEquals(1, CluedoGame.gameState);
        assertEquals(0, CluedoGame.menuState);
        assertEquals(0, CluedoGame.hasSavedGame);
        // With createIfNecessary false the open fails unless the store exists, and its first
        // record is expected to be 4 bytes long.
        RecordStore store = RecordStore.openRecordStore("CluedoSFX", false);
        assertEquals(4, store.getRecordSize(1));
        store.closeRecordStore();
    }

    @Test
    public void step2Job19WrongAccusationPutsThePlayerOutAndTheLastOneEndsTheGame() throws Exception {
        startNewGame(2, 0, false);
        dismissMessages();
        int accuser = CluedoGame.currentPlayer;
        enterInspectorsRoom();
        // Adding one modulo 8 always gives a different suspect: for example, solution suspect 7
        // becomes 0.
        accuse((CluedoGame.dealtCards[0] + 1) % 8, CluedoGame.dealtCards[1], CluedoGame.dealtCards[2]);
        assertEquals(1, CluedoGame.playerOut[accuser]);
        assertEquals(0, CluedoGame.guessValues[3] + 1);
        assertEquals(9, CluedoGame.stage);
        // With two humans, one player is left. The first SELECT moves accusationState to 5 and the
        // second returns to the main menu.
        press(SELECT);
        assertEquals(5, CluedoGame.accusationState);
        press(SELECT);
        assertEquals(1, CluedoGame.gameState);
        assertEquals(0, CluedoGame.menuState);
    }
}
