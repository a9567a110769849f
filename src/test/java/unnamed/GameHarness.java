package unnamed;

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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    static final List<Integer> bootStates = new ArrayList<Integer>();

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void boot() throws Exception {
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "MILE.MILEENTRY"});
            }
        });
        emulator.setDaemon(true);
        emulator.start();
        long end = System.currentTimeMillis() + 60000;
        while (CluedoGame.gameState != 1 && System.currentTimeMillis() < end) {
            if (bootStates.isEmpty() || bootStates.get(bootStates.size() - 1) != CluedoGame.gameState) {
                bootStates.add(CluedoGame.gameState);
            }
            Thread.sleep(2);
        }
        bootStates.add(CluedoGame.gameState);
        canvas = CluedoGame.screen;
        frames(1);
    }

    /** Waits until n more frames have been stepped, returning right after a frame ends. */
    static void frames(int n) throws InterruptedException {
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
}
