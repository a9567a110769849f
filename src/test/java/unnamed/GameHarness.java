package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet in MicroEmulator's headless runtime inside the test JVM (one JVM per test
 * class), then drives it the way a player does: keys through GameCanvas.keyPressed and
 * keyReleased, a frame apart, while GameCanvas.run steps the frames.
 */
public abstract class GameHarness {
    /**
     * Key codes as the canvas receives them. Characters such as '0' and '*' are passed as their
     * own codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    /**
     * Each distinct gameState seen while booting, in order, up to the main menu (1).
     */
    static final List<Integer> bootStates = new ArrayList<Integer>();
    /** What the game prints, line by line (the room sounds report their start there). */
    static final StringBuffer output = new StringBuffer();

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void boot() throws Exception {
        final PrintStream out = System.out;
        // Output is copied into output and still printed. The stream flushes on every line.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                output.append((char) b);
                out.write(b);
            }
        }, true));
        // Headless.main does not return while the emulator runs, so it gets its own daemon thread,
        // which does not keep the JVM alive after the tests.
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                // With the system class loader, the MIDlet and the tests share one CluedoGame and
                // its static fields.
                Headless.main(new String[] {"--appclassloader", "system", "MILE.MILEENTRY"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        // Polls every 2 ms for up to 60 s until the main menu (gameState 1) is reached.
        long end = System.currentTimeMillis() + 60000;
        while (CluedoGame.gameState != 1 && System.currentTimeMillis() < end) {
            // Only changes are recorded, not every poll.
            if (bootStates.isEmpty() || bootStates.get(bootStates.size() - 1) != CluedoGame.gameState) {
                bootStates.add(CluedoGame.gameState);
            }
            Thread.sleep(2);
        }
        bootStates.add(CluedoGame.gameState);
        canvas = CluedoGame.screen;
        // Aligns the first press to a frame's end.
        frames(1);
    }

    /** Waits until n more frames have been stepped, returning right after a frame ends. */
    static void frames(int n) throws InterruptedException {
        // frameCounter is advanced by the game loop. Each frame may take up to 2 s before the wait
        // fails.
        int target = canvas.frameCounter + n;
        long end = System.currentTimeMillis() + 2000L * n;
        while (canvas.frameCounter < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("frames stopped at " + canvas.frameCounter);
            }
            Thread.sleep(1);
        }
    }

    /** One press: down for one frame, up for the next. */
    static void press(int key) throws InterruptedException {
        // The key goes down right after a frame ends and up one frame later, so the loop sees it
        // held for exactly one frame. The last frame lets its effect show.
        frames(1);
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int k = 0; k < times; k++) {
            press(key);
        }
    }

    /** Steps frames until the condition holds, failing after maxFrames. */
    static void waitFor(String what, int maxFrames, Condition condition) throws InterruptedException {
        // The condition is checked before each frame and once more after the last one.
        for (int k = 0; k < maxFrames; k++) {
            if (condition.holds()) {
                return;
            }
            frames(1);
        }
        if (!condition.holds()) {
            throw new AssertionError("not reached: " + what);
        }
    }

    /** From the main menu: new game of the given type, intro skipped, players set up, cards dealt. */
    static void startNewGame(int humans, int computers, boolean quick) throws InterruptedException {
        // Six UPs reach the top of the menu. With a save (hasSavedGame 1), new game sits one entry
        // lower.
        press(UP, 6);
        press(DOWN, CluedoGame.hasSavedGame);
        press(SELECT);
        press(DOWN, quick ? 1 : 0);
        press(SELECT);
        // Some starts ask a question first (menu state 13). DOWN then SELECT answers it.
        if (CluedoGame.menuState == 13) {
            press(DOWN);
            press(SELECT);
        }
        waitForIntroPages();
        press(SOFT_RIGHT);
        // The humans page starts at 2. For example, 4 humans takes two UPs and 1 human takes one
        // DOWN.
        press(humans > 2 ? UP : DOWN, Math.abs(humans - 2));
        press(SELECT);
        // With four humans there is no computers page. A negative count presses nothing.
        if (humans < 4) {
            press(UP, computers - CluedoGame.computerCount);
            press(SELECT);
        }
        press(SELECT, humans + 1);
    }

    /** Dismisses the hand-over boxes and the queued event messages of the turn. */
    static void dismissMessages() throws InterruptedException {
        // The 60-press cap turns a message that never clears into a later failure instead of a
        // hang.
        for (int k = 0; k < 60 && (CluedoGame.turnMessageFlag + CluedoGame.roomMessageFlag > 0
                || messageShown()); k++) {
            press(SELECT);
        }
    }

    /** updateGame shows queued events (stage 11) while the queue's head is short of its end. */
    static boolean messageShown() {
        return CluedoGame.queueHead < CluedoGame.queueSize;
    }

    static int[] position() {
        return CluedoGame.playerPos[CluedoGame.currentPlayer];
    }

    /** Walks the estate into a building's area, facing its door, and presses 0. */
    static void enterBuilding(final int room) throws InterruptedException {
        walkToDoor(room);
        press('0');
        waitFor("walk into room " + room, 60, new Condition() {
            public boolean holds() {
                // moveStep 0 means the walk-in has finished.
                return CluedoGame.currentRoom == room && CluedoGame.moveStep == 0;
            }
        });
    }

    /** Walks the estate into a building's area and turns to face its door. */
    static void walkToDoor(int room) throws InterruptedException {
        // Row layout: r[2], r[3] are the low x, y corner, r[4], r[5] the high one, and r[6] is the
        // door side (0 right, 1 up, 2 left, 3 down).
        int[] r = CluedoGame.roomLayout[room];
        int side = r[6];
        if (side == 1) {
            walkX(r[2] + 3);
            walkY(UP, r[5]);
        } else if (side == 3) {
            walkX(r[2] + 3);
            walkY(DOWN, r[3]);
        } else if (side == 2) {
            // Building 4's left-side door is reached from above its bottom edge; the other
            // left-side doors are reached from below its top edge.
            walkY(room == 4 ? UP : DOWN, room == 4 ? r[5] : r[3]);
            for (int k = 0; k < 20 && position()[0] > r[4]; k++) {
                press(LEFT);
            }
        } else {
            walkX(r[2]);
        }
        // playerState[p][1] is the facing. One press of the door side's key turns the player.
        if (CluedoGame.playerState[CluedoGame.currentPlayer][1] != side) {
            press(new int[] {RIGHT, UP, LEFT, DOWN}[side]);
        }
    }

    static void walkX(int x) throws InterruptedException {
        // Each loop stops after 90 presses, and moving right stops at rightBound. Up to 12 units
        // past x count as arrived.
        for (int k = 0; k < 90 && position()[0] < x && position()[0] < CluedoGame.rightBound; k++) {
            press(RIGHT);
        }
        for (int k = 0; k < 90 && position()[0] > x + 12; k++) {
            press(LEFT);
        }
    }

    static void walkY(int key, int y) throws InterruptedException {
        for (int k = 0; k < 10 && (key == UP ? position()[1] > y : position()[1] < y); k++) {
            press(key);
        }
    }

    /** Slides the action bar to the given action and selects it. */
    static void chooseAction(int action) throws InterruptedException {
        // Each slide must settle (slideState 0) before the next RIGHT, or the press is lost.
        for (int k = 0; k < 10 && CluedoGame.menuSelection != action; k++) {
            press(RIGHT);
            waitFor("bar slide", 20, new Condition() {
                public boolean holds() {
                    return CluedoGame.slideState == 0;
                }
            });
            // the bar settles on the next enabled action a frame after the slide
            frames(1);
        }
        press(SELECT);
    }

    /** A room other than the one left last turn, holding a suspect card that is not hidden. */
    static int roomWithVisibleSuspect() {
        // There are eight suspects, or four in a quick game (8 >> 1). cardState[c][0] is the
        // suspect's room.
        for (int c = 0; c < 8 >> CluedoGame.reducedMode; c++) {
            int room = CluedoGame.cardState[c][0];
            if (CluedoGame.cardState[c][2] == 0 && room != CluedoGame.solutionRoom) {
                return room;
            }
        }
        return -1;
    }

    /** In a pick page (suspect, weapon, location): moves the cursor to the entry and chooses it. */
    static void pick(int entry) throws InterruptedException {
        // Pressing UP menuCursor times reaches the top, then DOWN moves entry places.
        press(UP, CluedoGame.menuCursor);
        press(DOWN, entry);
        chooseAction(0);
    }

    /** Lets the inspector appear (from the fifth turn on) and walks into the room he is in. */
    static void enterInspectorsRoom() throws InterruptedException {
        frames(1);
        // Forcing turn 5 lets the inspector appear. cardState[8][0] is the room he is taken from
        // here.
        CluedoGame.turnCount = 5;
        enterBuilding(CluedoGame.cardState[8][0]);
        dismissMessages();
    }

    /** Accuses: suspect, weapon and location picked on their pages, then the countdown. */
    static void accuse(int suspect, int weapon, int location) throws InterruptedException {
        // The three pages open from bar slots 0, 2 and 3.
        chooseAction(0);
        pick(suspect);
        chooseAction(2);
        pick(weapon);
        chooseAction(3);
        pick(location);
        // The choice is confirmed once the countdown falls below 30.
        waitFor("countdown", 120, new Condition() {
            public boolean holds() {
                return CluedoGame.timerTicks < 30;
            }
        });
        press(SELECT);
    }

    /** The solution and the dealt cards as card numbers (suspects 0.., weapons 8.., locations 14..). */
    static java.util.Set<Integer> dealtCardSet(int count) {
        java.util.Set<Integer> cards = new java.util.TreeSet<Integer>();
        // The solution indices are shifted into card numbers, and the set drops duplicates, so a
        // size equal to count means all are different.
        cards.add(CluedoGame.dealtCards[0]);
        cards.add(CluedoGame.dealtCards[1] + 8);
        cards.add(CluedoGame.dealtCards[2] + 14);
        for (int k = 3; k < count; k++) {
            cards.add(CluedoGame.dealtCards[k]);
        }
        return cards;
    }

    /** A human turn played out: into a room with a suspect, a suggestion, then "end turn". */
    static void playHumanTurn(boolean atTheInspector) throws InterruptedException {
        dismissMessages();
        if (atTheInspector) {
            enterInspectorsRoom();
        } else {
            enterBuilding(roomWithVisibleSuspect());
            dismissMessages();
        }
        // Picks suspect 0 and weapon 0. The location is preset to the room, and SELECT dismisses
        // the result.
        chooseAction(2);
        pick(0);
        chooseAction(2);
        pick(0);
        press(SELECT);
        chooseAction(6);
    }

    /** Pause menu, its first item, then "yes" to the prompt: back in the main menu. */
    static void quitToMainMenu() throws InterruptedException {
        press(SOFT_RIGHT);
        press(UP, 2);
        press(SELECT);
        press(DOWN);
        press(SELECT);
    }

    /** A new game's fade ends on its intro pages. */
    static void waitForIntroPages() throws InterruptedException {
        waitFor("intro pages", 60, new Condition() {
            public boolean holds() {
                return CluedoGame.gameState == 2 && CluedoGame.stage == 14;
            }
        });
    }
}
