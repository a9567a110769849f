/*
 * Plays one two-human game job by job. The steps share the running game and run in name order, so
 * each starts exactly where the last one stopped. For example, step 4 expects to be standing in
 * the room that step 3 entered. Step 7 hands the turn to the second player, so step 8 sees that
 * player's queued events. firstPlayer carries the opening seat from step 1 to step 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One normal game for two humans, played through its jobs in order: new game (7), hand-over (8),
 * estate walk (9), question (10), go (14), search (11), end turn (16), events (17), suggestion
 * (12), notebook (15), in-game help (22).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest extends GameHarness {
    /**
     * Static because JUnit makes a new instance for each test method, so an instance field would
     * not survive between steps.
     */
    static int firstPlayer;

    @Test
    public void step01Job07NewGameSetsUpPlayersAndDeals() throws Exception {
        startNewGame(2, 0, false);
        assertEquals(2, CluedoGame.gameState);
        assertEquals(0, CluedoGame.stage);
        assertEquals(0, CluedoGame.reducedMode);
        firstPlayer = CluedoGame.currentPlayer;
        // The first turn goes to the seat at the head of playerOrder.
        assertEquals(CluedoGame.playerOrder[0], firstPlayer);
        int humans = 0;
        // Only seats not marked out are counted, and each of them must be human (flag 3 is 0).
        for (int p = 0; p < 4; p++) {
            if (CluedoGame.playerOut[p] == 0) {
                humans++;
                assertEquals(0, CluedoGame.playerState[p][3]);
            }
        }
        assertEquals(2, humans);
        // one suspect, one weapon, one location as the solution; all 23 cards different
        assertEquals(23, dealtCardSet(23).size());
        // These are indices within each kind, not card numbers: 8 suspects, 6 weapons and 9
        // locations.
        assertTrue(CluedoGame.dealtCards[0] < 8 && CluedoGame.dealtCards[1] < 6 && CluedoGame.dealtCards[2] < 9);
        // every card left after the solution and the suspects' cards is in one hand, marked 9 + seat
        for (int k = 11; k < 23; k++) {
            int card = CluedoGame.dealtCards[k];
            int[] marks = card >= 14 ? CluedoGame.roomMarks[CluedoGame.playerOrder[0]]
                    : card >= 8 ? CluedoGame.weaponMarks[CluedoGame.playerOrder[0]]
                    : CluedoGame.suspectMarks[CluedoGame.playerOrder[0]];
            int[] other = card >= 14 ? CluedoGame.roomMarks[CluedoGame.playerOrder[1]]
                    : card >= 8 ? CluedoGame.weaponMarks[CluedoGame.playerOrder[1]]
                    : CluedoGame.suspectMarks[CluedoGame.playerOrder[1]];
            // Turns a card number into its index in its own list: for example, card 15 is location
            // 1 and card 9 is weapon 1.
            int index = card >= 14 ? card - 14 : card >= 8 ? card - 8 : card;
            // Exactly one of the two seats must hold the card, since the XOR fails if both marks
            // or neither mark exceeds 8.
            assertTrue(marks[index] > 8 ^ other[index] > 8);
        }
    }

    @Test
    public void step02Job08HandOverBoxesShowUntilSelect() throws Exception {
        // Two hand-over boxes show together, and each SELECT clears one: the turn box first, then
        // the room box.
        assertEquals(1, CluedoGame.turnMessageFlag);
        assertEquals(1, CluedoGame.roomMessageFlag);
        press(SELECT);
        assertEquals(0, CluedoGame.turnMessageFlag);
        assertEquals(1, CluedoGame.roomMessageFlag);
        press(SELECT);
        assertEquals(0, CluedoGame.roomMessageFlag);
        // currentRoom 0 is the estate, which the walk starts from.
        assertEquals(0, CluedoGame.currentRoom);
    }

    @Test
    public void step03Job09EstateWalkPlaysTheBuildingSoundAndEntersIt() throws Exception {
        int x = position()[0];
        press(RIGHT);
        // One RIGHT press moves four units along x.
        assertEquals(x + 4, position()[0]);
        int room = roomWithVisibleSuspect();
        assertTrue(room > 0);
        // Only the output printed during the walk is searched.
        int heard = output.length();
        walkToDoor(room);
        String played = output.substring(heard);
        // The sound index is the room number minus one, so room 3 must print "PlaySound: 2" before
        // "Sound started".
        assertTrue(played, played.indexOf("Sound started", played.indexOf("PlaySound: " + (room - 1))) > 0);
        enterBuilding(room);
        // playerState field 2 records the room entered, and loadProgress ends at 100.
        assertEquals(room, CluedoGame.playerState[CluedoGame.currentPlayer][2]);
        assertEquals(100, CluedoGame.loadProgress);
    }

    @Test
    public void step04Job10QuestionShowsTheSuspectsCardAndMarksTheNotebook() throws Exception {
        // Entering a room leaves the bar on action 5.
        assertEquals(5, CluedoGame.menuSelection);
        int suspect = CluedoGame.pendingSuspect;
        // cardState field 1 is the card this suspect will show.
        int card = CluedoGame.cardState[suspect][1];
        press(SELECT);
        assertEquals(8, CluedoGame.stage);
        press(SELECT);
        waitFor("card shown", 40, new Condition() {
            public boolean holds() {
                return CluedoGame.stage == 10;
            }
        });
        press(SELECT);
        int p = CluedoGame.currentPlayer;
        // After the question, the suspect is flagged as seen.
        assertEquals(1, CluedoGame.playerState[p][4 + suspect]);
        int mark = card >= 14 ? CluedoGame.roomMarks[p][card - 14]
                : card >= 8 ? CluedoGame.weaponMarks[p][card - 8] : CluedoGame.suspectMarks[p][card];
        // The shown card's notebook mark is suspect + 1 (1 to 8), which sets it apart from the 9 +
        // seat marks of dealt hands.
        assertEquals(suspect + 1, mark);
    }

    @Test
    public void step05Job14GoWalksOutToTheBuildingsDoor() throws Exception {
        int room = CluedoGame.currentRoom;
        assertEquals("room " + room + " moveLock " + CluedoGame.moveLock + " acted " + CluedoGame.actionTaken,
                0, CluedoGame.isActionDisabled(3));
        chooseAction(3);
        waitFor("back in the estate", 120, new Condition() {
            public boolean holds() {
                return CluedoGame.currentRoom == 0;
            }
        });
        // After walking out, solutionRoom holds the room just left; roomWithVisibleSuspect relies
        // on this to avoid that room.
        assertEquals(room, CluedoGame.solutionRoom);
        int[] r = CluedoGame.roomLayout[room];
        int[] at = position();
        // Fields 2 to 5 of roomLayout bound the building's area, the same bounds walkToDoor uses.
        // The player must be within one unit of them.
        assertTrue(at[0] >= r[2] - 1 && at[0] <= r[4] + 1);
        assertTrue(at[1] >= r[3] - 1 && at[1] <= r[5] + 1);
    }

    @Test
    public void step06Job11SearchEndsInARevealOrNobodyFound() throws Exception {
        // Takes room 1, or room 2 when room 1 was the one just left.
        int room = 1;
        while (room == CluedoGame.solutionRoom) {
            room++;
        }
        enterBuilding(room);
        chooseAction(1);
        waitFor("search done", 200, new Condition() {
            public boolean holds() {
                return CluedoGame.moveStep == 0 && messageShown();
            }
        });
        // The head of the queue is the search's result message.
        int shown = CluedoGame.queuedTypes[CluedoGame.queueHead];
        // Types 153 to 160 name a suspect (type minus 153), and 174 is the only other outcome
        // accepted.
        assertTrue("event " + shown, shown == 174 || shown >= 153 && shown < 161);
        if (shown != 174) {
            // A revealed suspect must no longer be hidden: for example, type 155 unhides suspect
            // 2.
            assertEquals(0, CluedoGame.cardState[shown - 153][2]);
        }
        dismissMessages();
        assertEquals(0, CluedoGame.stage);
        // Having searched, the player cannot use Go (action 3) in this turn.
        assertEquals(1, CluedoGame.isActionDisabled(3));
    }

    @Test
    public void step07Job16EndTurnPassesToTheNextPlayer() throws Exception {
        assertEquals(0, CluedoGame.isActionDisabled(6));
        // Action 6 ends the turn.
        chooseAction(6);
        assertNotEquals(firstPlayer, CluedoGame.currentPlayer);
        assertEquals(CluedoGame.playerOrder[1], CluedoGame.currentPlayer);
        assertEquals(0, CluedoGame.currentRoom);
        // The next player starts in the estate, with the turn box showing again.
        assertEquals(1, CluedoGame.turnMessageFlag);
    }

    @Test
    public void step08Job17QueuedEventsShowAtTheTurnAndSelectDismissesEach() throws Exception {
        // The first two SELECTs clear the turn and room boxes, as in step 2.
        press(SELECT, 2);
        assertTrue(messageShown());
        // Each SELECT must advance the head or shrink the queue, and the loop stops after at most
        // 60 presses.
        for (int k = 0; k < 60 && messageShown(); k++) {
            int head = CluedoGame.queueHead, size = CluedoGame.queueSize;
            press(SELECT);
            assertTrue(CluedoGame.queueHead > head || CluedoGame.queueSize < size);
        }
        assertEquals(0, CluedoGame.stage);
        assertTrue(!messageShown());
    }

    @Test
    public void step09Job12SuggestionIsDisprovedByAnotherPlayersCardOrByNobody() throws Exception {
        int room = roomWithVisibleSuspect();
        enterBuilding(room);
        dismissMessages();
        chooseAction(2);
        assertEquals(2, CluedoGame.stage);
        // The suggestion starts at stage 2 with the location preset to the current room minus one.
        assertEquals(room - 1, CluedoGame.guessValues[2]);
        press(SELECT);
        // With the cursor left at the top, suspect 0 is chosen.
        assertEquals(0, CluedoGame.guessValues[0]);
        chooseAction(2);
        assertEquals(3, CluedoGame.stage);
        press(SELECT);
        assertEquals(9, CluedoGame.stage);
        // The current seat is playerOrder[1], so the only other seat is playerOrder[0].
        int other = CluedoGame.playerOrder[0];
        int owner = CluedoGame.guessValues[4];
        int[][] lists = {CluedoGame.suspectMarks[other], CluedoGame.weaponMarks[other], CluedoGame.roomMarks[other]};
        boolean held = false;
        for (int part = 0; part < 3; part++) {
            held |= lists[part][CluedoGame.guessValues[part]] == other + 9;
        }
        // Expected owner: the other seat's mark (9 + seat) if it holds any part of the guess, else
        // -1. For example, seat 2 gives 11.
        assertEquals(held ? other + 9 : -1, owner);
        press(SELECT);
        assertEquals(0, CluedoGame.stage);
    }

    @Test
    public void step10Job15NotebookPagesAndHeldStarOverview() throws Exception {
        chooseAction(4);
        assertEquals(5, CluedoGame.stage);
        // RIGHT steps through notebook pages 5, 6 and 7, then wraps back to 5.
        press(RIGHT);
        assertEquals(6, CluedoGame.stage);
        press(RIGHT);
        assertEquals(7, CluedoGame.stage);
        press(RIGHT);
        assertEquals(5, CluedoGame.stage);
        // The raw keyPressed has no release, so '*' stays held over frames until the overview
        // (stage 13) shows.
        canvas.keyPressed('*');
        waitFor("overview", 60, new Condition() {
            public boolean holds() {
                return CluedoGame.stage == 13;
            }
        });
        canvas.keyReleased('*');
        // After the release, one more '*' press returns to the first page.
        press('*');
        assertEquals(5, CluedoGame.stage);
        // SOFT_RIGHT closes the notebook.
        press(SOFT_RIGHT);
        assertEquals(0, CluedoGame.stage);
    }

    @Test
    public void step11Job22LeftSoftKeyShowsHelpForTheStepThenReturns() throws Exception {
        press(SOFT_LEFT);
        assertEquals(5, CluedoGame.pendingAction);
        // SOFT_LEFT opens help for the current step as pendingAction 5 in menuState 98.
        assertEquals(98, CluedoGame.menuState);
        press(SELECT);
        // SELECT either closes the help or turns to its second page (listScroll 1), which then
        // needs SOFT_RIGHT.
        if (CluedoGame.pendingAction == 5) {
            assertEquals(1, CluedoGame.listScroll);
            press(SOFT_RIGHT);
        }
        assertEquals(0, CluedoGame.pendingAction);
        assertEquals(0, CluedoGame.stage);
        // Opening and closing help again must leave pendingAction at 0.
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        assertEquals(0, CluedoGame.pendingAction);
    }
}
