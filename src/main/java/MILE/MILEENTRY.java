package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: shows the game's canvas and starts its loop. exit() ends the MIDlet once the loop has
 * left.
 */
public final class MILEENTRY extends MIDlet {
    private static MILEENTRY instance;
    private GameCanvas canvas;

    public void startApp() {
        // startApp runs again after every pause; the null check keeps it to one canvas and one
        // game loop.
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startLoop();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * instance is set only in startApp, so exit() needs the MIDlet started first.
     */
    public static void exit() {
        instance.notifyDestroyed();
    }
}
