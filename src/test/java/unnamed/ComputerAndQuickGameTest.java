/*
 * Starts a game of one human against one computer, plays the human's turn, and watches the
 * computer take its turn with no key presses. It then quits to the main menu and starts a quick
 * game for two humans to check its smaller deal. Steps run in name order, and the second quits
 * from the game the first left running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A computer player's turn (18), then a quick game's smaller deal (23). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComputerAndQuickGameTest extends GameHarness {
    @Test
    public void step1Job18ComputerPlayerActsAloneAndPassesTheTurnBack() throws Exception {
        startNewGame(1, 1, false);
        final int human = CluedoGame.currentPlayer;
        int computer = -1;
        // A computer seat is one still in play whose playerState flag 3 reads 1 (GameFlowTest
        // expects 0 for humans).
        for (int p = 0; p < 4; p++) {
            if (CluedoGame.playerOut[p] == 0 && CluedoGame.playerState[p][3] == 1) {
                computer = p;
            }
        }
        assertTrue(computer >= 0);
        playHumanTurn(false);
        assertEquals(computer, CluedoGame.currentPlayer);
        // waitTicks reaching 15 is taken as the sign that the computer has finished acting; the
        // wait allows up to 30 frames.
        waitFor("computer acted", 30, new Condition() {
            public boolean holds() {
                return CluedoGame.waitTicks >= 15;
            }
        });
        // it chose a room and looked at every suspect it could see there
        int room = CluedoGame.playerState[computer][2];
        assertTrue(room >= 1 && room <= 9);
        // Every filled slot (not -1) whose card is not hidden (cardState field 2 is 0) must be
        // marked as seen in the computer's flags from index 4 on.
        for (int s = 0; s < 3; s++) {
            int card = CluedoGame.slotCards[s];
            if (card >= 0 && CluedoGame.cardState[card][2] == 0) {
                assertEquals(1, CluedoGame.playerState[computer][4 + card]);
            }
        }
        waitFor("turn back to the human", 30, new Condition() {
            public boolean holds() {
                return CluedoGame.currentPlayer == human;
            }
        });
    }

    @Test
    public void step2Job23QuickGameDealsFromTheSmallerSet() throws Exception {
        quitToMainMenu();
        assertEquals(1, CluedoGame.gameState);
        startNewGame(2, 0, true);
        assertEquals(1, CluedoGame.reducedMode);
        // Eleven cards: the solution plus dealt slots 3 to 10, drawn from suspects 0 to 3, weapons
        // 8 to 10 and locations 14 to 17. That is 4 + 3 + 4, matching roomWithVisibleSuspect's 8
        // >> 1 suspects.
        assertEquals("[0, 1, 2, 3, 8, 9, 10, 14, 15, 16, 17]", dealtCardSet(11).toString());
        for (int k = 11; k < 23; k++) {
            assertEquals(-1, CluedoGame.dealtCards[k]);
        }
        // Suspects 4 to 7 are kept out of the deal and their first field reads 99.
        for (int c = 4; c < 8; c++) {
            assertEquals(99, CluedoGame.cardState[c][0]);
        }
    }
}
