/*
 * Checks rule methods by writing CluedoGame's static fields directly and calling checkGuess,
 * endTurn, queueEvent and removeTargetEvents. The a-steps run in the idle main menu before any
 * game. They first wait for a frame to end, so their writes fall between frames. The b-steps start
 * a game of one human against one computer and watch the computer's choices. human and computer
 * carry the two seats between the b-steps, which rely on name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules jobs 13 to 24 rest on: guesses, turn order and card moves, the event queue (from the
 * idle main menu), then a computer player's choices in a game against it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest extends GameHarness {
    /**
     * Set in b1 and b2, read by the later b-steps.
     */
    static int human, computer;

    @Test
    public void a1AccusationsAndSuggestions() throws Exception {
        frames(1);
        CluedoGame.dealtCards[0] = 3;
        CluedoGame.dealtCards[1] = 4;
        CluedoGame.dealtCards[2] = 5;
        // The guesses are: all right, then wrong suspect, wrong weapon and wrong location.
        int[][] guesses = {{3, 4, 5}, {2, 4, 5}, {3, 1, 5}, {3, 4, 0}};
        for (int g = 0; g < guesses.length; g++) {
            System.arraycopy(guesses[g], 0, CluedoGame.guessValues, 0, 3);
            CluedoGame.accusationState = 1;
            CluedoGame.checkGuess();
            // accusationState 1 marks an accusation; checkGuess leaves 3 when right and 2 when
            // wrong.
            assertEquals(g == 0 ? 3 : 2, CluedoGame.accusationState);
            // guessValues[3] is -1 when right, otherwise the index of the wrong part: 0, 1 or 2.
            assertEquals(g - 1, CluedoGame.guessValues[3]);
        }
        canvas.stopMusic();
        // a suggestion: seats 2 and 3 both hold the weapon; seat 2 comes first after seat 1
        CluedoGame.playerCount = 4;
        CluedoGame.currentPlayer = 1;
        for (int p = 0; p < 4; p++) {
            Arrays.fill(CluedoGame.suspectMarks[p], 0);
            Arrays.fill(CluedoGame.weaponMarks[p], 0);
            Arrays.fill(CluedoGame.roomMarks[p], 0);
        }
        // Marks are 9 + seat: seat 2 gives 11 and seat 3 gives 12.
        CluedoGame.weaponMarks[2][4] = 11;
        CluedoGame.weaponMarks[3][4] = 12;
        // accusationState 0 makes checkGuess treat the guess as a suggestion.
        CluedoGame.accusationState = 0;
        System.arraycopy(new int[] {3, 4, 5}, 0, CluedoGame.guessValues, 0, 3);
        CluedoGame.checkGuess();
        assertEquals(1, CluedoGame.guessValues[3]);
        assertEquals(11, CluedoGame.guessValues[4]);
        // Seat 2 answers before seat 3. guessValues[3] names the weapon part and [4] the owner's
        // mark, which is also written into the suggester's notebook.
        assertEquals(11, CluedoGame.weaponMarks[1][4]);
        // the suggester's own cards do not count: nobody else holds the room
        CluedoGame.roomMarks[1][6] = 10;
        System.arraycopy(new int[] {0, 0, 6}, 0, CluedoGame.guessValues, 0, 3);
        CluedoGame.checkGuess();
        assertEquals(-1, CluedoGame.guessValues[4]);
    }

    /**
     * Sets out flags and computer flags for four seats, clears each seat's room and turn flag, and
     * resets the stage and modes.
     */
    static void seats(int[] out, int[] computers, int current) {
        for (int p = 0; p < 4; p++) {
            CluedoGame.playerOut[p] = out[p];
            CluedoGame.playerState[p][3] = computers[p];
            CluedoGame.playerState[p][2] = 0;
            CluedoGame.playerTurnFlag[p] = 0;
        }
        CluedoGame.playerOrder[0] = 0;
        CluedoGame.playerCount = 4;
        CluedoGame.currentPlayer = current;
        CluedoGame.stage = 0;
        CluedoGame.accusationState = 0;
        CluedoGame.reducedMode = 0;
    }

    @Test
    public void a2EndTurnSeatOrderCardMovesAndTheEnd() throws Exception {
        frames(1);
        // Seat 0 ends its turn, and out seat 1 is skipped, so seat 2 is next.
        seats(new int[] {0, 1, 0, 0}, new int[4], 0);
        int[] before = new int[9];
        for (int c = 0; c < 9; c++) {
            // Cards 0 to 8 are placed in rooms 1 to 9, with empty rooms and unhidden cards.
            before[c] = CluedoGame.cardState[c][0] = c + 1;
            CluedoGame.cardState[c][2] = 0;
        }
        Arrays.fill(CluedoGame.cardCount, 0);
        CluedoGame.endTurn();
        assertEquals(2, CluedoGame.currentPlayer);
        for (int c = 0; c < 9; c++) {
            // Each card stays or moves one room either way, wrapping round. For example, room 1 to
            // room 9 gives (9 - 1 + 9) % 9 = 8.
            int step = (CluedoGame.cardState[c][0] - before[c] + 9) % 9;
            assertTrue("card " + c + " moved " + step, step == 0 || step == 1 || step == 8);
        }
        // full rooms take no card
        frames(1);
        seats(new int[] {0, 1, 0, 0}, new int[4], 0);
        // A count of 3 in every room is expected to leave all cards in place.
        Arrays.fill(CluedoGame.cardCount, 3);
        for (int c = 0; c < 9; c++) {
            before[c] = CluedoGame.cardState[c][0];
        }
        CluedoGame.endTurn();
        for (int c = 0; c < 9; c++) {
            assertEquals(before[c], CluedoGame.cardState[c][0]);
        }
        // the player who goes out leaves one: the game ends
        frames(1);
        // Only seat 1 remains, so endTurn ends the game with stage 9 and accusationState 4.
        seats(new int[] {1, 0, 1, 1}, new int[4], 0);
        CluedoGame.endTurn();
        assertEquals(9, CluedoGame.stage);
        assertEquals(4, CluedoGame.accusationState);
        // only computers are left: the game ends too
        frames(1);
        seats(new int[] {1, 0, 0, 1}, new int[] {0, 1, 1, 0}, 0);
        CluedoGame.endTurn();
        assertEquals(9, CluedoGame.stage);
        assertEquals(4, CluedoGame.accusationState);
        // Restored before the next step, which runs in the same JVM.
        CluedoGame.stage = 0;
        CluedoGame.accusationState = 0;
    }

    @Test
    public void a3EventQueueCapAndTheAnnouncementThatStays() throws Exception {
        frames(1);
        CluedoGame.queueSize = 0;
        CluedoGame.playerCount = 3;
        for (int k = 0; k < 55; k++) {
            // 55 events are queued and only 50 are kept; targets cycle through 0 to 11.
            CluedoGame.queueEvent(122, k % 12, 0);
        }
        assertEquals(50, CluedoGame.queueSize);
        // card events last a showing per player, others one
        assertEquals(3, CluedoGame.queueTimers[0]);
        assertEquals(1, CluedoGame.queueTimers[10]);
        CluedoGame.queueSize = 0;
        CluedoGame.queueEvent(171, 8, 0);
        CluedoGame.queueEvent(130, 8, 0);
        CluedoGame.queueEvent(123, 3, 0);
        CluedoGame.queueEvent(124, 8, 0);
        // Removing target 8 drops the 130 and 124 events but keeps 171, and the 123 event with
        // target 3 stays. Order is kept.
        CluedoGame.removeTargetEvents(8);
        assertEquals(2, CluedoGame.queueSize);
        assertEquals(171, CluedoGame.queuedTypes[0]);
        assertEquals(123, CluedoGame.queuedTypes[1]);
        CluedoGame.queueSize = 0;
    }

    @Test
    public void b1MessagesSkipEventsNotYetFlagged() throws Exception {
        startNewGame(1, 1, false);
        human = CluedoGame.currentPlayer;
        dismissMessages();
        frames(1);
        CluedoGame.queueSize = 0;
        CluedoGame.queueEvent(124, 2, 0);
        // The third argument is 1 only for the 174 event.
        CluedoGame.queueEvent(174, -1, 1);
        CluedoGame.queueHead = 0;
        frames(2);
        // After two frames the head has passed the unflagged 124 and rests on 174.
        assertEquals(1, CluedoGame.queueHead);
        press(SELECT);
        // SELECT removes 174, which leaves the skipped 124 as the only event in the queue.
        assertEquals(1, CluedoGame.queueSize);
        assertEquals(124, CluedoGame.queuedTypes[0]);
        assertEquals(0, CluedoGame.stage);
    }

    @Test
    public void b2ComputerGoesFirstWhereAnUnseenSuspectStands() throws Exception {
        for (int p = 0; p < 4; p++) {
            // With one human and one computer, the remaining active seat is the computer.
            if (CluedoGame.playerOut[p] == 0 && p != human) {
                computer = p;
            }
        }
        playHumanTurn(false);
        assertEquals(computer, CluedoGame.currentPlayer);
        // the human's room holds a suspect in sight that the computer has not seen, and only that one
        int room = CluedoGame.playerState[human][2];
        int suspect = 0;
        // Suspect 0 is placed visible in the human's room as the only suspect the computer has not
        // seen, so the computer should go there.
        CluedoGame.cardState[suspect][0] = room;
        CluedoGame.cardState[suspect][2] = 0;
        for (int c = 0; c < 8; c++) {
            CluedoGame.playerState[computer][4 + c] = c == suspect ? 0 : 1;
        }
        waitFor("computer acted", 30, new Condition() {
            public boolean holds() {
                return CluedoGame.waitTicks >= 15;
            }
        });
        assertEquals(room, CluedoGame.playerState[computer][2]);
        assertEquals(1, CluedoGame.playerState[computer][4 + suspect]);
        // more than one weapon unknown: a suggestion, no accusation
        assertEquals(0, CluedoGame.accusationState);
        // The computer must not have accused, so it is still in play.
        assertEquals(0, CluedoGame.playerOut[computer]);
    }

    @Test
    public void b3ComputerAccusesOnlyWithOneOfEachLeft() throws Exception {
        waitFor("human's turn", 30, new Condition() {
            public boolean holds() {
                return CluedoGame.currentPlayer == human;
            }
        });
        playHumanTurn(true);
        int room = CluedoGame.playerState[human][2];
        // Card 8 is placed in the human's room, the same card enterInspectorsRoom walks to.
        CluedoGame.cardState[8][0] = room;
        for (int c = 0; c < 8; c++) {
            CluedoGame.playerState[computer][4 + c] = 1;
            // Mark 0 only on the solution leaves the computer one unknown card of each kind, with
            // every suspect already seen.
            CluedoGame.suspectMarks[computer][c] = c == CluedoGame.dealtCards[0] ? 0 : 1;
        }
        for (int c = 0; c < 6; c++) {
            CluedoGame.weaponMarks[computer][c] = c == CluedoGame.dealtCards[1] ? 0 : 1;
        }
        for (int c = 0; c < 9; c++) {
            CluedoGame.roomMarks[computer][c] = c == CluedoGame.dealtCards[2] ? 0 : 1;
        }
        waitFor("computer acted", 30, new Condition() {
            public boolean holds() {
                return CluedoGame.waitTicks >= 15;
            }
        });
        assertEquals(room, CluedoGame.playerState[computer][2]);
        // The computer accuses with the solution, so checkGuess leaves 3, the right-accusation
        // result.
        assertEquals(3, CluedoGame.accusationState);
        for (int part = 0; part < 3; part++) {
            assertEquals(CluedoGame.dealtCards[part], CluedoGame.guessValues[part]);
        }
    }
}
