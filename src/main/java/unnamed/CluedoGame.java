/*
 * Runs a whole deduction board game on shared static state: asset loading and an intro sequence,
 * the front menus, a hub map that players walk round, nine rooms holding wandering figures who
 * each carry a dealt card, suggestions and accusations, computer-controlled turns, per-player note
 * sheets, a queue of news messages, and saving to a record store. The canvas calls attach once and
 * then onPaint each frame. renderFrame dispatches on gameState to updateMenu or updateGame, and
 * updateGame dispatches on stage, the in-game screen number, mostly through drawGameScreen.
 * loadAssets has to run before anything else draws, because it builds roomData, roomLayout, the
 * string tables and the image sheets that later methods read. Players, cards and rooms are plain
 * indices into parallel arrays such as playerState, cardState and the three mark tables, and
 * saveGame and loadGame write and read those arrays in one fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CluedoGame {

    /**
     * Canvas that every draw, sound and resource call in this class goes through; attach stores it
     * before the first state change.
     */
    public static GameCanvas screen;
    public static String hudFontPath = "/HUD/font_1";
    public final Sound[] locationSounds = new Sound[12];
    /**
     * 1 tells startOrResume to restore the stored game instead of dealing a new one; the main
     * menu's first entry sets it and its new-game entry clears it.
     */
    public static int resumeSavedGame = 0;
    /**
     * 1 when a stored game exists. The main menu shows one more entry while it is 1 and shifts
     * every other choice down by this value, and the game-type menu asks before overwriting when
     * it is set.
     */
    public static int hasSavedGame = 0;
    /**
     * Frames in a row that the key at index 14 has been held on the suspect notes page; reaching
     * 40 opens stage 13.
     */
    public static int holdCounter = 0;
    /**
     * Pixels the action bar still has to travel during a slide; its sign is opposite to
     * slideDirection, and crossing zero ends the slide.
     */
    public static int slideOffset = 0;
    /**
     * 0 while the action bar is idle, 1 for the frame a slide starts, 2 while it moves.
     */
    public static int slideState = 0;
    /**
     * Set to minus the starting slideOffset, so the label row stays put on the first frame and
     * then moves as slideOffset shrinks towards zero.
     */
    public static int panelOffsetX = 0;
    /**
     * -1 when the right key slides the next action in, 1 when the left key slides the previous one
     * in.
     */
    public static int slideDirection = 0;
    /**
     * Action the bar settles on when a slide ends; callers store the new choice here while
     * menuSelection keeps the old one until then.
     */
    public static int savedSelection = 0;
    public static RecordStore recordStore;
    /**
     * Alternates the glyph used for a double quote so paired quotes draw as opening and closing
     * marks; every text draw resets it to 0.
     */
    public static int quoteFlag = 0;
    /**
     * Random 0-3 pixel jitter used by room 3's animation; loadRoom clears it.
     */
    public static int animOffset = 0;
    /**
     * Hub walking limits in map pixels: x runs up to rightBound and down to leftBound, or to
     * topBound below midBound; y stays between upperBound and bottomBound. upperBound and
     * bottomBound also serve as entry-zone edges inside roomLayout.
     */
    public static int leftBound = 24;
    public static int topBound = 10;
    public static int rightBound = 327;
    public static int upperBound = 114;
    public static int midBound = 129;
    public static int bottomBound = 144;
    /**
     * Eight x,y jitter pairs read from animdata, stepped through by room 8's animation.
     */
    public static byte[] animOffsets;
    /**
     * Two sets of eight (dy, dx) steps read from animdata, added to room 4's animated sprites.
     */
    public static byte[][] animFrames;
    /**
     * Per wave path in waveData, the random point the current cycle starts from.
     */
    public static int[] animIndex;
    /**
     * Per wave path, the x value at its starting point, subtracted so each cycle draws relative to
     * where it began.
     */
    public static int[] animBase;
    /**
     * Source x,y inside animationParts of the 6x6 image that each of the three wave paths draws.
     */
    public static int[][] animTint;
    /**
     * Sixteen x,y positions cycled by room 7's animation; on wide screens loadAssets scales each x
     * by 3/2.
     */
    public static int[] bobTable;
    /**
     * Which frameTable path room 6 is following; it moves to the next path each time the current
     * one completes.
     */
    public static int tileFrame = 0;
    /**
     * Flat x,y pair lists that room 6's moving dot follows.
     */
    public static int[][] frameTable;
    /**
     * Three flat x,y pair lists that the wave animations in rooms 5 and 9 follow; x rises along
     * each list.
     */
    public static int[][] waveData;
    /**
     * Room whose background is loaded and drawn: 0 is the hub map, 1-9 are rooms. Only human
     * players change it, because enterRoom loads rooms only for them.
     */
    public static int currentRoom = 0;
    /**
     * Room the current player was in before returning to the hub; its entry zone refuses entry and
     * plays no sound on the way past.
     */
    public static int solutionRoom = 0;
    /**
     * Seat count during setup. updateCharacterPick sets it to 4 when play begins, so per-player
     * loops then cover every character and rely on playerOut to skip characters nobody plays.
     */
    public static int playerCount = 1;
    public static int currentPlayer = 0;
    /**
     * 1 when card 8 stands in slot 3 of the current room; action 0, the accusation, needs it.
     */
    public static int inspectorPresent = 0;
    /**
     * 1 once the current player has searched, suggested or accused in this room; it disables
     * actions 0 to 3 until enterRoom clears it.
     */
    public static int actionTaken = 0;
    /**
     * While 1, findNextTarget finds nothing and action 3 stays disabled; enterRoom clears it and
     * the save keeps it.
     */
    public static int pausedFlag = 0;
    /**
     * 1 while the room-start screen waits for select; updateGame skips walking and the computer
     * turn while this or turnMessageFlag is set.
     */
    public static int roomMessageFlag = 0;
    /**
     * 1 while the hand-over screen for a new human turn waits for select; it stays 0 in one-human
     * games.
     */
    public static int turnMessageFlag = 0;
    /**
     * Set after acting (through isActionDisabled) and at each turn start; action 6, ending the
     * turn, is enabled only while it is 1.
     */
    public static int moveLock = 0;
    /**
     * Figure index 0-7 whose card the current player can still be shown in this room, or -1; set
     * by findNextTarget.
     */
    public static int pendingSuspect = -1;
    /**
     * Drawing pose of the current player: 0 walking, 1 standing, 2 playing the search animation.
     */
    public static int drawPhase = 0;
    /**
     * Walking script: 0 idle, 1 walk to the target then stop, 2 leave the room, 3 and 4 walk the
     * search route, 5-19 play animSequence, 20 checks slot 0 for a hidden figure, 21 ends a search
     * that found nothing.
     */
    public static int moveStep = 0;
    /**
     * Point the current player walks towards, at up to 4 pixels per axis per frame.
     */
    public static int targetX = 0;
    public static int targetY = 0;
    /**
     * Row cursor of list screens, kept in 0..maxCursor by clampMenuCursor; help pages reuse it as
     * a page selector.
     */
    public static int menuCursor = 0;
    /**
     * Page of the stage 13 overview, and the saved menuCursor while a help page is open.
     */
    public static int subCursor = 0;
    public static int maxCursor = 0;
    /**
     * 0 for a suggestion, 1 for an accusation being built, 2 wrong accusation, 3 right accusation,
     * 4 the game ended with one side left, 5 showing the solution.
     */
    public static int accusationState = 0;
    /**
     * Countdown for the accusation reveal: checkGuess starts it at 100 and updateGuessResult shows
     * different text as it falls below 90, 80, 30 and 10.
     */
    public static int timerTicks = 0;
    /**
     * Turns played, stopping at 20. It reaching 5 introduces card 8.
     */
    public static int turnCount = 0;
    /**
     * Frames a computer player has spent on its turn; endTurn also reuses it briefly to count
     * computer players.
     */
    public static int waitTicks = 0;
    /**
     * y of the revealed card during the slide in stages 12 and 10.
     */
    public static int slideY = 0;
    /**
     * y of the sleeve covering the card; it starts at the screen height.
     */
    public static int pendingY = 0;
    /**
     * Kind of the card being shown: 0 suspect, 1 weapon, 2 location.
     */
    public static int cardKind = 0;
    /**
     * Index within its kind; for suspects it is offset by 4 because cells 0-3 of the character
     * sheet are the player portraits.
     */
    public static int cardIndex = 0;
    public static int animTick = 0;
    /**
     * Two waypoints for the current player, each as x, y and facing; -1 marks an empty slot.
     */
    public static final int[] pathBuffer = new int[6];
    /**
     * Computer players chosen in setup, 0-3.
     */
    public static int computerCount = 2;
    /**
     * Human players chosen in setup, 1-4; the two counts together stay between 2 and 4.
     */
    public static int humanCount = 2;
    /**
     * Current guess: [0] suspect, [1] weapon, [2] location index (room minus 1), [3] which part
     * was refuted or wrong (-1 none, -2 game over), [4] the refuting holder's mark value. -1 in
     * 0-2 means not yet picked.
     */
    public static int[] guessValues = new int[5];
    /**
     * Entries in the message queue.
     */
    public static int queueSize = 0;
    /**
     * Next queue entry updateMessages shows.
     */
    public static int queueHead = 0;
    /**
     * x,y of each character in the current room's coordinates.
     */
    public static final int[][] playerPos = new int[4][2];
    /**
     * Per character: [0] animation frame, [1] facing (0 right, 1 up, 2 left, 3 down), [2] room,
     * [3] 1 if computer-controlled, [4..11] 1 once that figure's card has been seen.
     */
    public static final int[][] playerState = new int[4][12];
    /**
     * 1 for a character that is out of the game or not played.
     */
    public static final int[] playerOut = new int[4];
    /**
     * Round bookkeeping in endTurn: 0 still to play this round, 1 has played, 2 counted as
     * finished.
     */
    public static final int[] playerTurnFlag = new int[4];
    public static final int[] playerLastFlag = new int[4];
    /**
     * x,y of each card 0-8 (the figures) in the room being viewed, taken from roomLayout slot
     * positions by enterRoom.
     */
    public static final int[][] cardPos = new int[9][2];
    /**
     * Per figure: [0] room 1-9 (99 when unused in a reduced game), [1] the dealt card it carries,
     * [2] 1 while hidden, [3] flip used when drawing it.
     */
    public static final int[][] cardState = new int[9][4];
    /**
     * Card ids 0-22 (0-7 suspects, 8-13 weapons, 14-22 locations). After dealing, [0..2] hold the
     * solution as per-kind indices, the next 8 (or 4) go to the figures, the rest to players, and
     * -1 fills unused entries.
     */
    public static final int[] dealtCards = new int[23];
    /**
     * Action bar rows built by drawActionBar: [0] action number, [1] label width in pixels.
     */
    public static final int[][] rowLayout = new int[10][3];
    /**
     * playerOrder[seat] is the character chosen for that seat.
     */
    public static final int[] playerOrder = new int[4];
    /**
     * playerIcon[character] is the seat that plays it, or -1; it picks the badge and mark names.
     */
    public static final int[] playerIcon = new int[4];
    /**
     * -1 loading, -2 intro, -3 loading bar only, -5 room loading, 1 menus, 2 game, 3 scene switch.
     */
    public static int gameState = -1;
    /**
     * State that applyNextState moves to.
     */
    public static int nextState = -1;
    /**
     * Dialogue label index of each queued message.
     */
    public static final int[] queuedTypes = new int[50];
    public static int pendingResult = 0;
    /**
     * Frames since the last state change; renderFrame counts it up.
     */
    public static int tickCount = 0;
    /**
     * How many more showings or turns each message survives; it is removed at 0.
     */
    public static final int[] queueTimers = new int[50];
    /**
     * Figure (0-8) a message is about, or -1 for room news.
     */
    public static final int[] queueTargets = new int[50];
    /**
     * 1 when a message should be shown; unflagged ones are skipped.
     */
    public static final int[] queueFlags = new int[50];
    /**
     * Row labels for the stage 13 overview, one per menuCursor page.
     */
    public static String[] hintStrings;
    /**
     * Ten names: figures 0-7, figure 8 that appears from turn 5, and 9, whose portrait frames most
     * message boxes.
     */
    public static final String[] suspectNames = new String[10];
    public static final String[] playerNames = new String[4];
    /**
     * Twelve short marks: 0-7 for the figure that showed a card, 8-11 for the seat holding it.
     */
    public static final String[] markNames = new String[12];
    public static final String[] weaponNames = new String[6];
    /**
     * The same twelve names, each prefixed with label 75 on its own line.
     */
    public static final String[] markLabels = new String[12];
    /**
     * Search animation: value 0 is the standing back view, other values pick a frame of the search
     * sheet after subtracting 1.
     */
    public static final int[] animSequence = {0, 1, 2, 2, 2, 1, 0, 3, 4, 4, 4, 3, 0, 0, 0};
    /**
     * Note marks per character and suspect: 0 unknown, 1-9 the figure that showed the card plus 1
     * (or 1 when a computer rules it out), above 8 a player's hand as 9 plus that character.
     */
    public static final int[][] suspectMarks = new int[4][8];
    public static final int[][] weaponMarks = new int[4][6];
    public static final int[][] roomMarks = new int[4][9];
    /**
     * Figure in each of the four slots of the current room, or -1; slots 0-2 hold figures 0-7 and
     * slot 3 only figure 8.
     */
    public static final int[] slotCards = new int[4];
    /**
     * Figures 0-7 in each room; endTurn stops a figure from moving into a room that already has 3.
     */
    public static final int[] cardCount = new int[10];
    /**
     * Per room: [0..1] size, [2..5] its entry zone on the hub as x1,y1,x2,y2, [6] facing needed to
     * enter, [7..18] four player spots and [19..30] four figure slots as x,y,facing, [31..32]
     * search point, [37..40] entry and exit points (-1 when absent). Row 0 is the hub.
     */
    public static int[][] roomLayout;
    /**
     * Index 0 stands for the hub; 1-9 are room names, so room r is cardNames[r] and location index
     * i is cardNames[i + 1].
     */
    public static String[] cardNames;
    /**
     * Foreground sprites loadRoom keeps out of the background; they are drawn over the players
     * each frame.
     */
    public static int visibleSprites = 0;
    public static int[] spriteX = new int[20];
    public static int[] spriteY = new int[20];
    public static int[] spriteFlip = new int[20];
    public static int[] spriteFrame = new int[20];
    /**
     * Per tile page, four values per sprite type: source x, y, width and height.
     */
    public static int[][] spriteSrc;
    /**
     * Only entry 0 is used: a 352x210 image holding the current room's static background.
     */
    public static Sprites[] roomImages = { null, null, null, null, null, null, null, null, null, null };
    public static Sprites animationParts;
    public static Sprites horseAnim;
    public static Sprites gradientBg;
    public static Sprites windowSheet;
    public static Sprites sleeveImage;
    /**
     * Card sheets for suspects (one row), weapons and locations (three per row), read by
     * drawSheetCell.
     */
    public static Sprites[] cardSheets = new Sprites[3];
    public static Sprites[] tilePages = new Sprites[3];
    /**
     * Tile page the current room is built from, 0-2.
     */
    public static int activeSheet = 0;
    public static Sprites[] playerSheets = new Sprites[4];
    public static Sprites[] playerSearchSheets = new Sprites[4];
    public static Sprites charSprites;
    /**
     * The three intro images, each loaded and released at a fixed tick of the intro.
     */
    public static Sprites[] introImages = new Sprites[3];
    public static Sprites titleImage;
    public static Sprites titleSeparate;
    /**
     * Three colourings of one font, chosen by the font argument of drawGlyph.
     */
    public static Sprites[] fontSheets = new Sprites[3];
    /**
     * State switchScene moves to after a fade.
     */
    public static int stateAfterFade = 0;
    /**
     * 0 silent, 1 sound effects, 2 music.
     */
    public static int audioMode = 2;
    /**
     * Overlay over the game: 0 none, 1 pause menu, 2 settings opened from pause, 3 save-and-quit
     * prompt, 5 help pages.
     */
    public static int pendingAction = 0;
    /**
     * 1 for the short game, where shifts halve the counts: 8>>1 gives 4 figures, 6>>1 gives 3
     * weapons and 9>>1 gives 4 locations.
     */
    public static int reducedMode = 1;
    /**
     * Percentage shown by the green loading bar; during the intro it counts ticks instead.
     */
    public static int loadProgress = 0;
    /**
     * Page shown by drawTextPages.
     */
    public static int listScroll;
    public static int prevState = 0;
    /**
     * Front-menu screen: 0 main, 1 or 7 start a game, 3 settings, 4 quit prompt, 6 instructions,
     * 10 about, 11 game type, 13 overwrite prompt; 97-99 mark overlays.
     */
    public static int menuState = 0;
    /**
     * In-game screen number that drawGameScreen dispatches on.
     */
    public static int stage = 0;
    /**
     * Stage the back key returns to from the pickers and notes.
     */
    public static int returnStage = 0;
    /**
     * Highlighted entry of the current menu or action bar.
     */
    public static int menuSelection = 0;
    /**
     * menuSelection saved when an overlay opens, restored when it closes; -1 means nothing saved
     * yet.
     */
    public static int lastSelection = 0;
    public static int menuCount = 4;
    /**
     * Right edge of the message box, set by drawTextBox and drawThreeLines.
     */
    public static int textAnchorX = 0;
    /**
     * Per room, the sprite records loadRoom decodes: a count, the tile page plus 1, then six bytes
     * per sprite.
     */
    public static byte[][] roomData;
    /**
     * While 1, pauseCheck leaves the music playing.
     */
    public static int lockFlag = 0;
    /**
     * State of the linear congruential generator in nextRandom.
     */
    public static int randomSeed = 43462;

    /**
     * Stores the canvas and applies nextState, which starts at -1 so the first call loads all
     * assets.
     */
    public final void attach(GameCanvas canvas) {
        screen = canvas;
        applyNextState();
    }

    public static final void onPaint(GameCanvas canvas) {
        renderFrame();
    }

    public static final void onSceneEnd(GameCanvas canvas) {
        endScene();
    }

    /**
     * Moves to nextState and runs that state's one-time entry work: -1 loads assets, 1 starts menu
     * music, 2 starts or resumes a game.
     */
    public final void applyNextState() {
        gameState = nextState;
        tickCount = 0;
        if (gameState == -1) {
            loadAssets();
        }
        if (gameState == 1) {
            enterMenu();
        }
        if (gameState == 2) {
            startOrResume(resumeSavedGame);
        }
    }

    /**
     * Draws one frame for the current gameState and counts tickCount up.
     */
    public static final void renderFrame() {
        // The game, loading and loading-bar states paint their own backgrounds, so only the other
        // states are cleared to black first.
        if (gameState != -3 && gameState != 2 && gameState != -1) {
            screen.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
        }
        if (gameState == 1) {
            updateMenu();
        }
        if (gameState == 2) {
            updateGame(0);
        }
        if (gameState == 3) {
            switchScene();
        }
        // -2 is the timed intro and -5 is a room load, which shows the title splash with a
        // progress bar.
        if (gameState == -2 || gameState == -5) {
            if (gameState == -2) {
                // After 80 ticks the intro images are released and control passes to switchScene
                // through state 3.
                if (loadProgress >= 80) {
                    screen.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
                    for (int k = 0; k < 3; k++) {
                        introImages[k] = screen.destroySprite(introImages[k]);
                    }
                    gameState = 3;
                } else {
                    // Four 20-tick phases: tick 45 gives phase 2. Phase 0 shows introImages[0],
                    // phase 1 the title splash, phases 2 and 3 introImages[1] and [2] after the
                    // index is lowered by one.
                    int phase = loadProgress / 20;
                    // Each intro image is released when its phase ends and the next one is loaded
                    // on the first tick of its phase, so at most one is held at a time.
                    if (loadProgress == 20) {
                        introImages[0] = screen.destroySprite(introImages[0]);
                    }
                    if (loadProgress == 40) {
                        introImages[1] = screen.loadImage(introImages[1], "/HUD/atari");
                    }
                    if (loadProgress == 60) {
                        introImages[1] = screen.destroySprite(introImages[1]);
                        introImages[2] = screen.loadImage(introImages[2], "/HUD/hasbro");
                    }
                    // Drawing errors, such as an image that failed to load, are swallowed so the
                    // intro keeps counting and still reaches state 3.
                    try {
                        if (phase == 1) {
                            drawSplash();
                        } else {
                            screen.fillScreenRect(
                                    0,
                                    0,
                                    GameCanvas.screenWidth,
                                    GameCanvas.screenHeight,
                                    phase == 0 ? 0xffffff : (phase == 2 ? 0xff000000 : 0xffffffff));
                            if (phase > 1) {
                                phase--;
                            }
                            screen.drawSpriteAt(
                                    introImages[phase],
                                    (GameCanvas.screenWidth - introImages[phase].frameWidth) >> 1,
                                    (GameCanvas.screenHeight - introImages[phase].frameHeight) >> 1);
                        }
                    } catch (Exception ex) {
                    }
                }
                loadProgress++;
            } else {
                try {
                    drawSplash();
                } catch (Exception ex) {
                }
                // The bar is loadProgress percent of the screen width: 50 on a 176-pixel screen
                // gives 88 pixels.
                screen.fillScreenRect(
                        0, GameCanvas.screenHeight - 8, (loadProgress * GameCanvas.screenWidth) / 100, 8, 0xff00ff00);
            }
        }
        try {
            // Loading states show only the bar; its drawing errors are ignored.
            if (gameState == -3 || gameState == -1) {
                screen.fillScreenRect(
                        0, GameCanvas.screenHeight - 8, (loadProgress * GameCanvas.screenWidth) / 100, 8, 0xff00ff00);
            }
        } catch (Exception ex) {
        }
        tickCount++;
    }

    /**
     * Fills the screen and draws the title image and its separate head image at offsets taken from
     * Layout.
     */
    public static final void drawSplash() {
        screen.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff28166e);
        screen.drawSpriteAt(titleImage, Layout.centerOffset, 0);
        screen.drawSpriteAt(titleSeparate, Layout.fullWidth, 0);
    }

    /**
     * Stops music when a scene ends during play.
     */
    public static final void endScene() {
        if (gameState == 2) {
            pauseCheck();
        }
    }

    /**
     * Overwrites entry 3 of the about pages, which updateAboutPages reads from Dialogue.seedA
     * onward.
     */
    public static final void setVersionLabel() {
        Dialogue.texts[Dialogue.seedA + 3] = "BEPCUR 0.1.3";
    }

    /**
     * Builds the name tables from fixed ranges of the dialogue labels: suspects from 33, weapons
     * from 43, rooms from 49, players from 58, marks from 62.
     */
    public static final void loadStrings() {
        System.arraycopy(Dialogue.labels, 33, suspectNames, 0, 10);
        System.arraycopy(Dialogue.labels, 58, playerNames, 0, 4);
        System.arraycopy(Dialogue.labels, 62, markNames, 0, 12);
        System.arraycopy(Dialogue.labels, 43, weaponNames, 0, 6);
        // markLabels takes figure names 0-7 and then the four player names, matching the 1-8 and
        // 9-12 ranges of the mark values.
        System.arraycopy(Dialogue.labels, 33, markLabels, 0, 8);
        System.arraycopy(Dialogue.labels, 58, markLabels, 8, 4);
        for (int k = 0; k < 12; k++) {
            markLabels[k] = Dialogue.getLabel(75) + "\n" + markLabels[k];
        }
        // Entry 0 is a fixed placeholder for the hub; rooms 1-9 map to labels 49-57.
        cardNames = new String[] {
            "HUB",
            Dialogue.getLabel(49),
            Dialogue.getLabel(50),
            Dialogue.getLabel(51),
            Dialogue.getLabel(52),
            Dialogue.getLabel(53),
            Dialogue.getLabel(54),
            Dialogue.getLabel(55),
            Dialogue.getLabel(56),
            Dialogue.getLabel(57)
        };
    }

    /**
     * Sets the canvas sound and music switches for a mode. A new mode is taken only while
     * audioMode is above 0, so after switching to silence a caller has to set audioMode itself
     * before calling, as updateSettings does.
     */
    public static final void setAudioMode(int mode) {
        if (audioMode > 0) {
            audioMode = mode;
        }
        if (audioMode == 0) {
            screen.sound = 0;
            screen.music_on = 0;
        }
        if (audioMode == 1) {
            screen.sound = 1;
            screen.music_on = 0;
        }
        if (audioMode == 2) {
            screen.sound = 0;
            screen.music_on = 1;
        }
    }

    /**
     * Loads every table the game reads, then the strings, sounds, images and any stored game, and
     * starts the intro. All methods that draw rooms depend on this having run.
     */
    public static final void loadAssets() {
        // One shared buffer for brush and animation data; 8000 bytes covers the largest slice read
        // from it.
        byte[] bs = new byte[8000];
        screen.readResource("/BG/brushdata.dat", bs);
        roomData = new byte[10][1300];
        System.arraycopy(bs, 0, roomData[0], 0, 932);
        // Screens wider than 176 pixels read rooms 1-9 from their own files; narrower ones cut
        // them from the same brush file at fixed offsets, each slice ending where the next begins
        // (932 + 626 = 1558, and so on).
        if (GameCanvas.screenWidth > 176) {
            screen.readResource("/BG/pool.dat", roomData[1]);
            screen.readResource("/BG/gatehouse.dat", roomData[2]);
            screen.readResource("/BG/stable.dat", roomData[3]);
            screen.readResource("/BG/garden.dat", roomData[4]);
            screen.readResource("/BG/gazebo.dat", roomData[5]);
            screen.readResource("/BG/garage.dat", roomData[6]);
            screen.readResource("/BG/tenniscourt.dat", roomData[7]);
            screen.readResource("/BG/docks.dat", roomData[8]);
            screen.readResource("/BG/house.dat", roomData[9]);
        } else {
            System.arraycopy(bs, 932, roomData[1], 0, 626);
            System.arraycopy(bs, 1558, roomData[2], 0, 620);
            System.arraycopy(bs, 2178, roomData[3], 0, 242);
            System.arraycopy(bs, 2420, roomData[4], 0, 518);
            System.arraycopy(bs, 2938, roomData[5], 0, 608);
            System.arraycopy(bs, 3546, roomData[6], 0, 332);
            System.arraycopy(bs, 3878, roomData[7], 0, 530);
            System.arraycopy(bs, 4408, roomData[8], 0, 734);
            System.arraycopy(bs, 5142, roomData[9], 0, 932);
        }
        // Animation tables for the room effects; the byte tables are filled from animdata below.
        animOffsets = new byte[16];
        animFrames = new byte[2][16];
        animIndex = new int[] {0, 0, 0};
        animBase = new int[] {0, 0, 0};
        animTint = new int[][] {new int[] {22, 2}, new int[] {30, 9}, new int[] {36, 0}};
        spriteSrc =
                new int[][] {
                    new int[] {
                        53, 0, 33, 16, 38, 16, 32, 16, 38, 0, 15, 16, 18, 80, 4, 41, 38, 80, 16, 41, 86, 0, 32, 16,
                        70, 16, 16, 16, 86, 16, 16, 16, 22, 0, 16, 37, 22, 32, 48, 48, 0, 67, 15, 23, 0, 67, 15, 43, 0,
                        0, 21, 67, 70, 32, 32, 22, 22, 83, 16, 56, 102, 16, 16, 32, 38, 122, 16, 16, 0, 110, 15, 11, 0,
                        122, 12, 8, 0, 131, 12, 8, 14, 122, 8, 5, 14, 128, 8, 5, 54, 107, 32, 13, 149, 10, 20, 5, 86,
                        152, 16, 16, 86, 136, 17, 16, 86, 120, 17, 16, 103, 120, 12, 48, 115, 120, 16, 48, 131, 120,
                        19, 48, 70, 54, 32, 33, 0, 139, 53, 31, 54, 120, 30, 49, 54, 88, 32, 19, 118, 0, 31, 26, 140,
                        95, 9, 20, 149, 0, 22, 10, 163, 16, 7, 69, 118, 26, 14, 20, 134, 26, 14, 20, 137, 47, 7, 47,
                        148, 26, 15, 22, 104, 61, 32, 34, 150, 88, 16, 80, 128, 96, 12, 12, 54, 47, 16, 33, 145, 51,
                        18, 37, 86, 96, 41, 24
                    },
                    new int[] {
                        41, 122, 1, 1, 0, 0, 16, 45, 0, 45, 16, 35, 0, 52, 16, 28, 126, 74, 16, 32, 126, 85, 16, 17, 16,
                        0, 6, 32, 22, 0, 32, 15, 53, 0, 5, 15, 16, 32, 22, 42, 100, 16, 16, 7, 100, 0, 16, 16, 16, 74,
                        16, 40, 22, 16, 16, 16, 126, 106, 20, 8, 142, 74, 6, 13, 38, 16, 16, 33, 0, 2, 16, 41, 126, 0,
                        43, 73, 96, 38, 4, 4, 38, 68, 32, 22, 38, 50, 8, 17, 32, 74, 5, 16, 50, 114, 18, 19, 0, 80, 16,
                        32, 29, 146, 20, 24, 100, 24, 16, 18, 88, 44, 11, 16, 72, 44, 16, 28, 118, 0, 7, 33, 100, 42,
                        25, 32, 72, 74, 53, 96, 0, 128, 50, 18, 0, 145, 26, 25, 50, 134, 16, 19, 50, 141, 19, 12, 50,
                        153, 16, 17, 152, 132, 16, 38, 32, 90, 24, 24, 126, 138, 26, 32, 0, 114, 32, 9, 54, 43, 13, 21,
                        68, 43, 4, 21, 56, 90, 13, 24, 58, 0, 42, 43, 142, 116, 6, 22, 22, 146, 4, 25, 125, 114, 17, 24,
                        148, 73, 21, 59, 69, 113, 2, 58
                    },
                    new int[] {
                        91, 78, 1, 1, 0, 0, 30, 106, 18, 106, 24, 46, 30, 0, 48, 26, 0, 106, 18, 57, 91, 33, 30, 28,
                        20, 152, 13, 18, 34, 152, 6, 11, 90, 150, 8, 20, 78, 0, 23, 28, 30, 26, 34, 21, 102, 0, 19, 27,
                        53, 80, 32, 18, 121, 0, 48, 61, 53, 48, 32, 32, 30, 48, 14, 46, 41, 48, 11, 46, 42, 98, 32, 72,
                        74, 132, 16, 38, 75, 116, 2, 16, 123, 61, 15, 13, 139, 61, 15, 9, 155, 61, 15, 13, 66, 28, 15,
                        18, 91, 61, 15, 13, 107, 61, 15, 13, 87, 74, 83, 48, 78, 126, 12, 6, 90, 122, 8, 28, 78, 110, 6,
                        16, 99, 122, 71, 48, 30, 26, 34, 21
                    }
                };
        // Layout rows are written for a 176-pixel screen and widened below for bigger screens.
        roomLayout = new int[][] {
            {352, 192, -1, -1, -1, -1, -1, 206, 134, 1, 330, 157, 1, 311, 124, 1, 130, 104, 0, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 50, 135, -1, -1},
            {176, 192, 235, 0, 250, upperBound, 1, 132, 14, 1, 48, 26, 0, 92, 4, 0, 39, 4, 0, 146, 80, 0, 59, 109, 0,
                109, 109, 0, 92, 80, 0, 120, 80, 80, 50, 120, 50, 40, 84, -1, -1},
            {176, 192, 155, 0, 170, upperBound, 1, 2, 110, 0, 30, 130, 0, 109, 150, 0, 146, 150, 1, 152, 130, 0, 59,
                109, 0, 109, 109, 0, 92, 100, 0, 130, 135, 80, 50, 120, 50, 70, 155, -1, -1},
            {176, 192, 75, 0, 90, upperBound, 1, 92, 120, 0, 75, 140, 1, 92, 150, 0, 52, 120, 0, 120, 120, 0, 146, 125,
                0, 39, 150, 0, 132, 150, 0, 107, 120, 80, 50, 120, 50, 40, 130, -1, -1},
            {176, 192, 0, 0, 35, 120, 2, 3, 79, 0, 96, 71, 0, 80, 86, 1, 129, 101, 1, 129, 81, 0, 46, 85, 0, 70, 114, 0,
                110, 114, 0, 110, 75, 80, 50, 120, 50, 30, 94, -1, -1
            },
            {176, 192, 0, 130, 15, 210, 2, 80, 95, 1, 0, 95, 0, 112, 155, 0, 39, 95, 0, 146, 130, 0, 70, 140, 0, 90, 150,
                0, 100, 110, 0, 120, 125, 80, 50, 120, 50, 40, 125, -1, -1
            },
            {176, 192, 76, bottomBound, 96, 210, 3, 154, 150, 1, 48, 130, 0, 10, 130, 0, 130, 150, 1, 140, 95, 0, 64, 125,
                0, 109, 125, 0, 92, 150, 0, 124, 95, 80, 50, 120, 50, 40, 110, -1, -1
            },
            {176, 192, 156, bottomBound, 176, 210, 3, 132, 120, 1, 0, 80, 0, 92, 120, 0, 20, 120, 0, 146, 62, 0, 59, 109,
                0, 152, 80, 0, 92, 80, 0, 120, 64, 80, 50, 120, 50, 40, 90, -1, -1
            },
            {176, 192, 236, bottomBound, 255, 210, 3, 10, 85, 0, 70, 85, 0, 10, 109, 0, 154, 109, 1, 130, 80, 0, 59, 109,
                0, 109, 109, 0, 92, 85, 0, 120, 80, 80, 50, 120, 50, 40, 95, -1, -1
            },
            {176, 192, rightBound, 0, 352, 210, 0, 2, 110, 0, 30, 130, 0, 109, 150, 0, 146, 150, 1, 90, 55, 0, 59, 109, 0,
                109, 109, 0, 92, 100, 0, 70, 55, 80, 50, 120, 50, 70, 155, -1, -1
            }
        };
        waveData = new int[][] {
            {
                0, 15, 2, 13, 4, 12, 6, 11, 8, 11, 10, 11, 12, 11, 14, 10, 16, 9, 18, 9, 20, 9, 22, 9, 24, 9, 26, 10,
                28, 10, 30, 10, 32, 10, 34, 10, 36, 10, 38, 12, 40, 12, 44, 13, 48, 15, 52, 15, 56, 17, 60, 21, 64, 25,
                69, 30, 72, 34, 71, 38, 70, 42, 69, 46, 65, 49, 61, 49, 56, 47, 52, 45, 48, 44, 45, 41, 41, 34, 39, 30,
                39, 26, 41, 17, 45, 9, 49, 5, 55, 5, 59, 5, 62, 5, 66, 5, 70, 5, 74, 5, 78, 6, 82, 6, 86, 7, 88, 7, 90,
                7, 92, 7, 94, 7, 96, 8, 98, 8, 100, 8, 102, 8, 104, 8, 106, 9, 108, 9, 110, 10, 112, 10, 114, 11, 116,
                12, 118, 13, 120, 14, 122, 14, 124, 14, 126, 15, 128, 15, 130, 15, 132, 16, 134, 17, 136, 18, 138, 19,
                140, 21, 142, 22, 144, 22, 146, 23, 148, 24, 150, 24, 152, 23, 154, 23, 156, 22, 158, 21, 160, 21, 162,
                20, 164, 20, 166, 19, 168, 18, 170, 17, 172, 16, 174, 15
            },
            {
                0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 10, 10, 12, 11, 14, 12, 16, 14, 18, 14, 20, 14, 22, 14, 24, 15, 27, 15,
                30, 15, 32, 13, 34, 13, 38, 12, 40, 10, 44, 10, 48, 13, 52, 13, 55, 14, 58, 14, 62, 15, 66, 17, 70, 19,
                74, 21, 78, 26, 82, 28, 86, 33, 90, 34, 94, 36, 98, 39, 102, 40, 106, 40, 110, 39, 114, 36, 118, 34,
                122, 33, 125, 30, 130, 23, 133, 20, 138, 18, 142, 16, 146, 14, 150, 10, 154, 7, 158, 6, 162, 5, 165, 3,
                170, 2, 171, 1, 172, 1, 174, 0, 176, 0
            },
            {
                0, 35, 4, 37, 8, 39, 12, 41, 16, 40, 18, 39, 22, 38, 26, 37, 30, 36, 34, 35, 38, 33, 42, 32, 46, 30,
                50, 27, 54, 24, 58, 20, 62, 18, 66, 14, 70, 12, 73, 10, 78, 8, 82, 7, 86, 5, 90, 3, 94, 3, 100, 3,
                104, 4, 110, 5, 114, 6, 118, 7, 122, 8, 126, 9, 130, 10, 134, 12, 138, 13, 142, 14, 146, 16, 150, 19,
                154, 21, 158, 23, 162, 26, 166, 28, 170, 30, 174, 33, 176, 35
            }
        };
        frameTable = new int[][] {
            {
                100, 98, 98, 100, 96, 98, 92, 100, 88, 100, 84, 98, 80, 96, 76, 97, 72, 100, 68, 98, 64, 96, 64, 94, 66,
                92, 68, 94, 70, 96, 72, 100, 76, 104, 80, 101, 84, 100, 88, 101, 92, 105, 96, 107, 100, 105, 104, 106,
                108, 105, 110, 106, 114, 103, 116, 106, 118, 106, 120, 105, 123, 104, 124, 102, 125, 98, 127, 94, 128,
                90, 126, 87, 123, 83, 120, 79, 114, 79, 108, 81, 101, 84, 100, 90, 102, 95, 104, 99, 106, 102, 108, 105,
                110, 106, 114, 103, 116, 106, 118, 106, 120, 105, 123, 104, 124, 102, 125, 98, 127, 94, 128, 90, 126,
                87, 123, 83, 120, 79, 114, 79, 108, 81, 101, 84, 100, 90, 102, 95, 104, 99, 106, 102, 108, 105,
                110, 106, 114, 103, 116, 106, 118, 106, 120, 105, 123, 104, 124, 102, 125, 98, 127, 94, 128, 90, 126,
                87, 123, 83, 120, 79, 114, 79, 108, 81, 107, 84, 106, 88, 105, 92, 104, 96, 102, 96, 100, 96
            },
            {
                100, 98, 98, 100, 96, 98, 92, 100, 88, 100, 84, 98, 80, 96, 76, 97, 72, 100, 68, 98, 64, 96, 64, 94, 66,
                92, 68, 94, 70, 96, 72, 100, 76, 104, 80, 101, 84, 96, 88, 90, 92, 92, 96, 90, 100, 88, 104, 92, 108,
                92, 107, 92, 106, 92, 105, 92, 104, 91, 104, 89, 104, 91, 104, 93, 108, 92, 107, 92, 106, 92, 105, 92,
                104, 91, 104, 89, 102, 93, 100, 97, 98, 98
            }
        };
        bobTable = new int[] {
            120, 80, 110, 81, 100, 82, 90, 83, 80, 84, 70, 86, 60, 88, 50, 90, 40, 96, 30, 97, 25, 100, 20, 98, 10, 96,
            0, 95, 125, 80, 125, 80
        };
        // animdata holds 48 bytes: room 4's two step sets and then room 8's jitter pairs.
        screen.readResource("/BG/animdata.dat", bs);
        System.arraycopy(bs, 0, animFrames[0], 0, 16);
        System.arraycopy(bs, 16, animFrames[1], 0, 16);
        System.arraycopy(bs, 32, animOffsets, 0, 16);
        int r;
        // Wide screens widen rooms by 64 pixels and push each room's player spots, figure slots
        // and points right by 0, 32 or 64, depending on where the room's art sits.
        if (GameCanvas.screenWidth > 176) {
            for (r = 1; r < 10; r++) {
                roomLayout[r][0] += 64;
                int shift = 0;
                if (r == 5 || r == 7) {
                    shift = 64;
                } else if (r == 9 || r == 4 || r == 2) {
                    shift = 32;
                }
                for (int k = 0; k < 4; k++) {
                    roomLayout[r][7 + k * 3] += shift;
                    roomLayout[r][19 + k * 3] += shift;
                }
                for (int k = 0; k < 2; k++) {
                    roomLayout[r][31 + (k << 1)] += shift;
                    // A -1 in the exit point means there is none, so it is left unshifted to stay
                    // recognisable.
                    if (roomLayout[r][37 + (k << 1)] >= 0) {
                        roomLayout[r][37 + (k << 1)] += shift;
                    }
                }
            }
            for (int k = 0; k < bobTable.length; k += 2) {
                // 120 becomes 180, stretching room 7's path to the wider screen.
                bobTable[k] = (bobTable[k] * 3) >> 1;
            }
        }
        // The stored game is read with reducedMode at 0; loadGame may overwrite it and sets
        // hasSavedGame for the menus.
        reducedMode = 0;
        loadGame();
        menuSelection = 0;
        loadStrings();
        screen.loadSounds();
        loadSheets();
        gradientBg = screen.loadImage(gradientBg, "/HUD/BG_gradient");
        // Shows a full bar once, then resets the counter because the intro uses it as its tick
        // clock.
        loadProgress = 100;
        screen.refresh();
        loadProgress = 0;
        // Labels for the stage 13 overview pages: solution, figures 0-3, figures 4-7, figure 8,
        // then one per player.
        hintStrings = new String[8];
        hintStrings[0] = "MURDER:\nwith the\nin\n\n";
        hintStrings[1] = "";
        for (r = 0; r < 4; r++) {
            hintStrings[1] = hintStrings[1] + "Character:\nin\ncard =\nhiding =\n";
        }
        hintStrings[2] = "";
        for (r = 4; r < 8; r++) {
            hintStrings[2] = hintStrings[2] + "Character: \nin\ncard =\nhiding =\n";
        }
        hintStrings[3] = "Inspector: room =\nhiding =";
        for (r = 0; r < 4; r++) {
            hintStrings[4 + r] = "UFPOK" + (r + 1) + "...room";
        }
        // Applies the stored audio mode to the canvas switches, then starts the intro with the
        // main menu queued after it.
        setAudioMode(audioMode);
        stateAfterFade = 0;
        nextState = 1;
        gameState = -2;
    }

    /**
     * Starts menu music when the menu state is entered.
     */
    public static final void enterMenu() {
        screen.playMusic();
    }

    // Picks the first unseen, visible card in the room that the current player has not yet been shown.
    public static final void findNextTarget() {
        // Cleared first, so -1 means no figure to reveal when the method returns early or finds
        // none.
        pendingSuspect = -1;
        if (pausedFlag == 1) {
            return;
        }
        // Slots 0-2 only: figure 8 in slot 3 carries no card to show.
        for (int k = 0; k < 3; k++) {
            int sid;
            // A figure counts when it is present, not hidden, and its card is not yet marked seen
            // for the current player.
            if ((sid = slotCards[k]) != -1 && cardState[sid][2] == 0 && playerState[currentPlayer][4 + sid] == 0) {
                pendingSuspect = sid;
                cardIndex = cardState[pendingSuspect][1];
                // Card ids map to kind and index: 16 gives kind 2, location 2; 9 gives kind 1,
                // weapon 1; 5 gives kind 0, index 9, which is the suspect sheet cell for suspect
                // 5.
                if (cardIndex >= 14) {
                    cardIndex -= 14;
                    cardKind = 2;
                    return;
                }
                if (cardIndex >= 8) {
                    cardIndex -= 8;
                    cardKind = 1;
                    return;
                }
                cardKind = 0;
                cardIndex += 4;
                return;
            }
        }
    }

    /**
     * Renders a room's static background into roomImages[0] and collects its foreground sprites,
     * showing a progress bar while it works. gameState is set to -5 so refresh draws the bar, then
     * restored.
     */
    public static final void loadRoom(int room) {
        screen.clearKeys();
        int prevStateValue = gameState;
        gameState = -5;
        loadProgress = 10;
        screen.refresh();
        // The background image is created once and reused; it is cleared to black before each room
        // is drawn into it.
        if (roomImages[0] == null) {
            roomImages[0] = screen.createSprite(roomImages[0], 352, 210);
        }
        screen.fillSpriteRect(roomImages[0], 0, 0, 352, 210, 0xff000000);
        loadProgress = 20;
        screen.refresh();
        int roomCount;
        int span;
        int progressStep;
        // Byte 0 is the sprite count and byte 1 the tile page plus 1; bytes are signed in Java, so
        // a count stored as 200 reads as -56 and gets 256 added back.
        roomCount = roomData[room][0];
        activeSheet = roomData[room][1] - 1;
        if (roomCount < 0) {
            roomCount += 256;
        }
        // The bar starts at 67 of 91 + count steps: with 20 sprites, 6700 / 111 gives 60 percent,
        // and each sprite adds one step.
        span = 66 + roomCount + 25;
        progressStep = 67;
        loadProgress = 6700 / span;
        screen.refresh();
        visibleSprites = 0;
        // Each sprite record is six bytes: type, x low and high, y low and high, flip.
        for (int k8 = 2; k8 < roomCount * 6; k8 += 6) {
            int b0;
            if ((b0 = roomData[room][k8]) < 0) {
                b0 += 256;
            }
            int spriteType = b0;
            int sx;
            int b1;
            // x and y are little-endian 16-bit values made signed: bytes 16 and 255 give 16 + 255
            // * 256 = 65296, which becomes -240.
            sx = ((b1 = roomData[room][k8 + 1]) < 0 ? b1 + 256 : b1)
                    + ((b1 = roomData[room][k8 + 2]) < 0 ? b1 + 256 : b1) * 256;
            if (sx > 32767) {
                sx -= 65536;
            }
            int sy;
            int b2;
            sy = ((b2 = roomData[room][k8 + 3]) < 0 ? b2 + 256 : b2)
                    + ((b2 = roomData[room][k8 + 4]) < 0 ? b2 + 256 : b2) * 256;
            if (sy > 32767) {
                sy -= 65536;
            }
            int flip;
            if ((flip = roomData[room][k8 + 5]) < 0) {
                flip += 256;
            }
            // Tile page 0 uses one-based types and needs some fixed exceptions: type 15 is never
            // flipped and type 12 is never drawn.
            if (activeSheet == 0 && spriteType == 15) {
                flip = 0;
            }
            int visible = 1;
            if (activeSheet == 0) {
                if (spriteType == 12) {
                    visible = 0;
                }
                if (spriteType == 13 && room == 0 && sy > 160) {
                    visible = 0;
                }
            }
            if (room == 4 && spriteType >= 18 && spriteType <= 22) {
                visible = 0;
            }
            // Types above 64 are not drawn into the background; in room 2 on page 1 they are drawn
            // after lowering the type by 18.
            if (visible == 1) {
                if (spriteType > 64) {
                    visible = 0;
                }
                if (activeSheet == 1 && room == 2 && spriteType > 64) {
                    visible = 1;
                    spriteType -= 18;
                }
            }
            // Two sprite types in rooms 8 and 3 are left out of the background and, through the
            // else branch, become foreground sprites instead.
            if (visible == 1) {
                if (room == 8 && spriteType == 26 || room == 3 && spriteType == 9) {
                    visible = 0;
                }
                if (visible == 1) {
                    if (activeSheet == 0) {
                        spriteType--;
                    }
                    // Source rectangle of the type in the room's tile page, drawn straight into
                    // the background image.
                    int idx = spriteType * 4;
                    screen.drawSpriteRegion(
                            tilePages[activeSheet],
                            roomImages[0],
                            spriteSrc[activeSheet][idx],
                            spriteSrc[activeSheet][idx + 1],
                            spriteSrc[activeSheet][idx + 2],
                            spriteSrc[activeSheet][idx + 3],
                            sx,
                            sy,
                            flip);
                }
            } else if (activeSheet != 1 || room == 7 || room == 2) {
                if (activeSheet == 0) {
                    spriteType--;
                }
                if (spriteType >= 64) {
                    if (activeSheet == 0) {
                        spriteType -= 17;
                    } else if (activeSheet == 1) {
                        spriteType -= 18;
                    } else {
                        spriteType -= 36;
                    }
                }
                spriteFrame[visibleSprites] = spriteType;
                spriteX[visibleSprites] = sx;
                spriteY[visibleSprites] = sy;
                spriteFlip[visibleSprites] = flip;
                visibleSprites++;
            }
            loadProgress = 100 * progressStep++ / span;
            screen.refresh();
        }
        // Resets the slide and per-room animation state so the new room starts clean.
        slideOffset = 0;
        slideState = 0;
        panelOffsetX = 0;
        slideDirection = 0;
        savedSelection = 0;
        animOffset = 0;
        tileFrame = 0;
        // The camera may scroll across the room's width, 352 for the hub and 176 or 240 for rooms.
        screen.setBounds(0, 0, roomLayout[room][0], 192);
        animTick = 0;
        loadProgress = 100;
        screen.refresh();
        gameState = prevStateValue;
    }

    /**
     * Puts the current player into a room or onto the hub: fills the figure slots, queues news for
     * visible figures, places the player and other players, and sets up the walk in. The room is
     * loaded only for human players, since computer turns never draw it.
     */
    public static final void enterRoom(int room) {
        menuSelection = 0;
        actionTaken = 0;
        pausedFlag = 0;
        moveLock = 0;
        // moveStep 1 makes the player walk to the target set below and then stop.
        moveStep = 1;
        stage = 0;
        playerState[currentPlayer][0] = 0;
        playerState[currentPlayer][1] = 0;
        for (int k = 0; k < 4; k++) {
            slotCards[k] = -1;
        }
        // The room's figure count is rebuilt from the figures placed now.
        cardCount[room] = 0;
        int k1 = 0;
        int k2 = 0;
        // Figures 0-7 (0-3 in a reduced game) are tried in order, each going into the next free
        // slot 0-2. Slot 3 is kept for figure 8.
        for (int slot = 0; slot < 4; slot++) {
            while (k1 <= 8) {
                // Past the last figure for this game size the search jumps to slot 3 and figure 8.
                if (k1 >= (8 >> reducedMode)) {
                    slot = 3;
                }
                if (slot == 3) {
                    k1 = 8;
                    // Card 8 is placed only from the fifth turn on, once turnCount has reached
                    // 5.
                    if (turnCount < 5) {
                        k1++;
                        break;
                    }
                }
                // Figures in other rooms are skipped; a match fills this slot and moves to the
                // next.
                if (cardState[k1][0] != room) {
                    k1++;
                    continue;
                }
                slotCards[slot] = k1;
                if (k1 < 8) {
                    cardCount[room]++;
                }
                // Slot s takes its position and flip from the room's slot triple at 19 + s * 3.
                cardPos[k1][0] = roomLayout[room][19 + slot * 3];
                cardPos[k1][1] = roomLayout[room][19 + slot * 3 + 1];
                cardState[k1][3] = roomLayout[room][19 + slot * 3 + 2];
                // A hidden figure gets no news message; its slot is remembered so it can be moved
                // to slot 0 below.
                if (cardState[k1][2] != 0 && k1 < 8) {
                    k2 = slot;
                } else {
                    queueMessage(k1, room, 0);
                }
                k1++;
                break;
            }
        }
        inspectorPresent = 0;
        if (slotCards[3] == 8) {
            inspectorPresent = 1;
        }
        // The hidden figure swaps places with slot 0, because a search reveals only the figure in
        // slot 0.
        if (k2 > 0) {
            int s0 = slotCards[0];
            int sk = slotCards[k2];
            int tx = cardPos[s0][0];
            cardPos[s0][0] = cardPos[sk][0];
            cardPos[sk][0] = tx;
            int ty = cardPos[s0][1];
            cardPos[s0][1] = cardPos[sk][1];
            cardPos[sk][1] = ty;
            int tc = slotCards[0];
            slotCards[0] = slotCards[k2];
            slotCards[k2] = tc;
        }
        // Figure 8 is reset to slot 3's position after the swap.
        if (inspectorPresent == 1) {
            slotCards[3] = 8;
            cardPos[8][0] = roomLayout[room][28];
            cardPos[8][1] = roomLayout[room][29];
            cardState[8][3] = roomLayout[room][30];
        }
        menuSelection = 0;
        // Only a human player's view needs the other players placed and a walk route set.
        if (playerState[currentPlayer][3] == 0) {
            // Other players in this room stand at their own spots: character k at the triple
            // starting 7 + k * 3.
            for (int k = 0; k < playerCount; k++) {
                if (playerState[k][2] == room && k != currentPlayer) {
                    playerPos[k][0] = roomLayout[room][7 + k * 3];
                    playerPos[k][1] = roomLayout[room][7 + k * 3 + 1];
                    playerState[k][1] = roomLayout[room][7 + k * 3 + 2];
                }
            }
            // Returning to the hub: the player starts beside the entry zone of the room just left,
            // on the side opposite the facing needed to enter it, so they are not already in the
            // zone.
            if (room == 0) {
                moveStep = 0;
                for (int k = 0; k < 6; k++) {
                    pathBuffer[k] = -1;
                }
                int lastRoom;
                // The room just left is stored so the hub refuses re-entering it this turn.
                solutionRoom = lastRoom = playerState[currentPlayer][2];
                targetX = playerPos[currentPlayer][0] = roomLayout[0][37];
                targetY = playerPos[currentPlayer][1] = roomLayout[0][38];
                if (lastRoom > 0) {
                    switch (roomLayout[lastRoom][6]) {
                        // Facing right is needed to enter, so the player starts one pixel left of
                        // the zone at upperBound.
                        case 0: {
                            targetX = roomLayout[lastRoom][2];
                            targetX--;
                            playerPos[currentPlayer][0] = targetX;
                            targetY = playerPos[currentPlayer][1] = upperBound;
                            break;
                        }
                        // Facing up is needed, so the player starts one pixel below the zone's
                        // bottom edge.
                        case 1: {
                            targetX = playerPos[currentPlayer][0] = roomLayout[lastRoom][2];
                            targetY = roomLayout[lastRoom][5];
                            targetY++;
                            playerPos[currentPlayer][1] = targetY;
                            break;
                        }
                        // Facing left is needed, so the player starts one pixel right of the zone;
                        // room 4's zone sits higher than the others.
                        case 2: {
                            targetX = roomLayout[lastRoom][4];
                            targetX++;
                            playerPos[currentPlayer][0] = targetX;
                            if (lastRoom == 4) {
                                targetY = upperBound;
                            } else {
                                targetY = bottomBound;
                            }
                            playerPos[currentPlayer][1] = targetY;
                            break;
                        }
                        // Facing down is needed, so the player starts one pixel above the zone's
                        // top edge.
                        case 3: {
                            targetX = playerPos[currentPlayer][0] = roomLayout[lastRoom][2];
                            targetY = roomLayout[lastRoom][3];
                            targetY--;
                            playerPos[currentPlayer][1] = targetY;
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                // Entering a room: both waypoints hold the entry point, and the player starts at x
                // 0 on the entry row, walking in from the left edge.
                System.arraycopy(roomLayout[room], 37, pathBuffer, 0, 2);
                System.arraycopy(roomLayout[room], 37, pathBuffer, 3, 2);
                pathBuffer[2] = 0;
                pathBuffer[5] = 1;
                playerPos[currentPlayer][0] = 0;
                targetX = 0;
                targetY = playerPos[currentPlayer][1] = roomLayout[room][38];
                // A player already recorded in this room is placed straight on the entry point
                // with no walk.
                if (playerState[currentPlayer][2] == room) {
                    moveStep = 0;
                    System.arraycopy(roomLayout[room], pathBuffer[3] == -1 ? 39 : 37, playerPos[currentPlayer], 0, 2);
                    for (int k = 0; k < 6; k++) {
                        pathBuffer[k] = -1;
                    }
                }
                // If a figure here can still show the current player its card, the action bar
                // opens on action 5.
                if (pausedFlag == 0) {
                    findNextTarget();
                    if (pendingSuspect != -1) {
                        menuSelection = 5;
                    }
                }
            }
        }
        // The room is recorded for every player; only a human's view gets loaded and becomes
        // currentRoom.
        playerState[currentPlayer][2] = room;
        if (playerState[currentPlayer][3] == 0) {
            loadRoom(room);
            currentRoom = room;
        }
    }

    /**
     * Loads the player, figure, card, tile, window, intro and font images, stepping the loading
     * bar between groups. Also writes the version label into the about pages.
     */
    public static final void loadSheets() {
        setVersionLabel();
        loadProgress = 10;
        screen.refresh();
        for (int k = 0; k < playerNames.length; k++) {
            playerSheets[k] = screen.loadImage(playerSheets[k], "/A/p_" + k);
            playerSearchSheets[k] = screen.loadImage(playerSearchSheets[k], "/A/p_" + k + "search");
        }
        charSprites = screen.loadImage(charSprites, "/A/charsprites");
        animationParts = screen.loadImage(animationParts, "/BG/animationparts");
        horseAnim = screen.loadImage(horseAnim, "/BG/horseanimation");
        loadProgress = 20;
        screen.refresh();
        sleeveImage = screen.loadImage(sleeveImage, "/A/Sleeve");
        cardSheets[0] = screen.loadImage(cardSheets[0], "/A/Characters");
        cardSheets[1] = screen.loadImage(cardSheets[1], "/A/Weapons");
        cardSheets[2] = screen.loadImage(cardSheets[2], "/A/Locations");
        loadProgress = 30;
        screen.refresh();
        windowSheet = screen.loadImage(windowSheet, "/HUD/windows");
        tilePages[0] = screen.loadImage(tilePages[0], "/BG/tpage1");
        tilePages[1] = screen.loadImage(tilePages[1], "/BG/tpage2");
        tilePages[2] = screen.loadImage(tilePages[2], "/BG/tpage3");
        loadProgress = 40;
        screen.refresh();
        introImages[0] = screen.loadImage(introImages[0], "/HUD/ifone");
        loadProgress = 50;
        screen.refresh();
        // The same font image is loaded three ways: two through loadImageWithKey with the colour
        // and key values given here, and one plain.
        fontSheets[0] = screen.loadImageWithKey(fontSheets[0], hudFontPath, 254, 254, 254, 983735948L);
        fontSheets[1] = screen.loadImage(fontSheets[1], hudFontPath);
        fontSheets[2] = screen.loadImageWithKey(fontSheets[2], hudFontPath, 255, 0, 0, -346364013L);
        titleImage = screen.loadImage(titleImage, "/HUD/title");
        titleSeparate = screen.loadImage(titleSeparate, "/HUD/titleheadseperate");
        loadProgress = 80;
        screen.refresh();
        screen.centerView();
    }

    /**
     * Ends a fade: clears the screen unless the next state is the menu, moves to stateAfterFade
     * and tells the canvas the scene has ended.
     */
    public static final void switchScene() {
        if (stateAfterFade != 1) {
            screen.fillScreenRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
        }
        gameState = stateAfterFade;
        screen.sceneEnded = 1;
    }

    /**
     * Mode 1 restores the stored game and reloads its room; any other mode deals a new game and
     * opens the introduction help. Either way it ends in state 2 with effects-only audio.
     */
    public final void startOrResume(int mode) {
        if (mode == 1) {
            stage = -1;
            returnStage = -1;
            // The stored audio mode would overwrite the current one, so it is saved and put back;
            // stored games are always full games.
            int savedAudio = audioMode;
            loadGame();
            reducedMode = 0;
            audioMode = savedAudio;
            loadRoom(currentRoom);
            if (slotCards[3] == 8) {
                inspectorPresent = 1;
            }
        } else {
            // Player 0 is marked computer-controlled for now, so enterRoom below loads nothing;
            // real roles are set during character pick.
            turnCount = 0;
            currentPlayer = 0;
            playerState[currentPlayer][3] = 1;
            queueSize = 0;
            // The solution: one suspect, weapon and location in this game's ranges; a reduced game
            // uses suspects 0-3, weapons 8-10 and locations 14-17.
            dealtCards[0] = screen.abs(nextRandom()) % (8 >> reducedMode);
            dealtCards[1] = 8 + screen.abs(nextRandom()) % (6 >> reducedMode);
            dealtCards[2] = 14 + screen.abs(nextRandom()) % (9 >> reducedMode);
            int length = dealtCards.length;
            // A full game deals all 23 cards; a reduced one has exactly 11 (4 + 3 + 4), so each
            // allowed card is used once.
            if (reducedMode == 1) {
                length = 11;
            }
            int k = 3;
            while (k < length) {
                while (true) {
                    int card;
                    // nextRandom() & 0x1f gives 0-31; ids of 23 and above, and ids outside the
                    // reduced game's ranges, are drawn again.
                    if ((card = nextRandom() & 0x1f) >= dealtCards.length
                            || reducedMode == 1 && (card >= 4 && card < 8 || card >= 11 && card < 14 || card >= 18)) {
                        continue;
                    }
                    // A card already dealt is rejected, so every entry is unique.
                    int unique = 1;
                    for (int j = 0; j < k; j++) {
                        if (dealtCards[j] == card) {
                            unique = 0;
                            break;
                        }
                    }
                    if (unique == 1) {
                        dealtCards[k] = card;
                        k++;
                        break;
                    }
                }
            }
            for (int k2 = length; k2 < dealtCards.length; k2++) {
                dealtCards[k2] = -1;
            }
            // The solution is stored as per-kind indices: weapon 10 becomes 2, location 17 becomes
            // 3.
            dealtCards[1] -= 8;
            dealtCards[2] -= 14;
            cardState[8][0] = screen.abs(nextRandom()) % 9 + 1;
            cardState[8][2] = 0;
            // Each figure carries the dealt card after the solution and is put in a random room
            // 1-9 that holds fewer than 3 figures.
            for (int k3 = 0; k3 < (8 >> reducedMode); k3++) {
                cardState[k3][1] = dealtCards[k3 + 3];
                int left;
                int pick;
                do {
                    // left is the room's remaining room: it starts at 3 and loses one per earlier
                    // figure there; a full room is drawn again.
                    left = 3;
                    pick = screen.abs(nextRandom()) % 9 + 1;
                    for (int j = 0; j < k3; j++) {
                        if (cardState[j][0] == pick) {
                            left--;
                        }
                    }
                } while (left <= 0);
                cardState[k3][0] = pick;
                cardCount[pick]++;
                cardState[k3][2] = 0;
                // Only a figure placed alone in its room can start hidden, with even odds.
                if (left == 3) {
                    cardState[k3][2] = screen.abs(nextRandom()) & 1;
                }
            }
            // Figures not used in a reduced game are parked in room 99, which no room check
            // matches.
            for (int k4 = (8 >> reducedMode); k4 < 8; k4++) {
                cardState[k4][0] = 99;
            }
            cardState[8][0] = screen.abs(nextRandom()) % 9 + 1;
            // With one human there is no hand-over screen; the room-start screen is always shown.
            if (humanCount == 1) {
                turnMessageFlag = 0;
            } else {
                turnMessageFlag = 1;
            }
            roomMessageFlag = 1;
            enterRoom(0);
            moveStep = 0;
            moveLock = 0;
            // stage 14 opens the introduction help, which leads into player setup.
            stage = 14;
            listScroll = 0;
            menuSelection = 0;
        }
        tickCount = 0;
        pendingAction = 0;
        loadProgress = 100;
        screen.refresh();
        screen.clearKeys();
        gameState = 2;
        screen.stopMusic();
        setAudioMode(1);
    }

    /**
     * Stops music when the scene ends unless lockFlag is set.
     */
    public static final void pauseCheck() {
        if (lockFlag == 1) {
            return;
        }
        screen.stopMusic();
    }

    /**
     * One frame of the front menus: runs the current menu screen, then moves the highlight with
     * the up and down keys within 0..menuCount-1.
     */
    public static final void updateMenu() {
        // The generator advances once per menu frame, so the game dealt later depends on how long
        // the menus were shown.
        nextRandom();
        // A pause requested from the menu shows a one-entry pause screen instead.
        if (pendingAction == 1 && gameState == 1) {
            updateMenuPause();
            return;
        }
        prevState = menuState;
        switch (menuState) {
            case 0: {
                updateMainMenu();
                break;
            }
            case 1:
            // Starting a game fades out and then runs startOrResume through nextState 2.
            case 7: {
                menuState = 7;
                beginFade();
                break;
            }
            case 3: {
                updateSettings();
                break;
            }
            case 4: {
                updateQuitPrompt();
                break;
            }
            case 6: {
                updateInstructions();
                break;
            }
            case 10: {
                updateAboutPages();
                break;
            }
            case 11: {
                updateGameTypeMenu();
                break;
            }
            case 13: {
                updateOverwritePrompt();
                break;
            }
            default:
                break;
        }
        if (GameCanvas.keyPressedEdge[19] != 0) {
            menuSelection--;
        }
        if (GameCanvas.keyPressedEdge[20] != 0) {
            menuSelection++;
        }
        if (menuSelection < 0) {
            menuSelection = 0;
        }
        if (menuSelection == menuCount) {
            menuSelection = menuCount - 1;
        }
    }

    /**
     * Shows the pause menu with only its first entry.
     */
    public static final void updateMenuPause() {
        menuCount = 1;
        menuSelection = 0;
        updatePauseMenu();
    }

    /**
     * Asks before a new full game replaces the stored one: entry 1 starts it, entry 0 or back
     * returns to the main menu.
     */
    public static final void updateOverwritePrompt() {
        menuCount = 2;
        drawChoiceMenu(13, Layout.widthMinus40);
        drawAlignedText(Dialogue.getText(22), 2, Layout.bottomY, 1, 0);
        drawAlignedText(Dialogue.getText(24), 2, Layout.halfHeight, 1, 0);
        if ((GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) && menuSelection == 0
                || GameCanvas.keyPressedEdge[17] != 0) {
            menuSelection = 0;
            menuState = 0;
            return;
        } else if ((GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) && menuSelection == 1) {
            reducedMode = 0;
            menuSelection = 0;
            menuState = 1;
        }
    }

    /**
     * Chooses the game type: entry 0 a full game (asking first if a stored game exists), entry 1 a
     * reduced game, entry 2 back.
     */
    public static final void updateGameTypeMenu() {
        menuCount = 3;
        drawChoiceMenu(19, Layout.leftColumnY);
        if (GameCanvas.keyPressedEdge[17] != 0) {
            menuSelection = 0;
            menuState = 0;
        }
        if (GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) {
            if (menuSelection == 0) {
                if (hasSavedGame == 0) {
                    reducedMode = 0;
                    menuState = 1;
                } else {
                    menuState = 13;
                }
                menuSelection = 0;
            }
            if (menuSelection == 1) {
                reducedMode = 1;
                menuSelection = 0;
                menuState = 1;
            }
            if (menuSelection == 2) {
                menuSelection = 0;
                menuState = 0;
            }
        }
    }

    /**
     * Main menu. With a stored game its five choices shift down one place after a continue entry:
     * selection 2 opens settings when hasSavedGame is 1, selection 1 when it is 0.
     */
    public static final void updateMainMenu() {
        menuCount = 5 + hasSavedGame;
        // The text list starts one entry later when there is no continue entry.
        drawChoiceMenu(1 - hasSavedGame, Layout.leftColumnY);
        if (GameCanvas.keyPressedEdge[17] != 0) {
            menuSelection = 0;
            menuState = 4;
        }
        if (GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) {
            if (menuSelection == 0 && hasSavedGame == 1) {
                menuSelection = 0;
                menuState = 1;
                resumeSavedGame = 1;
                return;
            }
            if (menuSelection == hasSavedGame) {
                menuSelection = 0;
                menuState = 11;
                resumeSavedGame = 0;
                return;
            }
            if (menuSelection == hasSavedGame + 1) {
                menuState = 3;
                menuSelection = 0;
                return;
            }
            if (menuSelection == hasSavedGame + 2) {
                menuState = 6;
                menuSelection = 0;
                return;
            }
            if (menuSelection == hasSavedGame + 3) {
                menuState = 10;
                menuSelection = 0;
                return;
            }
            if (menuSelection == hasSavedGame + 4) {
                menuState = 4;
                menuSelection = 0;
            }
        }
    }

    /**
     * Queues the game state behind a fade: switchScene returns to state 1 and nextState 2 is
     * applied when applyNextState next runs.
     */
    public static final void beginFade() {
        stateAfterFade = 1;
        nextState = 2;
        gameState = 3;
        menuSelection = 0;
    }

    /**
     * Settings: entry 0 toggles between silence and music, entry 1 or back returns to the main
     * menu. The text list shown depends on whether audio is off.
     */
    public static final void updateSettings() {
        menuCount = 2;
        drawChoiceMenu(audioMode == 0 ? 6 : 9, Layout.lowerLeftY);
        if (GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) {
            if (menuSelection == 0) {
                if (audioMode > 0) {
                    screen.stopMusic();
                    setAudioMode(0);
                } else {
                    // audioMode is set directly because setAudioMode ignores a new mode while the
                    // current one is 0.
                    audioMode = 2;
                    setAudioMode(2);
                    screen.playMusic();
                }
            }
            if (menuSelection == 1) {
                menuState = 0;
                menuSelection = 0;
            }
        }
        if (GameCanvas.keyPressedEdge[17] != 0) {
            menuState = 0;
            menuSelection = 0;
        }
    }

    /**
     * Quit prompt: entry 1 rewrites the save with the current audio setting and asks the canvas to
     * exit; anything else returns to the main menu.
     */
    public static final void updateQuitPrompt() {
        menuCount = 2;
        drawChoiceMenu(13, Layout.widthMinus40);
        drawAlignedText(Dialogue.getText(12), 2, Layout.bottomY, 1, 0);
        if (GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) {
            if (menuSelection == 1) {
                saveGame(1);
                screen.stopMusic();
                screen.sceneEnded = 1;
                screen.exitFlag = 1;
            } else {
                menuState = 0;
            }
        }
        if (GameCanvas.keyPressedEdge[17] != 0) {
            menuSelection = 0;
            menuState = 0;
        }
    }

    // Shows one page of text per key press and returns 1 once every page has been shown.
    public static final int drawTextPages(
            int firstText, int linesPerPage, int pageCount, int promptKind, int titleY, int bodyY) {
        drawBoard();
        drawBoardTop();
        drawPrompt(promptKind);
        drawGridDefault();
        drawAlignedText(Dialogue.getText(firstText + listScroll * linesPerPage), 9, titleY, 1, 2);
        for (int k = 1; k < linesPerPage; k++) {
            drawAlignedText(
                    Dialogue.getText(firstText + listScroll * linesPerPage + k), 1, 12 * (k - 1) + bodyY, 1, 1);
        }
        // The page index is kept in range before deciding which footer label to show: label 9 on
        // the last page, 178 on the others.
        if (listScroll >= pageCount) {
            listScroll = pageCount - 1;
        }
        if (listScroll == pageCount - 1) {
            drawLabelCentered(9);
        } else {
            drawLabelCentered(178);
        }
        if (listScroll < 0) {
            listScroll = 0;
        }
        if (selectPressed() != 0) {
            listScroll++;
        }
        // Back jumps past the last page, so the check below ends the pages at once.
        if (GameCanvas.keyPressedEdge[17] != 0) {
            listScroll = pageCount;
        }
        if (listScroll >= pageCount) {
            listScroll = 0;
            return 1;
        }
        return 0;
    }

    /**
     * About pages: page layout and counts come from Dialogue values; returns to the main menu when
     * done.
     */
    public static final void updateAboutPages() {
        if (drawTextPages(Dialogue.seedA, Dialogue.shiftD, Dialogue.shiftB, 1, 50, 62) == 1) {
            menuState = 0;
            menuSelection = 0;
        }
    }

    /**
     * Instruction pages, also reused by the introduction help; returns to the main menu when done.
     */
    public static final void updateInstructions() {
        if (drawTextPages(25, Dialogue.shiftC, Dialogue.seedB, 2, 50, 80) == 1) {
            menuState = 0;
            menuSelection = 0;
        }
        drawSuspectPortrait(9, 0);
    }

    /**
     * Help overlay: chooses a help topic from the action the player had highlighted (in stage 0)
     * or from the current stage, then pages through it. Stages without a topic close the overlay
     * at once.
     */
    public static final void updateHelpPages() {
        maxCursor = 1;
        byte shiftC = Dialogue.shiftC;
        int baseLabel = menuCursor;
        if (stage == 0) {
            if (lastSelection == 0) {
                baseLabel += 13;
                maxCursor = 2;
            }
            if (lastSelection == 1) {
                baseLabel += 10;
            }
            if (lastSelection == 2) {
                baseLabel += 11;
                maxCursor = 2;
            }
            if (lastSelection == 3) {
                baseLabel += 8;
                maxCursor = 1;
            }
            if (lastSelection == 4) {
                baseLabel += 15;
                maxCursor = 1;
            }
            if (lastSelection == 5) {
                baseLabel += 9;
                maxCursor = 1;
            }
            if (lastSelection == 6) {
                pendingAction = 0;
                menuSelection = lastSelection;
                return;
            }
        } else if (stage > 1 && stage < 5) {
            if (accusationState == 0) {
                baseLabel += 11;
            } else {
                baseLabel += 13;
            }
            maxCursor = 2;
        } else if (stage > 4 && stage < 8) {
            baseLabel += 15;
            maxCursor = 1;
        } else if (stage == 8) {
            baseLabel += 9;
            maxCursor = 1;
        } else if (stage == 11) {
            baseLabel += 6;
            maxCursor = 1;
            shiftC = 7;
        } else {
            if (stage != 15 && stage != 16) {
                pendingAction = 0;
                menuSelection = lastSelection;
                return;
            }
            baseLabel += 18;
            maxCursor = 1;
        }
        // The topic becomes a text index: topic 13 starts at text 25 + 13 * shiftC. When done the
        // overlay closes and the saved cursor comes back from subCursor.
        if (drawTextPages(25 + baseLabel * Dialogue.shiftC, shiftC, maxCursor, 1, -20, 80) == 1) {
            pendingAction = 0;
            menuSelection = lastSelection;
            menuCursor = subCursor;
        }
        drawSuspectPortrait(9, 0);
    }

    /**
     * Pause menu with up to three entries: 0 leads to save-and-quit (or just closes when only one
     * entry is shown), 1 opens settings, 2 or back resumes play.
     */
    public static final void updatePauseMenu() {
        screen.stopMusic();
        drawChoiceMenu(16, Layout.menuTopY);
        drawAlignedText(Dialogue.getText(15), 2, Layout.confirmY, 1, 0);
        // The outer test fails only for entry 0 confirmed, or back on the one-entry menu; that
        // falls through to the end.
        if (GameCanvas.keyPressedEdge[18] == 0
                        && GameCanvas.keyPressedEdge[16] == 0
                        && (menuCount != 1 || GameCanvas.keyPressedEdge[17] == 0)
                || menuSelection != 0) {
            // The inner test fails only for entry 1 confirmed, which opens settings.
            if (GameCanvas.keyPressedEdge[18] == 0 && GameCanvas.keyPressedEdge[16] == 0 || menuSelection != 1) {
                if ((GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) && menuSelection == 2
                        || menuCount == 3 && GameCanvas.keyPressedEdge[17] != 0) {
                    menuSelection = lastSelection;
                    pendingAction = 0;
                    // Resuming during an accusation reveal keeps music playing; otherwise
                    // effects-only audio returns.
                    if (accusationState > 0 && stage == 9) {
                        setAudioMode(2);
                        screen.playMusic();
                        return;
                    }
                    screen.stopMusic();
                    setAudioMode(1);
                }
                return;
            }
            menuSelection = 0;
            menuState = 3;
            pendingAction = 2;
            // The confirm keys are cleared so the settings screen does not act on the same press
            // this frame.
            GameCanvas.keyPressedEdge[18] = 0;
            GameCanvas.keyPressedEdge[16] = 0;
            setAudioMode(2);
            screen.playMusic();
            return;
        }
        // Entry 0: go to the save-and-quit prompt, or close the pause when it came from the main
        // menu.
        menuSelection = 0;
        pendingAction = 3;
        if (menuCount == 1) {
            pendingAction = 0;
        }
        setAudioMode(2);
        screen.playMusic();
    }

    /**
     * Save-and-quit prompt during play: entry 1 saves and returns to the main menu, entry 0 or
     * back returns to the pause menu. A reduced game shows an extra line.
     */
    public static final void updateSaveAndQuitPrompt() {
        menuCount = 2;
        drawChoiceMenu(13, Layout.widthMinus40);
        drawAlignedText(Dialogue.getText(22), 2, Layout.bottomY, 1, 0);
        if (reducedMode == 1) {
            drawAlignedText(Dialogue.getText(23), 2, Layout.extraLineY, 1, 0);
        }
        if ((GameCanvas.keyPressedEdge[18] == 0 && GameCanvas.keyPressedEdge[16] == 0 || menuSelection != 0)
                && GameCanvas.keyPressedEdge[17] == 0) {
            if ((GameCanvas.keyPressedEdge[18] != 0 || GameCanvas.keyPressedEdge[16] != 0) && menuSelection == 1) {
                menuSelection = lastSelection;
                // A full game is stored, so a save is marked as existing; a reduced game passes
                // mode 1, which only rewrites the stored game, so the old flag is kept.
                int savedFlag = hasSavedGame;
                if (reducedMode == 0) {
                    savedFlag = 1;
                }
                saveGame(reducedMode);
                menuSelection = 0;
                menuState = 0;
                gameState = 1;
                GameCanvas.keyPressedEdge[18] = 0;
                pendingAction = 0;
                // saveGame sets hasSavedGame to 1 whenever it writes, so the flag worked out above
                // is put back after it.
                hasSavedGame = savedFlag;
            }
            return;
        }
        pendingAction = 1;
        screen.stopMusic();
    }

    /**
     * Draws the title splash with menuCount entries from the given text index, 12 pixels apart,
     * highlighting menuSelection, plus fixed footer texts.
     */
    public static final void drawChoiceMenu(int firstText, int top) {
        top += 20;
        drawSplash();
        for (int k = 0; k < menuCount; k++) {
            if (k == menuSelection) {
                drawAlignedText(Dialogue.getText(firstText + k), 8 + screen.viewX, k * 12 + top, 1, 2);
            } else {
                drawAlignedText(Dialogue.getText(firstText + k), 8 + screen.viewX, k * 12 + top, 1, 0);
            }
        }
        drawAlignedText("BbiSPATb", 0, GameCanvas.screenHeight - 12 - 1, 0, 0);
        // The two main-menu lists show footer text 5 on the right; other menus show text 7.
        if (firstText != 0 && firstText != 1) {
            drawTextRightAligned(Dialogue.getText(7), GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 12 - 1, 0);
            return;
        }
        drawTextRightAligned(Dialogue.getText(5), GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 12 - 1, 0);
    }

    /**
     * Draws the key hint on the right of the bottom bar: label 163, 164 or 165 for keys 2, 1 and
     * others. Taller screens move it down 1 or 10 pixels.
     */
    public static final void drawPrompt(int key) {
        int y = Layout.promptY;
        if (GameCanvas.screenHeight == 220) {
            y++;
        }
        if (GameCanvas.screenHeight > 220) {
            y += 10;
        }
        if (key == 2) {
            drawTextRightAligned(Dialogue.getLabel(163), Layout.widthMinus2, y, 1);
            return;
        }
        if (key == 1) {
            drawTextRightAligned(Dialogue.getLabel(164), Layout.widthMinus2, y, 1);
            return;
        }
        drawTextRightAligned(Dialogue.getLabel(165), Layout.widthMinus2, y, 1);
    }

    /**
     * Chooses the key hint for the board: message screens show hint 0, player setup hint 1, and an
     * idle player hint 1 in the picker and note stages, else 0.
     */
    public static final void drawPromptFlag() {
        if ((roomMessageFlag | turnMessageFlag) > 0 && stage < 14) {
            drawPrompt(0);
            return;
        }
        if (stage == 15) {
            drawPrompt(1);
            return;
        }
        if (moveStep == 0 && stage < 14) {
            drawPrompt(stage > 1 && stage < 8 ? 1 : 0);
        }
    }

    /**
     * Draws the bottom bar from a 176-pixel strip; wider screens need two pieces. At 240 pixels
     * the first covers 64 pixels and the second starts at 64.
     */
    public static final void drawBoardTop() {
        if (Layout.screenWidth > 176) {
            drawSpriteDirect(0, Layout.barY, Layout.screenWidth - 176, 18, 0, 121, 0);
            drawSpriteDirect(Layout.screenWidth - 176, Layout.barY, 176, 18, 0, 121, 0);
            return;
        }
        drawSpriteDirect(0, Layout.barY, Layout.screenWidth, 18, 0, 121, 0);
    }

    // Draws the sliding row of action labels and animates it when left or right is pressed.
    public static final void drawActionBar(int firstLabel) {
        // Lists the actions in order starting at the current one, dropping disabled ones in stage
        // 0, each 6 pixels per character wide.
        int count = 0;
        for (int k = 0; k < menuCount; k++) {
            int action = (menuSelection + k) % menuCount;
            if (stage != 0 || isActionDisabled(action) == 0) {
                rowLayout[count][0] = action;
                int width = Dialogue.getLabel(firstLabel + action).length() * 6;
                rowLayout[count][1] = width;
                count++;
            }
        }
        // The widest of the current, next and last labels sets the gap the edge pieces leave open.
        int widest = rowLayout[0][1];
        if (rowLayout[1][1] > widest) {
            widest = rowLayout[1][1];
        }
        if (rowLayout[count - 1][1] > widest) {
            widest = rowLayout[count - 1][1];
        }
        int halfWidest = widest >> 1;
        // The current label is centred in a 110-pixel area starting at x 30, moved by the slide;
        // while idle only it is drawn.
        int x = (110 - rowLayout[0][1] >> 1) + panelOffsetX + slideOffset + 30;
        int shown = count;
        if (slideOffset == 0) {
            shown = 1;
        }
        for (int k = 0; k < shown; k++) {
            drawAlignedText(
                    Dialogue.getLabel(firstLabel + rowLayout[k][0]), x, Layout.bottomHeight, 0, k == 0 ? 2 : 1);
            x += rowLayout[k][1] + 10;
        }
        // While sliding, the last labels in the list are drawn leftwards from the current one
        // until x drops under 30, so the previous action is visible as it slides in.
        int leftX = (110 - rowLayout[0][1] >> 1) + panelOffsetX + slideOffset + 30 - 10;
        if (slideOffset != 0) {
            int k = count - 1;
            for (; k >= 1 && leftX >= 30; leftX -= rowLayout[k][1] + 10, k--) {
                drawAlignedText(
                        Dialogue.getLabel(firstLabel + rowLayout[k][0]),
                        leftX - rowLayout[k][1],
                        Layout.bottomHeight,
                        0,
                        1);
            }
        }
        // The bar is redrawn on both sides of a gap centred on x 85, covering labels that run past
        // the area.
        int rightEdge = 85 + halfWidest;
        int leftEdge = 85 - halfWidest;
        drawSpriteDirect(
                rightEdge,
                Layout.barY,
                GameCanvas.screenWidth - rightEdge,
                18,
                176 - (GameCanvas.screenWidth - rightEdge),
                121,
                0);
        drawSpriteDirect(0, Layout.barY, leftEdge, 18, 0, 121, 0);
        drawPromptFlag();
        if (slideOffset == 0 && count > 1) {
            drawLeftArrow();
            drawRightArrow();
        }
        // During a slide the offset moves 15 pixels per frame towards zero; once it reaches or
        // passes zero the new action from savedSelection becomes current.
        if (slideState == 2) {
            slideOffset += slideDirection * 15;
            if (slideOffset * -slideDirection <= 0) {
                menuSelection = savedSelection;
                panelOffsetX = 0;
                slideState = 0;
                slideOffset = 0;
                return;
            }
        } else {
            if (slideState == 1) {
                slideState++;
                return;
            }
            // A new slide starts here. Its distance is half of both labels' widths plus 5: widths
            // 30 and 42 give 38 pixels.
            if (GameCanvas.keyPressedEdge[21] != 0 || GameCanvas.keyPressedEdge[22] != 0) {
                slideState = 1;
                if (GameCanvas.keyPressedEdge[22] != 0) {
                    slideDirection = -1;
                    slideOffset = rowLayout[0][1] + rowLayout[1][1] + 5 >> 1;
                } else {
                    slideDirection = 1;
                    slideOffset = -(rowLayout[0][1] + rowLayout[count - 1][1] + 5) >> 1;
                }
                panelOffsetX = -slideOffset;
            }
        }
    }

    /**
     * Draws a label centred on the screen in the bottom bar; the picker and note stages redraw the
     * bar and hint first.
     */
    public static final void drawLabelCentered(int labelIndex) {
        if (stage > 1 && stage < 8) {
            drawBoardTop();
            drawPromptFlag();
        }
        drawAlignedText(
                Dialogue.getLabel(labelIndex),
                (140 - Dialogue.getLabel(labelIndex).length() * 6) >> 1,
                Layout.bottomHeight,
                1,
                2);
    }

    /**
     * Per-frame game logic and drawing. Mode 0 is the normal frame; other modes return after the
     * overlay check. Overlays run first, then either the walking board for a human, the turn of a
     * computer player, and finally the bottom screens from drawGameScreen.
     */
    public static final void updateGame(int mode) {
        int wasInRoom = 0;
        // The generator advances each game frame too, so the computer's and figures' random
        // choices depend on timing.
        nextRandom();
        if (mode == 0) {
            if (pendingAction > 0) {
                // On an overlay's first frame the action selection is saved so it can be restored
                // when the overlay closes.
                if (lastSelection == -1) {
                    lastSelection = menuSelection;
                    if (pendingAction == 1) {
                        menuState = 99;
                        screen.stopMusic();
                        menuSelection = 0;
                    }
                    if (pendingAction == 5) {
                        menuSelection = 5;
                        menuState = 97;
                    }
                }
                // Settings (2) runs through updateMenu with menuState 3; the other overlays are
                // driven here.
                if (pendingAction != 2) {
                    menuState = 98;
                    if (pendingAction == 1) {
                        menuCount = 3;
                        updatePauseMenu();
                    } else if (pendingAction == 3) {
                        updateSaveAndQuitPrompt();
                        // Leaving from save-and-quit switches to the menu state; stop before
                        // drawing the board.
                        if (gameState == 1) {
                            return;
                        }
                    } else if (pendingAction == 5) {
                        updateHelpPages();
                    }
                }
                updateMenu();
                // Leaving settings sets menuState 0, which here means returning to the pause menu.
                if (menuState == 0) {
                    pendingAction = 1;
                    screen.stopMusic();
                }
                return;
            }
            lastSelection = -1;
        }
        if (mode != 0) {
            return;
        }
        drawBoard();
        // The board is skipped while either start-of-turn screen is waiting.
        if (turnMessageFlag == 0 && roomMessageFlag == 0) {
            if (playerState[currentPlayer][3] == 0) {
                if (stage == 13) {
                    // Hidden overview of the solution, card positions and each player's notes.
                    if (GameCanvas.keyPressedEdge[20] != 0) {
                        // Up and down change the page, wrapping over 0 to 3 + playerCount; left
                        // and right change subCursor 0-2 on a player's page.
                        menuCursor++;
                        subCursor = 0;
                    }
                    if (GameCanvas.keyPressedEdge[19] != 0) {
                        menuCursor--;
                        subCursor = 0;
                    }
                    if (menuCursor < 0) {
                        menuCursor = 3 + playerCount;
                    }
                    if (menuCursor > 3 + playerCount) {
                        menuCursor = 0;
                    }
                    if (GameCanvas.keyPressedEdge[22] != 0) {
                        subCursor++;
                    }
                    if (GameCanvas.keyPressedEdge[21] != 0) {
                        subCursor--;
                    }
                    if (subCursor < 0) {
                        subCursor = 2;
                    }
                    if (subCursor > 2) {
                        subCursor = 0;
                    }
                    if (menuCursor == 0) {
                        drawAlignedText(suspectNames[dealtCards[0]], 50, 10, 0, 1);
                        drawAlignedText(weaponNames[dealtCards[1]], 58, 22, 0, 1);
                        drawAlignedText(cardNames[dealtCards[2] + 1], 28, 34, 0, 1);
                    } else if (menuCursor == 1) {
                        int rowY = 10;
                        for (int c = 0; c < 4; c++) {
                            drawAlignedText(suspectNames[c], 76, rowY, 0, 1);
                            drawAlignedText(cardNames[cardState[c][0]], 28, 12 + rowY, 0, 1);
                            int label;
                            // Card ids become label offsets: suspects 0-7 use labels 33-40, and
                            // ids of 8 or more skip two labels because weapons start at 43. Card 9
                            // gives label 44; card 14 gives label 49, the first room name.
                            if ((label = cardState[c][1]) >= 8) {
                                label += 2;
                            }
                            drawAlignedText(Dialogue.getLabel(33 + label), 52, 24 + rowY, 0, 1);
                            drawAlignedText(Dialogue.getLabel(166 + cardState[c][2]), 64, 34 + rowY, 0, 1);
                            rowY += 48;
                        }
                    } else if (menuCursor == 2) {
                        int rowY = 10;
                        for (int c = 4; c < 8 >> reducedMode; c++) {
                            drawAlignedText(suspectNames[c], 76, rowY, 0, 1);
                            drawAlignedText(cardNames[cardState[c][0]], 28, 12 + rowY, 0, 1);
                            int label;
                            if ((label = cardState[c][1]) >= 8) {
                                label += 2;
                            }
                            drawAlignedText(Dialogue.getLabel(33 + label), 52, 24 + rowY, 0, 1);
                            drawAlignedText(Dialogue.getLabel(166 + cardState[c][2]), 64, 34 + rowY, 0, 1);
                            rowY += 48;
                        }
                    } else if (menuCursor != 3) {
                        for (int p = 0; p < playerCount; p++) {
                            if (menuCursor == 4 + p) {
                                drawAlignedText(cardNames[playerState[p][2]], 124, 10, 0, 1);
                                int rowY = 34;
                                if (subCursor == 0) {
                                    drawAlignedText("Suspects eliminated: ", 10, 34, 0, 1);
                                    rowY += 12;
                                    for (int c = 0; c < 8 >> reducedMode; c++) {
                                        if (suspectMarks[p][c] > 0) {
                                            drawAlignedText(suspectNames[c], 10, rowY, 0, 1);
                                            rowY += 12;
                                        }
                                    }
                                } else if (subCursor == 1) {
                                    drawAlignedText("Weapons eliminated: ", 10, 34, 0, 1);
                                    rowY += 12;
                                    for (int c = 0; c < 6 >> reducedMode; c++) {
                                        if (weaponMarks[p][c] > 0) {
                                            drawAlignedText(weaponNames[c], 10, rowY, 0, 1);
                                            rowY += 12;
                                        }
                                    }
                                } else if (subCursor == 2) {
                                    drawAlignedText("Locations eliminated: ", 10, 34, 0, 1);
                                    rowY += 12;
                                    for (int c = 0; c < 9 >> reducedMode; c++) {
                                        if (roomMarks[p][c] > 0) {
                                            drawAlignedText(cardNames[c + 1], 10, rowY, 0, 1);
                                            rowY += 12;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        drawAlignedText(cardNames[cardState[8][0]], 112, 10, 0, 1);
                        drawAlignedText(Dialogue.getLabel(166 + cardState[8][2]), 64, 22, 0, 1);
                    }
                    drawAlignedText(hintStrings[menuCursor], 10, 10, 0, 1);
                    if (GameCanvas.keyPressedEdge[14] != 0) {
                        menuSelection = 0;
                        menuCursor = 0;
                        stage = 5;
                    }
                    return;
                }
                // Unread queued messages take over the screen as stage 11 until they are shown.
                if (queueHead < queueSize) {
                    stage = 11;
                }
                // Stages in which the room and the walking player are animated and drawn.
                if (stage < 2 || stage == 8 || stage > 9 && stage < 14 || stage == 19) {
                    drawPhase = 1;
                    // moveStep 5-19 plays the 15 search frames; step 20 looks for a hidden figure
                    // in slot 0.
                    if (moveStep >= 5 && moveStep < 5 + animSequence.length) {
                        drawPhase = 2;
                        playerState[currentPlayer][0] = moveStep - 5;
                        moveStep++;
                        int card;
                        // A hidden figure in slot 0 is revealed at the end of the search, news is
                        // queued, and the room event for it becomes the first message shown.
                        if (moveStep == 5 + animSequence.length
                                && (card = slotCards[0]) != -1
                                && cardState[card][2] == 1) {
                            cardState[card][2] = 0;
                            moveStep = 0;
                            playerState[currentPlayer][1] = 0;
                            stage = 0;
                            if (pausedFlag == 0) {
                                findNextTarget();
                                if (pendingSuspect != -1) {
                                    stage = 0;
                                    menuSelection = 5;
                                }
                            }
                            queueMessage(card, currentRoom, 0);
                            queueRoomEvent(card);
                            stage = 11;
                        }
                    }
                    // The search finished without a hidden figure: the empty-search message (label
                    // 174) is queued unless messages are already showing.
                    if (moveStep == 21) {
                        moveStep = 0;
                        playerState[currentPlayer][1] = 0;
                        if (stage != 11) {
                            queueRoomEvent(-1);
                        }
                        stage = 11;
                    }
                    if (drawPhase != 2) {
                        // Walking: the frame cycles 1-6 and each axis moves up to 4 pixels,
                        // snapping to the target when within 4.
                        if (moveStep > 0) {
                            drawPhase = 0;
                            playerState[currentPlayer][0]++;
                            if (playerState[currentPlayer][0] > 6) {
                                playerState[currentPlayer][0] = 1;
                            }
                            int dx;
                            if ((dx = targetX - playerPos[currentPlayer][0]) > 4) {
                                playerPos[currentPlayer][0] += 4;
                            } else if (dx < -4) {
                                playerPos[currentPlayer][0] -= 4;
                            } else {
                                playerPos[currentPlayer][0] = targetX;
                            }
                            int dy;
                            if ((dy = targetY - playerPos[currentPlayer][1]) > 4) {
                                playerPos[currentPlayer][1] += 4;
                            } else if (dy < -4) {
                                playerPos[currentPlayer][1] -= 4;
                            } else {
                                playerPos[currentPlayer][1] = targetY;
                                // Arrival at the target decides the next part of the walk script.
                                if (playerPos[currentPlayer][0] == targetX) {
                                    // With no waypoints left, the script step decides what happens
                                    // next.
                                    if (pathBuffer[0] < 0 && pathBuffer[3] < 0) {
                                        // Step 3 builds the search route: down or up to the exit
                                        // row, then across to the search point and up or down to
                                        // its y.
                                        if (moveStep == 3) {
                                            int doorX = roomLayout[currentRoom][31];
                                            int doorY = roomLayout[currentRoom][32];
                                            int exitY;
                                            if ((exitY = roomLayout[currentRoom][40]) == -1) {
                                                exitY = roomLayout[currentRoom][38];
                                            }
                                            if (exitY < targetY) {
                                                playerState[currentPlayer][1] = 1;
                                            } else {
                                                playerState[currentPlayer][1] = 3;
                                            }
                                            targetY = exitY;
                                            pathBuffer[0] = doorX;
                                            pathBuffer[1] = targetY;
                                            if (doorX < targetX) {
                                                pathBuffer[2] = 2;
                                            } else {
                                                pathBuffer[2] = 0;
                                            }
                                            pathBuffer[3] = pathBuffer[0];
                                            pathBuffer[4] = doorY;
                                            if (doorY < targetY) {
                                                pathBuffer[5] = 1;
                                            } else {
                                                pathBuffer[5] = 3;
                                            }
                                        }
                                        // Leaving (step 2): after the route, walk off the left
                                        // edge, then return to the hub.
                                        if (moveStep == 2) {
                                            if (targetX > 0) {
                                                targetX = 0;
                                                playerState[currentPlayer][1] = 2;
                                            } else {
                                                moveStep = 0;
                                                playerState[currentPlayer][1] = 0;
                                                enterRoom(0);
                                                moveLock = 0;
                                            }
                                        } else if (moveStep == 1) {
                                            moveStep = 0;
                                            playerState[currentPlayer][1] = 0;
                                        } else {
                                            moveStep++;
                                        }
                                    } else {
                                        // An empty first waypoint is filled from the second, then
                                        // the first is taken as the new target and its facing
                                        // chosen from the direction of travel.
                                        if (pathBuffer[0] == -1) {
                                            for (int k = 0; k < 3; k++) {
                                                pathBuffer[k] = pathBuffer[k + 3];
                                                pathBuffer[k + 3] = -1;
                                            }
                                        }
                                        targetX = pathBuffer[0];
                                        targetY = pathBuffer[1];
                                        if (targetX < playerPos[currentPlayer][0]) {
                                            playerState[currentPlayer][1] = 2;
                                        } else if (targetY < playerPos[currentPlayer][1]) {
                                            playerState[currentPlayer][1] = 1;
                                        } else if (targetY > playerPos[currentPlayer][1]) {
                                            playerState[currentPlayer][1] = 3;
                                        } else {
                                            playerState[currentPlayer][1] = 0;
                                        }
                                        for (int k = 0; k < 3; k++) {
                                            pathBuffer[k] = -1;
                                        }
                                    }
                                }
                            }
                        } else if (currentRoom == 0 && stage == 0 && playerState[currentPlayer][3] == 0) {
                            int px = playerPos[currentPlayer][0];
                            int py = playerPos[currentPlayer][1];
                            // Records whether the player was already inside an entry zone before
                            // this step, so the zone sound plays only on arrival.
                            for (int room = 1; room < 10; room++) {
                                if (px >= roomLayout[room][2]
                                        && px <= roomLayout[room][4]
                                        && py >= roomLayout[room][3]
                                        && py <= roomLayout[room][5]) {
                                    wasInRoom = 1;
                                    break;
                                }
                            }
                            if (GameCanvas.keyStateLast[22] != 0) {
                                if (playerPos[currentPlayer][0] < rightBound) {
                                    drawPhase = 0;
                                    playerState[currentPlayer][0]++;
                                    if (playerState[currentPlayer][0] > 6) {
                                        playerState[currentPlayer][0] = 1;
                                    }
                                    playerPos[currentPlayer][0] += 4;
                                }
                                playerState[currentPlayer][1] = 0;
                            } else if (GameCanvas.keyStateLast[21] != 0) {
                                // Left is allowed while x is above leftBound, or above topBound
                                // when y is below midBound: at x 20, y 140 the player can still
                                // walk left.
                                if (playerPos[currentPlayer][0] > leftBound
                                        || playerPos[currentPlayer][0] > topBound
                                                && playerPos[currentPlayer][1] > midBound) {
                                    drawPhase = 0;
                                    playerState[currentPlayer][0]++;
                                    if (playerState[currentPlayer][0] > 6) {
                                        playerState[currentPlayer][0] = 1;
                                    }
                                    playerPos[currentPlayer][0] -= 4;
                                }
                                playerState[currentPlayer][1] = 2;
                            } else if (GameCanvas.keyStateLast[19] != 0) {
                                // Up is allowed while y is above upperBound, unless the player is
                                // at or left of leftBound and at or below midBound.
                                if ((playerPos[currentPlayer][1] < midBound || playerPos[currentPlayer][0] > leftBound)
                                        && playerPos[currentPlayer][1] > upperBound) {
                                    drawPhase = 0;
                                    playerState[currentPlayer][0]++;
                                    if (playerState[currentPlayer][0] > 6) {
                                        playerState[currentPlayer][0] = 0;
                                    }
                                    playerPos[currentPlayer][1] -= 4;
                                }
                                playerState[currentPlayer][1] = 1;
                            } else if (GameCanvas.keyStateLast[20] != 0) {
                                if (playerPos[currentPlayer][1] < bottomBound) {
                                    drawPhase = 0;
                                    playerState[currentPlayer][0]++;
                                    if (playerState[currentPlayer][0] > 6) {
                                        playerState[currentPlayer][0] = 0;
                                    }
                                    playerPos[currentPlayer][1] += 4;
                                }
                                playerState[currentPlayer][1] = 3;
                            }
                        }
                    }
                    if (drawPhase == 1) {
                        playerState[currentPlayer][0] = 0;
                    }
                    // The camera follows the current player; the room background goes down first.
                    screen.updateCamera(playerPos[currentPlayer][0], playerPos[currentPlayer][1], 1);
                    screen.drawSpriteCamera(roomImages[0], 0, 0);
                    animTick++;
                    switch (currentRoom) {
                        case 1:
                            {
                                int swing;
                                // Room 1: a triangle wave folds each cycle back on itself, and
                                // multiplying by 25486 >> 16 scales it by about 0.39. Swing 334
                                // gives x 45 + 129; bob 102 gives y 170 + 39.
                                if ((swing = animTick % 668) >= 334) {
                                    swing = 668 - swing;
                                }
                                int bob;
                                if ((bob = animTick % 204) >= 102) {
                                    bob = 204 - bob;
                                }
                                screen.drawSpriteCameraClipped(
                                        animationParts,
                                        45 + (swing * 25486 >> 16),
                                        170 + (bob * 25486 >> 16),
                                        21,
                                        18,
                                        0,
                                        0,
                                        0);
                                break;
                            }
                        case 2:
                            {
                                // Room 2: three strips scroll across the screen width plus 53
                                // pixels, the middle one at half speed and the third 50 ticks
                                // ahead.
                                int first = animTick % ((GameCanvas.screenWidth + 93 - 40) * 1);
                                int second = animTick % ((GameCanvas.screenWidth + 93 - 40) * 2);
                                int third = (animTick + 50) % ((GameCanvas.screenWidth + 93 - 40) * 1);
                                screen.drawSpriteCameraClipped(animationParts, first / 1 + 40 - 93, 0, 93, 18, 0, 18, 0);
                                screen.drawSpriteCameraClipped(animationParts, second / 2 + 40 - 93, 18, 93, 18, 0, 18, 0);
                                screen.drawSpriteCameraClipped(animationParts, third / 1 + 40 - 93, 36, 93, 18, 0, 18, 0);
                                break;
                            }
                        case 3:
                            {
                                // Room 3: the source alternates every 128 ticks; during ticks 8-15
                                // of every 16 a second frame shows, with a random offset changed
                                // every 4 ticks.
                                int phase = animTick & 0xff;
                                int frame = 16;
                                if (phase >= 128) {
                                    frame = 17;
                                }
                                screen.drawSpriteCameraClipped(
                                        tilePages[2], 17, 108, 23 + (frame - 17), 28, 78 + (17 - frame), 0, 0);
                                frame += 15;
                                int tick;
                                if ((tick = animTick & 0xf) >= 8 && tick < 16) {
                                    if ((tick & 3) == 0) {
                                        animOffset = screen.abs(nextRandom()) % 4;
                                    }
                                    screen.drawSpriteCameraClipped(horseAnim, frame, 132, 6, 4, 6, 0, 0);
                                    screen.drawSpriteCameraClipped(tilePages[2], frame + animOffset, 137, 2, 1, 30, 19, 0);
                                    break;
                                }
                                screen.drawSpriteCameraClipped(horseAnim, frame, 132, 6, 4, 0, 0, 0);
                                break;
                            }
                        case 4:
                            // Room 4: every 5 ticks, sprites with frames 17-21 are nudged by
                            // animFrames. Sprites 4 and 6 use set 0 and sprites 7 and 8 set 1, on
                            // alternating 5-tick halves. The moves add up, since loadRoom resets
                            // positions only on a new load.
                            if (animTick % 5 == 0) {
                                for (int s = 0; s < visibleSprites; s++) {
                                    if (spriteFrame[s] >= 17 && spriteFrame[s] <= 21) {
                                        int set = animTick % 10 / 5;
                                        if ((s == 4 || s == 6) && set == 0 || (s == 7 || s == 8) && set == 1) {
                                            int step = animTick / 10 % (animFrames[set].length >> 1);
                                            int offset = step << 1;
                                            spriteY[s] += animFrames[set][offset];
                                            spriteX[s] += animFrames[set][offset + 1];
                                        }
                                    }
                                }
                            }
                            break;
                        case 5:
                        case 9:
                            // Rooms 5 and 9: each wave path starts a cycle at a random point and
                            // draws its x relative to that point's x. Past the list's end the
                            // index wraps and the last x is added, so x keeps growing.
                            for (int w = 0; w < 3; w++) {
                                int phase;
                                if ((phase = animTick % (waveData[w].length >> 1)) == 0) {
                                    animIndex[w] = screen.abs(nextRandom()) % (waveData[w].length >> 1);
                                    animBase[w] = waveData[w][animIndex[w] << 1];
                                }
                                int point;
                                int waveX;
                                if ((point = phase + animIndex[w]) >= waveData[w].length >> 1) {
                                    point -= waveData[w].length >> 1;
                                    waveX = waveData[w][point << 1]
                                            + waveData[w][waveData[w].length - 2]
                                            - animBase[w];
                                } else {
                                    waveX = waveData[w][point << 1] - animBase[w];
                                }
                                int idx = point << 1;
                                for (int c = 0; c < 1; c++) {
                                    int sx;
                                    if ((sx = c * (GameCanvas.screenWidth >> 2) + waveX) >= GameCanvas.screenWidth) {
                                        sx -= GameCanvas.screenWidth;
                                    }
                                    // On the hub an image under x 20 is left out.
                                    if (sx >= 20 || currentRoom > 0) {
                                        screen.drawSpriteCameraClipped(
                                                animationParts,
                                                sx,
                                                140 - waveData[w][idx + 1],
                                                6,
                                                6,
                                                animTint[w][0],
                                                animTint[w][1],
                                                0);
                                    }
                                }
                            }
                            break;
                        case 6:
                            {
                                int step;
                                // Room 6: a one-by-two dot steps along the current frameTable
                                // path, one pair per tick, switching paths when the step returns
                                // to 0.
                                if ((step = animTick * 1 % (frameTable[tileFrame].length >> 1)) == 0) {
                                    tileFrame = (tileFrame + 1) % frameTable.length;
                                }
                                int py = frameTable[tileFrame][(step << 1) + 1];
                                int px = frameTable[tileFrame][step << 1];
                                screen.fillScreenRect(px, py + 0, 1, 2, 0xff000000);
                                break;
                            }
                        // Room 7: a 4x4 image steps through the 16 bobTable positions, one per
                        // tick.
                        case 7:
                            screen.drawSpriteCameraClipped(
                                    tilePages[1],
                                    bobTable[(animTick & 0xf) << 1],
                                    bobTable[((animTick & 0xf) << 1) + 1],
                                    4,
                                    4,
                                    96,
                                    38,
                                    0);
                            break;
                        case 8:
                            {
                                // Room 8: every 3 ticks the image moves to the next of the 8
                                // jitter pairs around a point 83 pixels from the right edge.
                                int step = animTick / 3 & 7;
                                screen.drawSpriteCameraClipped(
                                        tilePages[2],
                                        GameCanvas.screenWidth - 83 + animOffsets[step << 1],
                                        151 + animOffsets[(step << 1) + 1],
                                        spriteSrc[2][106],
                                        spriteSrc[2][107],
                                        spriteSrc[2][104],
                                        spriteSrc[2][105],
                                        0);
                                break;
                            }
                        default:
                            break;
                    }
                    // Drawing uses y order: players and figures higher on screen than the current
                    // player go first, those level or lower after, so feet nearer the bottom
                    // overlap.
                    for (int p = 0; p < playerCount; p++) {
                        if (p != currentPlayer
                                && playerOut[p] == 0
                                && playerState[p][2] == currentRoom
                                && playerPos[p][1] < playerPos[currentPlayer][1]) {
                            screen.drawSpriteCameraClipped(
                                    playerSheets[p], playerPos[p][0], playerPos[p][1], 25, 44, 0, 0, playerState[p][1]);
                            // A 12x10 badge over each player comes from a 2x2 grid in the window
                            // sheet: icon 3 gives source 78,103.
                            drawSprite(
                                    playerPos[p][0] + 6,
                                    playerPos[p][1] - 10,
                                    12,
                                    10,
                                    65 + 13 * (playerIcon[p] & 1),
                                    92 + 11 * (playerIcon[p] >> 1),
                                    0);
                        }
                    }
                    for (int s = 0; s < 4; s++) {
                        int card;
                        if ((card = slotCards[s]) != -1
                                && cardState[card][2] == 0
                                && cardPos[card][1] < playerPos[currentPlayer][1]) {
                            // Figure n's sprite is at column n % 5 times 50 and row n / 5 times
                            // 44: figure 7 uses 100,44.
                            screen.drawSpriteCameraClipped(
                                    charSprites,
                                    cardPos[card][0],
                                    cardPos[card][1],
                                    25,
                                    44,
                                    card % 5 * 25 * 2,
                                    card / 5 * 44,
                                    cardState[card][3]);
                        }
                    }
                    if (drawPhase < 2) {
                        // Walking frames are 25 pixels apart. Right and left share row 0 with left
                        // mirrored (facing 2 >> 1 gives flip 1), up uses row 44 and down row 88.
                        switch (playerState[currentPlayer][1]) {
                            case 0:
                            case 2:
                                screen.drawSpriteCameraClipped(
                                        playerSheets[currentPlayer],
                                        playerPos[currentPlayer][0],
                                        playerPos[currentPlayer][1],
                                        25,
                                        44,
                                        25 * playerState[currentPlayer][0],
                                        0,
                                        playerState[currentPlayer][1] >> 1);
                                break;
                            case 1:
                                screen.drawSpriteCameraClipped(
                                        playerSheets[currentPlayer],
                                        playerPos[currentPlayer][0],
                                        playerPos[currentPlayer][1],
                                        25,
                                        44,
                                        25 * playerState[currentPlayer][0],
                                        44,
                                        0);
                                break;
                            case 3:
                                screen.drawSpriteCameraClipped(
                                        playerSheets[currentPlayer],
                                        playerPos[currentPlayer][0],
                                        playerPos[currentPlayer][1],
                                        25,
                                        44,
                                        25 * playerState[currentPlayer][0],
                                        88,
                                        0);
                                break;
                            default:
                                break;
                        }
                    } else {
                        int frame;
                        // Search frame 0 is the standing back view; others come from the search
                        // sheet.
                        if ((frame = animSequence[playerState[currentPlayer][0]]) == 0) {
                            screen.drawSpriteCameraClipped(
                                    playerSheets[currentPlayer],
                                    playerPos[currentPlayer][0],
                                    playerPos[currentPlayer][1],
                                    25,
                                    44,
                                    0,
                                    44,
                                    0);
                        } else {
                            frame--;
                            screen.drawSpriteCameraClipped(
                                    playerSearchSheets[currentPlayer],
                                    playerPos[currentPlayer][0],
                                    playerPos[currentPlayer][1],
                                    25,
                                    44,
                                    25 * frame,
                                    0,
                                    0);
                        }
                    }
                    drawSprite(
                            playerPos[currentPlayer][0] + 6,
                            playerPos[currentPlayer][1] - 10,
                            12,
                            10,
                            65 + 13 * (playerIcon[currentPlayer] & 1),
                            92 + 11 * (playerIcon[currentPlayer] >> 1),
                            0);
                    for (int p = 0; p < playerCount; p++) {
                        if (p != currentPlayer
                                && playerOut[p] == 0
                                && playerState[p][2] == currentRoom
                                && playerPos[p][1] >= playerPos[currentPlayer][1]) {
                            screen.drawSpriteCameraClipped(
                                    playerSheets[p], playerPos[p][0], playerPos[p][1], 25, 44, 0, 0, playerState[p][1]);
                            drawSprite(
                                    playerPos[p][0] + 6,
                                    playerPos[p][1] - 10,
                                    12,
                                    10,
                                    65 + 13 * (playerIcon[p] & 1),
                                    92 + 11 * (playerIcon[p] >> 1),
                                    0);
                        }
                    }
                    for (int s = 0; s < 4; s++) {
                        int card;
                        if ((card = slotCards[s]) != -1
                                && cardState[card][2] == 0
                                && cardPos[card][1] >= playerPos[currentPlayer][1]) {
                            screen.drawSpriteCameraClipped(
                                    charSprites,
                                    cardPos[card][0],
                                    cardPos[card][1],
                                    25,
                                    44,
                                    card % 5 * 25 * 2,
                                    card / 5 * 44,
                                    cardState[card][3]);
                        }
                    }
                    // Foreground sprites go last, over the players and figures.
                    for (int s = 0; s < visibleSprites; s++) {
                        int idx = spriteFrame[s] * 4;
                        screen.drawSpriteCameraClipped(
                                tilePages[activeSheet],
                                spriteX[s],
                                spriteY[s],
                                spriteSrc[activeSheet][idx + 2],
                                spriteSrc[activeSheet][idx + 3],
                                spriteSrc[activeSheet][idx],
                                spriteSrc[activeSheet][idx + 1],
                                spriteFlip[s]);
                    }
                    // On the hub, the first entry zone containing the player decides what is
                    // shown; only one zone is handled per frame.
                    if (currentRoom == 0) {
                        int px = playerPos[currentPlayer][0];
                        int py = playerPos[currentPlayer][1];
                        for (int room = 1; room < 10; room++) {
                            if (px >= roomLayout[room][2]
                                    && px <= roomLayout[room][4]
                                    && py >= roomLayout[room][3]
                                    && py <= roomLayout[room][5]) {
                                // Sound room - 1 plays on stepping into a zone, except for the
                                // room just left.
                                if (wasInRoom == 0 && room != solutionRoom) {
                                    screen.playSound(room - 1);
                                }
                                // Facing into the zone offers entry with the key at index 13; the
                                // room just left shows labels 188-190 instead and cannot be
                                // entered.
                                if (playerState[currentPlayer][1] == roomLayout[room][6]) {
                                    if (room == solutionRoom) {
                                        drawThreeLines(
                                                Dialogue.getLabel(188), Dialogue.getLabel(189), Dialogue.getLabel(190));
                                        break;
                                    }
                                    drawThreeLines(cardNames[room], Dialogue.getLabel(74), null);
                                    if (GameCanvas.keyPressedEdge[13] != 0) {
                                        enterRoom(room);
                                        return;
                                    }
                                    break;
                                }
                                // Standing in a zone without facing the right way just names the
                                // room.
                                drawTextBox(cardNames[room]);
                                break;
                            }
                        }
                    }
                    drawPlayerPortrait(0);
                }
            }
            // Computer turn: nothing is drawn of the room; waitTicks counts frames, the decision
            // happens at 15 and the turn ends after 20.
            if (playerState[currentPlayer][3] == 1) {
                if (stage == 9) {
                    updateGuessResult();
                    // An accusation result or a return to the menu takes over the screen.
                    if (accusationState != 0 || gameState != 2) {
                        return;
                    }
                    drawPlayerPortrait(0);
                    drawTextBox(Dialogue.getLabel(76 + currentPlayer));
                } else {
                    waitTicks++;
                    if (waitTicks == 15) {
                        // A figure here can still show its card, so the computer takes it and
                        // stays; otherwise it picks a room to go to.
                        findNextTarget();
                        if (pendingSuspect == -1) {
                            // Computer player: choose a room to visit.
                            int target = -1;
                            // First choice: a room holding a visible figure whose card this player
                            // has not seen, if any player is standing in that room. The last such
                            // figure wins.
                            for (int c = 0; c < 8 >> reducedMode; c++) {
                                if (playerState[currentPlayer][4 + c] == 0 && cardState[c][2] == 0) {
                                    for (int p = 0; p < playerCount; p++) {
                                        if (playerState[p][2] == cardState[c][0]) {
                                            target = cardState[c][0];
                                        }
                                    }
                                }
                            }
                            // Otherwise, if at most one suspect, weapon and location are left
                            // unmarked, the computer heads for figure 8's room when some player is
                            // in it.
                            if (target == -1) {
                                target = 0;
                                for (int k = 0; k < 8; k++) {
                                    if (suspectMarks[currentPlayer][k] == 0) {
                                        target++;
                                    }
                                    if (target >= 2) {
                                        target = -1;
                                        break;
                                    }
                                }
                                if (target != -1) {
                                    target = 0;
                                    for (int k = 0; k < 6; k++) {
                                        if (weaponMarks[currentPlayer][k] == 0) {
                                            target++;
                                        }
                                        if (target >= 2) {
                                            target = -1;
                                            break;
                                        }
                                    }
                                }
                                if (target != -1) {
                                    target = 0;
                                    for (int k = 0; k < 9; k++) {
                                        if (roomMarks[currentPlayer][k] == 0) {
                                            target++;
                                        }
                                        if (target >= 2) {
                                            target = -1;
                                            break;
                                        }
                                    }
                                }
                                if (target != -1) {
                                    target = -1;
                                    for (int p = 0; p < playerCount; p++) {
                                        if (playerState[p][2] == cardState[8][0]) {
                                            target = cardState[8][0];
                                        }
                                    }
                                }
                            }
                            // Otherwise the first location still unmarked that is not the current
                            // room; if none, a random room 1-9.
                            if (target == -1) {
                                for (int k = 0; k < 9; k++) {
                                    if (roomMarks[currentPlayer][k] == 0 && playerState[currentPlayer][2] != k + 1) {
                                        target = k + 1;
                                        break;
                                    }
                                }
                            }
                            if (target == -1) {
                                target = screen.abs(nextRandom()) % 9 + 1;
                            }
                            // After arriving, every card the figures here can still show is marked
                            // at once, without the reveal screens.
                            enterRoom(target);
                            while (true) {
                                findNextTarget();
                                if (pendingSuspect == -1) {
                                    break;
                                }
                                markRevealedCard(currentPlayer);
                            }
                        } else {
                            markRevealedCard(currentPlayer);
                        }
                        // The computer's guess: the first unmarked suspect, weapon and location.
                        // The location stays the current room unless only one location remains
                        // unmarked.
                        if (actionTaken == 0) {
                            accusationState = inspectorPresent == 1 ? 1 : 0;
                            int unknownSuspects = 0;
                            guessValues[1] = 0;
                            guessValues[0] = 0;
                            guessValues[2] = currentRoom - 1;
                            for (int k = 0; k < 8 >> reducedMode; k++) {
                                if (suspectMarks[currentPlayer][k] == 0) {
                                    if (unknownSuspects == 0) {
                                        guessValues[0] = k;
                                    }
                                    // An accusation (accusationState 1) is made only when one
                                    // suspect, one weapon and one location are left unmarked.
                                    if (++unknownSuspects >= 2) {
                                        accusationState = 0;
                                    }
                                }
                            }
                            int unknownWeapons = 0;
                            for (int k = 0; k < 6 >> reducedMode; k++) {
                                if (weaponMarks[currentPlayer][k] == 0) {
                                    if (unknownWeapons == 0) {
                                        guessValues[1] = k;
                                    }
                                    if (++unknownWeapons >= 2) {
                                        accusationState = 0;
                                    }
                                }
                            }
                            int unknownRooms = 0;
                            for (int k = 0; k < 9 >> reducedMode; k++) {
                                if (roomMarks[currentPlayer][k] == 0) {
                                    if (unknownRooms == 0) {
                                        guessValues[2] = k;
                                    }
                                    if (++unknownRooms >= 2) {
                                        accusationState = 0;
                                        guessValues[2] = currentRoom - 1;
                                    }
                                }
                            }
                            // showMode 2 means some figure's card is still unseen, so no
                            // suggestion is made; instead the hidden figure in slot 0, if any,
                            // becomes visible.
                            int showMode = 1;
                            if (accusationState == 0) {
                                for (int k = 0; k < 8 >> reducedMode; k++) {
                                    if (playerState[currentPlayer][4 + k] == 0) {
                                        showMode = 2;
                                    }
                                }
                            }
                            // Making the guess: checkGuess either tests the accusation or looks
                            // for a refuting player, and stage 9 shows the result.
                            if (showMode == 1) {
                                int accusing = accusationState;
                                checkGuess();
                                stage = 9;
                                // No player refuted a suggestion: for each guessed card still
                                // unmarked, every other unmarked card of that kind is marked 1,
                                // leaving the guess as the only candidate.
                                if (guessValues[4] == -1 && accusing == 0) {
                                    if (suspectMarks[currentPlayer][guessValues[0]] == 0) {
                                        for (int k = 0; k < 8; k++) {
                                            if (k != guessValues[0] && suspectMarks[currentPlayer][k] == 0) {
                                                suspectMarks[currentPlayer][k] = 1;
                                            }
                                        }
                                        suspectMarks[currentPlayer][guessValues[0]] = 0;
                                    }
                                    if (weaponMarks[currentPlayer][guessValues[1]] == 0) {
                                        for (int k = 0; k < 6; k++) {
                                            if (k != guessValues[1] && weaponMarks[currentPlayer][k] == 0) {
                                                weaponMarks[currentPlayer][k] = 1;
                                            }
                                        }
                                        weaponMarks[currentPlayer][guessValues[1]] = 0;
                                    }
                                    if (roomMarks[currentPlayer][guessValues[2]] == 0) {
                                        for (int k = 0; k < 9; k++) {
                                            if (k != guessValues[2] && roomMarks[currentPlayer][k] == 0) {
                                                roomMarks[currentPlayer][k] = 1;
                                            }
                                        }
                                        roomMarks[currentPlayer][guessValues[2]] = 0;
                                    }
                                }
                            } else {
                                int card;
                                if (showMode == 2 && (card = slotCards[0]) != -1 && cardState[card][2] == 1) {
                                    cardState[card][2] = 0;
                                    queueMessage(card, currentRoom, 0);
                                }
                            }
                        }
                    }
                    drawPlayerPortrait(0);
                    drawTextBox(Dialogue.getLabel(76 + currentPlayer));
                }
                // The green bar shows the turn's progress: waitTicks 10 on a 176-pixel screen
                // fills 88 pixels. It is hidden during an accusation reveal.
                if (accusationState == 0 || stage != 9) {
                    screen.fillScreenRect(
                            0, GameCanvas.screenHeight - 8, waitTicks * GameCanvas.screenWidth / 20, 8, 0xff00ff00);
                }
                if (waitTicks > 20) {
                    endTurn();
                }
                return;
            }
        }
        drawGameScreen();
        // Stages in which the help button is offered; key 16 opens help for the current screen and
        // keeps menuCursor in subCursor.
        if (stage == 0 || stage > 1 && stage < 9 || stage == 11 || stage == 15 || stage == 16) {
            drawSpriteDirect(0, Layout.menuButtonY, 29, 18, 147, 138, 0);
            if ((turnMessageFlag == 0 && roomMessageFlag == 0 || stage > 14) && moveStep == 0) {
                if (stage != 0 || menuSelection != 6) {
                    drawAlignedText(Dialogue.getLabel(177), 1, Layout.menuLabelY, 0, 1);
                }
                if (GameCanvas.keyPressedEdge[16] != 0) {
                    pendingAction = 5;
                    subCursor = menuCursor;
                    menuCursor = 0;
                    lastSelection = -1;
                }
            }
        }
        // Back: during a walk it opens the pause menu, in the introduction help it starts play, in
        // the pickers and notes it returns to returnStage, and elsewhere it pauses.
        if (GameCanvas.keyPressedEdge[17] != 0) {
            pendingAction = 0;
            if (moveStep > 0) {
                pendingAction = 1;
            } else if (stage == 14) {
                stage = 0;
            } else if (stage < 14) {
                if (stage > 1 && stage < 8) {
                    stage = returnStage;
                } else {
                    pendingAction = 1;
                }
            }
            if (pendingAction == 0) {
                menuSelection = 0;
            }
            if (pendingAction == 1) {
                lastSelection = -1;
            }
        }
    }

    /**
     * Draws one 40x60 card. Sheet 0 is a single row indexed directly; the others have three per
     * row, so cell 4 is source 40,60.
     */
    public static final void drawSheetCell(int sheet, int cell, int x, int y) {
        int cx = 0;
        int cy;
        int col;
        if (sheet == 0) {
            col = cell;
            cy = 0;
        } else {
            col = cell % 3;
            cy = cell / 3;
        }
        screen.drawSpriteClipped(cardSheets[sheet], x, y, 40, 60, col * 40, cy * 60, 0);
    }

    /**
     * Mode 1 draws the current character's portrait in the panel; mode 0 draws it top-left with a
     * name frame as wide as the name plus 4.
     */
    public static final void drawPlayerPortrait(int mode) {
        int x;
        int y;
        if (mode == 1) {
            x = Layout.playerPanelX;
            y = 85;
        } else {
            x = 0;
            y = 0;
            drawFrame(0, 60, playerNames[currentPlayer].length() * 6 + 4, 20);
            drawAlignedText(playerNames[currentPlayer], 3, 65, 0, 1);
        }
        drawSheetCell(0, currentPlayer, x, y);
    }

    /**
     * Draws a figure's portrait, sheet cell suspect + 4. Mode 0 puts it at the right with a name
     * frame, left out from player setup on.
     */
    public static final void drawSuspectPortrait(int suspect, int mode) {
        int x;
        int y;
        if (mode == 1) {
            x = Layout.playerPanelX;
            y = 125;
        } else {
            if (stage < 15) {
                int width = suspectNames[suspect].length() * 6 + 4;
                drawFrame(GameCanvas.screenWidth - width, 60, width, 20);
                drawAlignedText(suspectNames[suspect], GameCanvas.screenWidth + 4 - 1 - width, 65, 0, 1);
            }
            x = Layout.cardPanelX;
            y = 0;
        }
        drawSheetCell(0, suspect + 4, x, y);
    }

    /**
     * Draws text in a box ending at the message edge, sized from its measured width plus 4, with
     * the portrait that fits the stage.
     */
    public static final void drawTextBox(String s) {
        textAnchorX = Layout.messageRight;
        int width = measureOrDrawText(s, 0, 0, 1, null, 1);
        width += 4;
        drawSpriteDirect(textAnchorX - width, 5, width, 53, 0, 0, 0);
        // An accusation reveal shows figure 8; most other screens show figure 9, but the reveal,
        // message and confirm stages and the reveal action leave the portrait to their callers.
        if (stage == 9 && accusationState > 0) {
            drawSuspectPortrait(8, 0);
        } else if (stage != 10 && stage != 8 && stage != 11 && (stage != 0 || menuSelection != 5)
                || roomMessageFlag == 1 || turnMessageFlag == 1) {
            drawSuspectPortrait(9, 0);
        }
        drawTextRightAligned(s, textAnchorX - 1, 8, 1);
    }

    /**
     * Draws up to three lines in one box, sized to the widest; each line starts 12 pixels under
     * the last row of the one before, so multi-line labels stack correctly.
     */
    public static final void drawThreeLines(String line1, String line2, String line3) {
        textAnchorX = GameCanvas.screenWidth - 40;
        int width = measureOrDrawText(line1, 0, 0, 1, null, 1);
        int w2;
        if ((w2 = measureOrDrawText(line2, 0, 0, 1, null, 1)) > width) {
            width = w2;
        }
        if (line3 != null && (w2 = measureOrDrawText(line3, 0, 0, 1, null, 1)) > width) {
            width = w2;
        }
        width += 4;
        drawSpriteDirect(textAnchorX - width, 5, width, 53, 0, 0, 0);
        // Stage 11 leaves the portrait to updateMessages.
        int skip = 0;
        if (stage == 11) {
            skip = 1;
        }
        if (skip == 0) {
            if (stage == 9 && accusationState > 0) {
                drawSuspectPortrait(8, 0);
            } else if (stage != 10 && stage != 8 && (stage != 0 || menuSelection != 5)
                    || roomMessageFlag == 1 || turnMessageFlag == 1) {
                drawSuspectPortrait(9, 0);
            }
        }
        int y1 = drawTextRightAligned(line1, textAnchorX - 1, 8, 1);
        int y2 = drawTextRightAligned(line2, textAnchorX - 1, y1 + 12, 1);
        if (line3 != null) {
            drawTextRightAligned(line3, textAnchorX - 1, y2 + 12, 1);
        }
    }

    /**
     * Draws a frame from a stretched body strip and a 5-pixel end cap.
     */
    public static final void drawFrame(int x, int y, int w, int h) {
        drawSpriteDirect(x, y, w - 5, h, 0, 138, 0);
        drawSpriteDirect(x + w - 5, y, 5, h, 95, 138, 0);
    }

    /**
     * Draws a panel border in two 82-pixel halves with 17-pixel side pieces per row. With top 48
     * and 8 rows the bottom edge lands at 48 + 136 = 184.
     */
    public static final void drawGrid(int top, int rows) {
        for (int k = 0; k < 2; k++) {
            int y = top;
            drawSpriteDirect(6 + 82 * k, y, 82, 5, 49 * k, 54, 0);
            drawSpriteDirect(6 + 82 * k, y + 17 * rows, 82, 5, 49 * k, 86, 0);
        }
        int yy = top + 5;
        for (int k = 0; k < rows; k++) {
            drawSpriteDirect(6, yy, 5, 17, 0, 59, 0);
            drawSpriteDirect(165, yy, 5, 17, 126, 59, 0);
            yy += 17;
        }
    }

    /**
     * Standard panel behind the text pages and pickers.
     */
    public static final void drawGridDefault() {
        drawGrid(48, 8);
    }

    /**
     * Appends a message; when 50 are queued new ones are dropped. News about a figure 0-9 lasts
     * one showing per player, others one showing.
     */
    public static final void queueEvent(int text, int target, int flag) {
        if (queueSize >= 50) {
            return;
        }
        queuedTypes[queueSize] = text;
        if (target <= 9 && target >= 0) {
            queueTimers[queueSize] = playerCount;
        } else {
            queueTimers[queueSize] = 1;
        }
        queueTargets[queueSize] = target;
        queueFlags[queueSize] = flag;
        queueSize++;
    }

    /**
     * Removes an entry by shifting all later ones down one place, keeping their order.
     */
    public static final void removeQueued(int index) {
        for (int k = index + 1; k < queueSize; k++) {
            queuedTypes[k - 1] = queuedTypes[k];
            queueTimers[k - 1] = queueTimers[k];
            queueTargets[k - 1] = queueTargets[k];
            queueFlags[k - 1] = queueFlags[k];
        }
        queueSize--;
    }

    /**
     * Drops all earlier news about a figure so only the newest stays, except the turn-5 arrival
     * message (171).
     */
    public static final void removeTargetEvents(int target) {
        int k = 0;
        while (k < queueSize) {
            if (queueTargets[k] == target) {
                if (queuedTypes[k] == 171) {
                    k++;
                    continue;
                }
                removeQueued(k);
                continue;
            }
            k++;
        }
    }

    /**
     * Queues a search result about a figure (label 153 + card) or an empty search (174) and makes
     * it the next message shown.
     */
    public static final void queueRoomEvent(int card) {
        if (card == -1) {
            queueEvent(174, -1, 1);
        } else {
            queueEvent(153 + card, -1, 1);
        }
        queueHead = queueSize - 1;
    }

    /**
     * Queues that a figure is in a room (labels 122-130, so room 3 gives 124), replacing older
     * news about it. Figure 8 news is held back until after turn 5.
     */
    public static final void queueMessage(int card, int room, int flag) {
        if (turnCount > 5 || card != 8) {
            removeTargetEvents(card);
            queueEvent(122 + room - 1, card, flag);
        }
    }

    /**
     * Queues that a figure has left a room (labels 131-139), replacing older news about it;
     * flagged so it shows.
     */
    public static final void queueAlert(int card, int room) {
        if (turnCount > 5 || card != 8) {
            removeTargetEvents(card);
            queueEvent(131 + room - 1, card, 1);
        }
    }

    /**
     * Moves menuCursor with up and down, clamped to 0..maxCursor without wrapping.
     */
    public static final void clampMenuCursor() {
        if (GameCanvas.keyPressedEdge[19] != 0) {
            menuCursor--;
        }
        if (GameCanvas.keyPressedEdge[20] != 0) {
            menuCursor++;
        }
        if (menuCursor < 0) {
            menuCursor = 0;
        }
        if (menuCursor > maxCursor) {
            menuCursor = maxCursor;
        }
    }

    /**
     * Fills the background with the gradient image, tiled every 16 pixels across.
     */
    public static final void drawBoard() {
        screen.fillScreenRect(0, 0, GameCanvas.screenWidth, 0, 0xffffffff);
        for (int x = 0; x < GameCanvas.screenWidth; x += 16) {
            screen.drawSpriteAt(gradientBg, x, 0);
        }
    }

    /**
     * Nonzero when either select key was pressed this frame.
     */
    public static final int selectPressed() {
        return GameCanvas.keyPressedEdge[18] | GameCanvas.keyPressedEdge[8];
    }

    /**
     * Draws the bottom bar and runs the screen for the current stage. The picker stages then also
     * handle left and right for their action bar.
     */
    public static final void drawGameScreen() {
        drawBoardTop();
        drawPromptFlag();
        if (stage == 14) {
            updateIntroHelp();
            return;
        }
        if (stage == 15) {
            updatePlayerSetup();
            return;
        }
        if (stage == 16) {
            updateCharacterPick();
            return;
        }
        if (turnMessageFlag == 1) {
            // Hand-over screen for the next human: one select closes it.
            drawTextBox(Dialogue.getLabel(84 + playerIcon[currentPlayer]));
            drawLabelCentered(9);
            if (selectPressed() != 0) {
                turnMessageFlag = 0;
            }
            return;
        }
        if (roomMessageFlag == 1) {
            // Room-start screen naming the player; one select closes it.
            drawThreeLines(
                    Dialogue.getLabel(80 + playerIcon[currentPlayer]), Dialogue.getLabel(88 + currentPlayer), null);
            drawPlayerPortrait(0);
            drawLabelCentered(9);
            if (selectPressed() != 0) {
                roomMessageFlag = 0;
            }
            return;
        }
        if (stage == 0) {
            updateActionMenu();
            return;
        }
        if (stage == 1) {
            beginMoveAction();
            return;
        }
        if (stage == 5) {
            updateSuspectNotes();
            return;
        }
        if (stage == 6) {
            updateWeaponNotes();
            return;
        }
        if (stage == 7) {
            updateRoomNotes();
            return;
        }
        if (stage == 11) {
            updateMessages();
            return;
        }
        if (stage == 9) {
            updateGuessResult();
            return;
        }
        if (stage == 10) {
            updateRevealCard();
            return;
        }
        if (stage == 12) {
            updateCardSlide();
            return;
        }
        if (stage == 19) {
            showNoSuggestion();
            return;
        }
        if (stage == 8) {
            updateConfirmPrompt();
            return;
        }
        if (stage == 2) {
            updateSuspectPick();
        } else if (stage == 3) {
            updateWeaponPick();
        } else if (stage == 4) {
            updateRoomPick();
        }
        // While a slide is moving, the keys are ignored.
        if (slideState > 1) {
            return;
        }
        savedSelection = menuSelection;
        if (GameCanvas.keyPressedEdge[21] != 0) {
            menuSelection--;
        }
        if (GameCanvas.keyPressedEdge[22] != 0) {
            menuSelection++;
        }
        if (menuSelection >= menuCount) {
            menuSelection = 0;
        }
        if (menuSelection < 0) {
            menuSelection = menuCount - 1;
        }
        // The new choice goes to savedSelection and menuSelection keeps the old one, so
        // drawActionBar slides to it and commits it when the slide ends.
        if (menuSelection != savedSelection) {
            int previous = savedSelection;
            savedSelection = menuSelection;
            menuSelection = previous;
        }
    }

    /**
     * Whether the highlighted action is currently unavailable.
     */
    public static final int isSelectedActionDisabled() {
        return isActionDisabled(menuSelection);
    }

    /**
     * Action rules: 0 accusing needs figure 8 and no action yet; 1 searching and 2 suggesting need
     * no action yet; 3 leaving needs no action and no moveLock; 4 notes is always open and is the
     * only action on the hub; 5 needs a figure to reveal; 6 ending the turn needs moveLock.
     */
    public static final int isActionDisabled(int action) {
        if (currentRoom == 0 && action != 4) {
            return 1;
        }
        if (action == 0 && (inspectorPresent == 0 || actionTaken == 1)) {
            return 1;
        }
        if (action == 1 && actionTaken == 1) {
            return 1;
        }
        if (action == 2 && actionTaken == 1) {
            return 1;
        }
        // Asking about action 3 after an action sets moveLock, which opens action 6. After a
        // search, for example, only notes, revealing and ending the turn stay available.
        if (action == 3 && (moveLock == 1 || actionTaken == 1 || pausedFlag == 1)) {
            moveLock = 1;
            return 1;
        }
        if (action == 5 && pendingSuspect == -1) {
            return 1;
        }
        if (action == 6 && moveLock == 0) {
            return 1;
        }
        return 0;
    }

    // Passes the turn to the next active player and moves the cards around the estate.
    public static final void endTurn() {
        // turnCount stops at 20. Its value 5 triggers the one-time type 171 event and lets card
        // 8 appear.
        if (turnCount < 20) {
            // Turns are counted up to 20 and stop there.
            turnCount++;
        }
        if (turnCount == 5) {
            queueEvent(171, 8, 0);
        }
        // New turn: both start screens are queued and news about figures and rooms is flagged to
        // show again.
        animTick = 0;
        turnMessageFlag = 1;
        roomMessageFlag = 1;
        for (int q = 0; q < queueSize; q++) {
            if (queueTargets[q] <= 9) {
                queueFlags[q] = 1;
            }
        }
        int finished = 0;
        // Players who have played this round are reset to 1 and the current one joins them, so the
        // loop below counts each once.
        for (int p = 0; p < 4; p++) {
            if (playerTurnFlag[p] > 0) {
                playerTurnFlag[p] = 1;
            }
        }
        playerTurnFlag[currentPlayer] = 1;
        int previous = currentPlayer;
        // Steps round the characters to the next one who is still in, has not played this round,
        // and is not the player who just finished.
        while (true) {
            currentPlayer++;
            if (currentPlayer >= 4) {
                currentPlayer = 0;
            }
            if (playerTurnFlag[currentPlayer] == 0) {
                if (playerOut[currentPlayer] == 0) {
                    if (currentPlayer != previous) {
                        // A computer's turn skips the start screens and ages all news by one turn.
                        if (playerState[currentPlayer][3] == 1) {
                            turnMessageFlag = 0;
                            roomMessageFlag = 0;
                            for (int q = 0; q < queueSize; q++) {
                                queueTimers[q]--;
                            }
                        }
                        // Counts the characters still in and, in waitTicks, how many of them are
                        // computers.
                        int active = 0;
                        waitTicks = 0;
                        for (int p = 0; p < playerCount; p++) {
                            if (playerOut[p] == 0) {
                                active++;
                                if (playerState[p][3] == 1) {
                                    waitTicks++;
                                }
                            }
                        }
                        // Only one character left ends the game as their win.
                        if (active == 1) {
                            stage = 9;
                            accusationState = 4;
                            timerTicks = 0;
                            turnMessageFlag = 0;
                            roomMessageFlag = 0;
                            guessValues[3] = -2;
                            return;
                        }
                        // When every character still in is a computer, the game ends the same way.
                        if (waitTicks >= active) {
                            stage = 9;
                            accusationState = 4;
                            timerTicks = 0;
                            guessValues[3] = -2;
                            return;
                        }
                        // With at most one human left there is no hand-over screen.
                        if (active - waitTicks <= 1) {
                            turnMessageFlag = 0;
                        }
                        waitTicks = 0;
                        // Figures wander before the turn: all nine, or figures 0-3 and 8 in a
                        // reduced game.
                        for (int c = 0; c <= 8; c++) {
                            if (reducedMode == 1 && c >= 4) {
                                c = 8;
                            }
                            int from = cardState[c][0];
                            int step;
                            // Step 0 moves one room down, 1 stays, 2 moves up; a roll of 3 counts
                            // as 2, so a figure moves up half the time, down a quarter and stays a
                            // quarter. Rooms wrap between 1 and 9.
                            if ((step = screen.abs(nextRandom()) % 4) == 3) {
                                step = 2;
                            }
                            int to;
                            if ((to = from + step - 1) <= 0) {
                                to = 9;
                            }
                            if (to > 9) {
                                to = 1;
                            }
                            // A figure can move only into a room holding fewer than 3 figures.
                            if (step != 1 && cardCount[to] < 3) {
                                int alertCard = -1;
                                int alertRoom = -1;
                                int p = 0;
                                // A player in the room being left sees a visible figure go, and is
                                // told.
                                while (p < playerCount) {
                                    if (playerOut[p] != 0 || playerState[p][2] != from) {
                                        p++;
                                        continue;
                                    }
                                    if (cardState[c][2] == 0) {
                                        queueAlert(c, from);
                                        alertCard = c;
                                        alertRoom = from;
                                    }
                                    break;
                                }
                                int seen = 0;
                                int q = 0;
                                // A player in the destination sees it arrive; the figure becomes
                                // visible there.
                                while (q < playerCount) {
                                    if (playerOut[q] != 0 || playerState[q][2] != to) {
                                        q++;
                                        continue;
                                    }
                                    queueMessage(c, to, 1);
                                    cardState[c][2] = 0;
                                    seen = 1;
                                    break;
                                }
                                // The rooms' suspect counts follow every move, watched or not.
                                if (c < 8) {
                                    cardCount[from]--;
                                    cardCount[to]++;
                                }
                                cardState[c][0] = to;
                                // An unwatched arrival is hidden, unless another hidden figure is
                                // already in that room; figure 8 is never hidden. Its old news is
                                // dropped and the departure alert is queued again, since the drop
                                // removed it.
                                if (seen == 0) {
                                    int hidden = 1;
                                    if (c != 8) {
                                        for (int k = 0; k < 8 >> reducedMode; k++) {
                                            if (cardState[k][0] == to && cardState[k][2] == 1) {
                                                hidden = 0;
                                                break;
                                            }
                                        }
                                    } else {
                                        hidden = 0;
                                    }
                                    cardState[c][2] = hidden;
                                    removeTargetEvents(c);
                                    if (alertCard >= 0) {
                                        queueAlert(alertCard, alertRoom);
                                    }
                                }
                            }
                        }
                        // The new player starts on the hub with ending the turn allowed, and news
                        // starts from the first entry.
                        enterRoom(0);
                        moveLock = 1;
                        queueHead = 0;
                        for (int q = 0; q < queueSize; q++) {
                            // Entries whose target carries the new player's number plus 1 in its
                            // high bits are flagged for them.
                            if (queueTargets[q] >> 4 == currentPlayer + 1) {
                                queueFlags[q] = 1;
                            }
                        }
                        return;
                    }
                } else {
                    // A character who is out is passed over but counted as played, and news still
                    // ages for them.
                    playerTurnFlag[currentPlayer] = 1;
                    int q = 0;
                    while (q < queueSize) {
                        queueTimers[q]--;
                        if (queueTimers[q] <= 0) {
                            removeQueued(q);
                            continue;
                        }
                        q++;
                    }
                }
            }
            // Each character reached after playing counts once as finished.
            if (playerTurnFlag[currentPlayer] == 1) {
                playerTurnFlag[currentPlayer] = 2;
                finished++;
            }
            // Reaching the character just before the round's first (playerOrder[0] 2 gives
            // character 1) ends the round, so all flags reset and a new round begins.
            if (currentPlayer == (playerOrder[0] + 3 & 3)) {
                finished = 4;
            }
            if (finished >= 4) {
                for (int p = 0; p < 4; p++) {
                    playerTurnFlag[p] = 0;
                }
            }
        }
    }

    /**
     * Marks all parts of the guess as unpicked and clears the result fields.
     */
    public static final void resetCards() {
        for (int k = 0; k < 5; k++) {
            guessValues[k] = -1;
        }
    }

    /**
     * Stage 0: the action bar. On the hub only the notes action is offered; in a room disabled
     * actions are skipped and select starts the chosen action.
     */
    public static final void updateActionMenu() {
        returnStage = 0;
        menuCount = 7;
        if (GameCanvas.keyPressedEdge[17] != 0) {
            pendingAction = 1;
            screen.stopMusic();
        }
        // Actions are ignored while the player is walking.
        if (moveStep > 0) {
            return;
        }
        if (currentRoom == 0) {
            menuSelection = 4;
            drawLabelCentered(0 + menuSelection);
        } else {
            // The selection moves forward past disabled actions so it never rests on one.
            while (isSelectedActionDisabled() == 1) {
                menuSelection++;
            }
            drawActionBar(0);
        }
        if (slideState > 1) {
            return;
        }
        // Action 5 previews the figure that can show its card and its line.
        if (menuSelection == 5) {
            drawSuspectPortrait(pendingSuspect, 0);
            drawTextBox(Dialogue.getLabel(145 + pendingSuspect));
        }
        if (selectPressed() != 0 && slideState == 0) {
            // Accusing picks all three parts, starting with the suspect.
            if (menuSelection == 0) {
                accusationState = 1;
                resetCards();
                menuSelection = 0;
                stage = 2;
                menuCursor = 0;
            }
            if (menuSelection == 1) {
                stage = 1;
            }
            if (menuSelection == 2) {
                // A room past this game's locations (above 4 in a reduced game) gives no
                // suggestion; otherwise the location is fixed to this room and only suspect and
                // weapon are picked.
                if (currentRoom > 9 >> reducedMode) {
                    stage = 19;
                } else {
                    resetCards();
                    guessValues[2] = currentRoom - 1;
                    menuSelection = 0;
                    stage = 2;
                    menuCursor = 0;
                    accusationState = 0;
                }
            }
            // Leaving: the first waypoint takes the exit point (skipped when it is -1) and the
            // second the entry point; the player first walks to the exit row, and moveStep 2 then
            // walks off the left edge.
            if (menuSelection == 3) {
                moveStep = 2;
                for (int k = 0; k < 2; k++) {
                    pathBuffer[k + 3] = roomLayout[currentRoom][37 + k];
                    pathBuffer[k] = roomLayout[currentRoom][37 + k + 2];
                }
                pathBuffer[2] = 0;
                pathBuffer[5] = 3;
                targetX = playerPos[currentPlayer][0];
                targetY = roomLayout[currentRoom][40];
                if (targetY < 0) {
                    targetY = roomLayout[currentRoom][38];
                }
            }
            if (menuSelection == 4) {
                menuSelection = 0;
                stage = 5;
                menuCursor = 0;
            }
            if (menuSelection == 5) {
                stage = 8;
                menuSelection = 0;
            }
            if (menuSelection == 6) {
                endTurn();
            }
        }
        savedSelection = menuSelection;
        // In a room, left and right skip disabled actions; the change is held back until the slide
        // ends.
        if (currentRoom != 0) {
            if (GameCanvas.keyPressedEdge[21] != 0) {
                do {
                    menuSelection--;
                } while (isSelectedActionDisabled() == 1);
            }
            if (GameCanvas.keyPressedEdge[22] != 0) {
                do {
                    menuSelection++;
                } while (isSelectedActionDisabled() == 1);
            }
        }
        if (menuSelection >= menuCount) {
            menuSelection = 0;
        }
        if (menuSelection < 0) {
            menuSelection = menuCount - 1;
        }
        if (menuSelection != savedSelection) {
            int previous = savedSelection;
            savedSelection = menuSelection;
            menuSelection = previous;
        }
    }

    /**
     * Shown when no suggestion can be made in this room; select returns to the action bar.
     */
    public static final void showNoSuggestion() {
        menuCount = 1;
        drawLabelCentered(9);
        drawTextBox(Dialogue.getLabel(175));
        if (selectPressed() != 0) {
            stage = 0;
        }
    }

    /**
     * Starts a search: the target is the player's own position, so arrival happens at once and
     * moveStep 3 builds the route to the search point.
     */
    public static final void beginMoveAction() {
        menuSelection = 0;
        stage = 0;
        moveStep = 3;
        actionTaken = 1;
        targetX = playerPos[currentPlayer][0];
        targetY = playerPos[currentPlayer][1];
        pathBuffer[3] = -1;
        pathBuffer[0] = -1;
    }

    // Checks an accusation against the solution, or finds another player who can disprove a suggestion.
    public static final void checkGuess() {
        // Result fields start empty: -1 in [3] and [4] means nothing refuted.
        guessValues[4] = -1;
        guessValues[3] = -1;
        if (accusationState == 1) {
            accusationState = 3;
            for (int k = 0; k < 3; k++) {
                // An accusation is tested against the solution in order. guessValues[3] records
                // the first wrong part, and accusationState becomes 3 if all three match, 2 if not.
                if (guessValues[k] != dealtCards[k]) {
                    accusationState = 2;
                    guessValues[3] = k;
                    break;
                }
            }
            // The reveal counts down from 100 with music playing.
            timerTicks = 100;
            setAudioMode(2);
            screen.playMusic();
            return;
        }
        timerTicks = 0;
        // A suggestion asks the other characters in index order; the first holding the suspect,
        // then the weapon, then the location shows it. The shown card is marked with that holder's
        // value on the current player's sheet.
        for (int p = 0; p < playerCount; p++) {
            if (p != currentPlayer) {
                int owner = p + 8 + 1;
                if (suspectMarks[p][guessValues[0]] == owner) {
                    guessValues[3] = 0;
                    guessValues[4] = owner;
                    suspectMarks[currentPlayer][guessValues[0]] = owner;
                    return;
                }
                if (weaponMarks[p][guessValues[1]] == owner) {
                    guessValues[3] = 1;
                    guessValues[4] = owner;
                    weaponMarks[currentPlayer][guessValues[1]] = owner;
                    return;
                }
                if (roomMarks[p][guessValues[2]] == owner) {
                    guessValues[3] = 2;
                    guessValues[4] = owner;
                    roomMarks[currentPlayer][guessValues[2]] = owner;
                    return;
                }
            }
        }
    }

    /**
     * Suspect picker: up and down move the cursor, and the action bar offers 0 pick, 1 notes, 2
     * weapons, 3 locations. Once all three parts are set the guess is checked.
     */
    public static final void updateSuspectPick() {
        menuCount = 4;
        returnStage = 0;
        maxCursor = (8 >> reducedMode) - 1;
        drawAlignedText(Dialogue.getLabel(22), GameCanvas.screenWidth >> 1, 0, 1, 1);
        clampMenuCursor();
        for (int k = 0; k < 8 >> reducedMode; k++) {
            int y = 22 + 13 * k;
            drawSpriteDirect(10, y, 13, 13, 1, 92, 0);
            if (k == guessValues[0]) {
                drawSpriteDirect(13, y + 3, 7, 7, 38, 92, 0);
            }
            if (menuCursor == k) {
                drawAlignedText(suspectNames[k], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(suspectNames[k], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(0, menuCursor + 4, 10, 133);
        // The picker's action labels start at 96; during a slide the keys are ignored.
        drawActionBar(96);
        if (slideState > 0) {
            return;
        }
        if (selectPressed() != 0) {
            if (menuSelection == 0) {
                guessValues[0] = menuCursor;
                if (guessValues[1] >= 0 && guessValues[2] >= 0) {
                    stage = 9;
                    actionTaken = 1;
                    checkGuess();
                }
            }
            if (menuSelection == 1) {
                menuSelection = 0;
                returnStage = 2;
                stage = 5;
                menuCursor = 0;
            }
            if (menuSelection == 2) {
                menuSelection = 0;
                stage = 3;
                menuCursor = 0;
            }
            if (menuSelection == 3) {
                menuSelection = 0;
                stage = 4;
                menuCursor = 0;
            }
        }
    }

    /**
     * Weapon picker, with the same action bar as the suspect picker starting at label 100.
     */
    public static final void updateWeaponPick() {
        menuCount = 4;
        returnStage = 0;
        maxCursor = (6 >> reducedMode) - 1;
        drawAlignedText(Dialogue.getLabel(23), GameCanvas.screenWidth >> 1, 0, 1, 1);
        clampMenuCursor();
        for (int k = 0; k < 6 >> reducedMode; k++) {
            int y = 22 + 13 * k;
            drawSpriteDirect(10, y, 13, 13, 1, 92, 0);
            if (k == guessValues[1]) {
                drawSpriteDirect(13, y + 3, 7, 7, 38, 92, 0);
            }
            if (menuCursor == k) {
                drawAlignedText(weaponNames[k], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(weaponNames[k], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(1, menuCursor, 10, 133);
        drawActionBar(100);
        if (slideState > 0) {
            return;
        }
        if (selectPressed() != 0) {
            if (menuSelection == 0) {
                guessValues[1] = menuCursor;
                if (guessValues[0] >= 0 && guessValues[2] >= 0) {
                    stage = 9;
                    actionTaken = 1;
                    checkGuess();
                }
            }
            if (menuSelection == 1) {
                menuSelection = 0;
                returnStage = 3;
                stage = 5;
                menuCursor = 0;
            }
            if (menuSelection == 2) {
                menuSelection = 0;
                stage = 2;
                menuCursor = 0;
            }
            if (menuSelection == 3) {
                menuSelection = 0;
                stage = 4;
                menuCursor = 0;
            }
        }
    }

    /**
     * Location picker with actions from label 104. A suggestion keeps the cursor on the current
     * room; only an accusation can choose.
     */
    public static final void updateRoomPick() {
        menuCount = 4;
        returnStage = 0;
        maxCursor = (9 >> reducedMode) - 1;
        drawAlignedText(Dialogue.getLabel(24), GameCanvas.screenWidth >> 1, 0, 1, 1);
        if (accusationState > 0) {
            clampMenuCursor();
        } else {
            menuCursor = currentRoom - 1;
        }
        for (int k = 0; k < 9 >> reducedMode; k++) {
            int y = 12 + 13 * k;
            drawSpriteDirect(10, y, 13, 13, 1, 92, 0);
            if (k == guessValues[2]) {
                drawSpriteDirect(13, y + 3, 7, 7, 38, 92, 0);
            }
            if (menuCursor == k) {
                drawAlignedText(cardNames[k + 1], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(cardNames[k + 1], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(2, menuCursor, 10, 133);
        drawActionBar(104);
        if (slideState > 0) {
            return;
        }
        if (selectPressed() != 0) {
            if (menuSelection == 0) {
                guessValues[2] = menuCursor;
                if (guessValues[0] >= 0 && guessValues[1] >= 0) {
                    stage = 9;
                    actionTaken = 1;
                    checkGuess();
                }
            }
            if (menuSelection == 1) {
                menuSelection = 0;
                returnStage = 4;
                stage = 5;
                menuCursor = 0;
            }
            if (menuSelection == 2) {
                menuSelection = 0;
                stage = 3;
                menuCursor = 0;
            }
            if (menuSelection == 3) {
                menuSelection = 0;
                stage = 2;
                menuCursor = 0;
            }
        }
    }

    public static final void drawLeftArrow() {
        drawSpriteDirect(30, Layout.arrowY, 10, 18, 110, 140, 0);
    }

    public static final void drawRightArrow() {
        drawSpriteDirect(130, Layout.arrowY, 10, 18, 100, 140, 0);
    }

    /**
     * Left and right switch between the three note pages.
     */
    public static final void setStageByKey(int leftStage, int rightStage) {
        if (GameCanvas.keyPressedEdge[21] != 0) {
            menuSelection = 0;
            stage = leftStage;
            menuCursor = 0;
        }
        if (GameCanvas.keyPressedEdge[22] != 0) {
            menuSelection = 0;
            stage = rightStage;
            menuCursor = 0;
        }
    }

    /**
     * Suspect notes: a tick where the figure's own card has been seen, the mark for each suspect,
     * and the full text of the highlighted mark at the bottom. Left goes to locations, right to
     * weapons.
     */
    public static final void updateSuspectNotes() {
        maxCursor = (8 >> reducedMode) - 1;
        clampMenuCursor();
        for (int k = 0; k < 8 >> reducedMode; k++) {
            int y = 22 + 13 * k;
            drawSpriteDirect(26, y, 22, 13, 15, 92, 0);
            drawSpriteDirect(10, y, 13, 13, 1, 92, 0);
            if (playerState[currentPlayer][4 + k] > 0) {
                drawSpriteDirect(8, y + 3, 17, 10, 47, 92, 0);
            }
            int mark;
            // Marks above 8 are player hands: mark 11 is character 2, shown by the name of that
            // character's seat; marks 1-8 name the figure that showed the card.
            if ((mark = suspectMarks[currentPlayer][k]) > 8) {
                drawAlignedText(markNames[8 + playerIcon[mark % 9]], 28, y, 0, 2);
            } else if (mark > 0) {
                drawAlignedText(markNames[mark - 1], 28, y, 0, 1);
            }
            if (menuCursor == k) {
                drawAlignedText(suspectNames[k], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(suspectNames[k], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(0, menuCursor + 4, 10, 133);
        drawLabelCentered(22);
        drawLeftArrow();
        drawRightArrow();
        int mark;
        // The player's own card gets label 95 instead of a mark name.
        if ((mark = suspectMarks[currentPlayer][menuCursor]) == 8 + currentPlayer + 1) {
            drawAlignedText(Dialogue.getLabel(95), 60, Layout.barY - 12, 0, 1);
        } else if (mark > 0) {
            drawAlignedText(markLabels[mark - 1], 60, Layout.barY - 24, 0, 1);
        }
        // Holding the key at index 14 for 40 frames opens the stage 13 overview.
        if (GameCanvas.keyStateLast[14] != 0) {
            holdCounter++;
        } else {
            holdCounter = 0;
        }
        if (holdCounter >= 40) {
            holdCounter = 0;
            stage = 13;
            menuSelection = 0;
            menuCursor = 0;
        }
        setStageByKey(7, 6);
    }

    /**
     * Weapon notes; left goes to suspects, right to locations.
     */
    public static final void updateWeaponNotes() {
        maxCursor = (6 >> reducedMode) - 1;
        clampMenuCursor();
        for (int k = 0; k < 6 >> reducedMode; k++) {
            int y = 22 + 13 * k;
            drawSpriteDirect(26, y, 22, 13, 15, 92, 0);
            int mark;
            if ((mark = weaponMarks[currentPlayer][k]) > 8) {
                drawAlignedText(markNames[8 + playerIcon[mark % 9]], 28, y, 0, 2);
            } else if (mark > 0) {
                drawAlignedText(markNames[mark - 1], 28, y, 0, 1);
            }
            if (menuCursor == k) {
                drawAlignedText(weaponNames[k], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(weaponNames[k], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(1, menuCursor, 10, 133);
        drawLabelCentered(23);
        drawLeftArrow();
        drawRightArrow();
        int mark;
        if ((mark = weaponMarks[currentPlayer][menuCursor]) == 8 + currentPlayer + 1) {
            drawAlignedText(Dialogue.getLabel(95), 60, Layout.barY - 12, 0, 1);
        } else if (mark > 0) {
            drawAlignedText(markLabels[mark - 1], 60, Layout.barY - 24, 0, 1);
        }
        setStageByKey(5, 7);
    }

    /**
     * Location notes; left goes to weapons, right to suspects.
     */
    public static final void updateRoomNotes() {
        maxCursor = (9 >> reducedMode) - 1;
        clampMenuCursor();
        for (int k = 0; k < 9 >> reducedMode; k++) {
            int y = 12 + 13 * k;
            drawSpriteDirect(26, y, 22, 13, 15, 92, 0);
            int mark;
            if ((mark = roomMarks[currentPlayer][k]) > 8) {
                drawAlignedText(markNames[8 + playerIcon[mark % 9]], 28, y, 0, 2);
            } else if (mark > 0) {
                drawAlignedText(markNames[mark - 1], 28, y, 0, 1);
            }
            if (menuCursor == k) {
                drawAlignedText(cardNames[k + 1], 50, y + 1, 0, 2);
            } else {
                drawAlignedText(cardNames[k + 1], 50, y + 1, 0, 1);
            }
        }
        drawSheetCell(2, menuCursor, 10, 133);
        drawLabelCentered(24);
        drawLeftArrow();
        drawRightArrow();
        int mark;
        if ((mark = roomMarks[currentPlayer][menuCursor]) == 8 + currentPlayer + 1) {
            drawAlignedText(Dialogue.getLabel(95), 60, Layout.barY - 12, 0, 1);
        } else if (mark > 0) {
            drawAlignedText(markLabels[mark - 1], 60, Layout.barY - 24, 0, 1);
        }
        setStageByKey(6, 5);
    }

    /**
     * Asks whether to see the figure's card: left or right toggles, select on 0 starts the card
     * slide, 1 returns to the action bar.
     */
    public static final void updateConfirmPrompt() {
        menuCount = 2;
        drawSuspectPortrait(9, 0);
        drawTextBox(Dialogue.getLabel(94));
        drawLabelCentered(7 + menuSelection);
        drawLeftArrow();
        drawRightArrow();
        if (GameCanvas.keyPressedEdge[21] != 0 || GameCanvas.keyPressedEdge[22] != 0) {
            menuSelection = 1 - menuSelection;
        }
        if (selectPressed() != 0) {
            if (menuSelection == 0) {
                // The next revealable figure is looked up so the bar can offer action 5 again
                // after this one.
                findNextTarget();
                if (pendingSuspect >= 0) {
                    menuSelection = 5;
                }
                stage = 12;
                pendingY = GameCanvas.screenHeight;
            }
            if (menuSelection == 1) {
                stage = 0;
                menuSelection = 0;
            }
        }
    }

    /**
     * Shows the outcome of a guess or accusation and handles the end of the game. accusationState
     * 5 shows the solution and returns to the menu.
     */
    public static final void updateGuessResult() {
        menuCount = 1;
        returnStage = 0;
        if (accusationState == 5) {
            drawBoard();
            drawGridDefault();
            drawSuspectPortrait(8, 0);
            drawBoardTop();
            drawLabelCentered(9);
            drawAlignedText(Dialogue.getLabel(191), 10, 86, 1, 2);
            drawAlignedText(suspectNames[dealtCards[0]], 10, 98, 1, 1);
            drawAlignedText(weaponNames[dealtCards[1]], 10, 110, 1, 1);
            drawAlignedText(cardNames[dealtCards[2] + 1], 10, 122, 1, 1);
            if (selectPressed() != 0) {
                menuSelection = 0;
                menuState = 0;
                gameState = 1;
                accusationState = 0;
            }
            return;
        }
        if (playerState[currentPlayer][3] == 0 || accusationState == 4) {
            if (playerState[currentPlayer][3] == 1) {
                drawBoardTop();
            }
            drawLabelCentered(9);
        }
        if (accusationState == 4) {
            drawTextBox(Dialogue.getLabel(25 + currentPlayer));
        } else {
            if (accusationState == 3 || accusationState == 2) {
                // Accusation reveal by timer: above 90 label 161, 81-90 label 162, 31-80 label 162
                // with labels 180-187 changing every 7 ticks (65 gives 185), 11-30 the verdict,
                // then the character's line down to -20.
                if (timerTicks <= 10) {
                    if (accusationState == 3) {
                        drawTextBox(Dialogue.getLabel(25 + currentPlayer));
                    } else {
                        drawTextBox(Dialogue.getLabel(29 + currentPlayer));
                    }
                    if (timerTicks > -20) {
                        timerTicks--;
                    }
                } else {
                    if (timerTicks > 90) {
                        drawTextBox(Dialogue.getLabel(161));
                    } else if (timerTicks > 80) {
                        drawTextBox(Dialogue.getLabel(162));
                    } else if (timerTicks > 30) {
                        int beat = (timerTicks - 30) / 7;
                        drawThreeLines(Dialogue.getLabel(162), Dialogue.getLabel(180 + (beat & 7)), null);
                    } else if (accusationState == 3) {
                        drawTextBox(Dialogue.getLabel(168));
                    } else {
                        drawTextBox(Dialogue.getLabel(169));
                    }
                    timerTicks--;
                }
            }
            // For a human's suggestion: no refutation (label 170), or who showed which card.
            // guessValues[4] minus 9 is that character.
            if (accusationState == 0 && playerState[currentPlayer][3] == 0) {
                if (guessValues[3] == -1) {
                    drawTextBox(Dialogue.getLabel(170));
                } else if (guessValues[3] == 0) {
                    drawThreeLines(
                            Dialogue.getLabel(140),
                            Dialogue.getLabel(141 + playerIcon[guessValues[4] - 8 - 1]),
                            suspectNames[guessValues[0]]);
                } else if (guessValues[3] == 1) {
                    drawThreeLines(
                            Dialogue.getLabel(140),
                            Dialogue.getLabel(141 + playerIcon[guessValues[4] - 8 - 1]),
                            weaponNames[guessValues[1]]);
                } else {
                    drawThreeLines(
                            Dialogue.getLabel(140),
                            Dialogue.getLabel(141 + playerIcon[guessValues[4] - 8 - 1]),
                            cardNames[guessValues[2] + 1]);
                }
            }
        }
        if (accusationState > 0) {
            drawPlayerPortrait(1);
        }
        // When the game is over, the timer is held at -10, dropping to -11 on select, so a
        // computer's turn waits for a key.
        if (accusationState == 4) {
            timerTicks = -10;
            if (selectPressed() != 0) {
                timerTicks = -11;
            }
        }
        // A human leaves with select once the timer is under 30; a computer leaves at once after a
        // suggestion, or after the reveal has run out.
        if (playerState[currentPlayer][3] == 0 && selectPressed() != 0 && timerTicks < 30
                || playerState[currentPlayer][3] == 1 && (accusationState == 0 || timerTicks < -10)) {
            if (accusationState != 3 && accusationState != 4) {
                // A wrong accusation puts the character out and passes the turn; if that ended the
                // game the queue is cleared.
                if (accusationState == 2) {
                    playerOut[currentPlayer] = 1;
                    endTurn();
                    if (accusationState != 4) {
                        screen.stopMusic();
                        setAudioMode(1);
                    } else {
                        queueSize = 0;
                    }
                } else {
                    stage = returnStage;
                }
            } else {
                // A finished full game deletes the store and writes only the audio setting. The
                // delete comes first so the loadGame inside saveGame finds no record to read back.
                if (reducedMode == 0) {
                    hasSavedGame = 0;
                    deleteSave();
                    saveGame(2);
                    hasSavedGame = 0;
                }
                // A human who accused correctly goes straight to the menu; otherwise the solution
                // is shown.
                if (accusationState != 4 && playerState[currentPlayer][3] != 1) {
                    menuSelection = 0;
                    menuState = 0;
                    gameState = 1;
                } else {
                    accusationState = 5;
                    queueSize = 0;
                    guessValues[3] = -2;
                }
            }
            if (guessValues[3] == -1) {
                accusationState = 0;
            }
            guessValues[3] = -1;
        }
    }

    /**
     * Stage 10: the figure's card is shown with its name; select marks it seen and looks for the
     * next figure.
     */
    public static final void updateRevealCard() {
        menuCount = 1;
        drawSuspectPortrait(pendingSuspect, 0);
        drawLabelCentered(9);
        if (cardKind == 2) {
            drawTextBox(cardNames[cardIndex + 1]);
        } else if (cardKind == 1) {
            drawTextBox(weaponNames[cardIndex]);
        } else {
            drawTextBox(suspectNames[cardIndex - 4]);
        }
        drawSheetCell(cardKind, cardIndex, 69, slideY);
        screen.drawSpriteAt(sleeveImage, 68, pendingY);
        if (selectPressed() != 0) {
            stage = 0;
            markRevealedCard(currentPlayer);
            findNextTarget();
            if (pendingSuspect >= 0) {
                menuSelection = 5;
            }
        }
    }

    /**
     * Marks the current figure's card as seen and records which figure showed it: figure 2 showing
     * weapon 4 sets the weapon mark to 3.
     */
    public static final void markRevealedCard(int player) {
        playerState[player][4 + pendingSuspect] = 1;
        if (cardKind == 2) {
            roomMarks[player][cardIndex] = pendingSuspect + 1;
            return;
        }
        if (cardKind == 1) {
            weaponMarks[player][cardIndex] = pendingSuspect + 1;
            return;
        }
        suspectMarks[player][cardIndex - 4] = pendingSuspect + 1;
    }

    /**
     * Stage 11: shows queued messages one at a time. Select counts a showing, removing the entry
     * when its timer reaches 0; when none are left play continues in the same frame.
     */
    public static final void updateMessages() {
        // Entries not flagged for showing are skipped.
        while (queueFlags[queueHead] == 0) {
            queueHead++;
            if (queueHead >= queueSize) {
                break;
            }
        }
        if (selectPressed() != 0 && queueHead < queueSize) {
            queueTimers[queueHead]--;
            if (queueTimers[queueHead] <= 0) {
                removeQueued(queueHead);
            } else {
                queueHead++;
            }
        }
        // The select keys are cleared so the press that closed the last message does not also pick
        // an action in the frame drawn next.
        if (queueHead >= queueSize) {
            GameCanvas.keyPressedEdge[16] = 0;
            GameCanvas.keyPressedEdge[18] = 0;
            GameCanvas.keyPressedEdge[8] = 0;
            stage = 0;
            updateGame(0);
        } else {
            drawLabelCentered(9);
            int target = queueTargets[queueHead];
            int portrait = 9;
            // Figure 8's arrival has its own text; figure news shows the figure's name; other news
            // is text only, with a portrait from labels 145-160 or the pending figure.
            if (queuedTypes[queueHead] == 171) {
                drawThreeLines(suspectNames[8], Dialogue.getLabel(171), null);
            } else if (target >= 0 && target <= 8) {
                drawThreeLines(suspectNames[target], Dialogue.getLabel(queuedTypes[queueHead]), null);
            } else {
                drawThreeLines(Dialogue.getLabel(queuedTypes[queueHead]), "", null);
                if (queuedTypes[queueHead] >= 145 && queuedTypes[queueHead] <= 160) {
                    portrait = (queuedTypes[queueHead] - 145) % 8;
                } else if (queuedTypes[queueHead] != 174 && pendingSuspect >= 0) {
                    portrait = pendingSuspect % 8;
                }
            }
            drawSuspectPortrait(portrait, 0);
        }
        // Stage goes back to 0 each frame; updateGame sets it to 11 again while unread messages
        // remain.
        stage = 0;
    }

    /**
     * Stage 12: the sleeve rises 6 pixels per frame carrying the card until y 130 (from 208 that
     * takes 13 frames), then the card rises alone to 80 and stage 10 shows it.
     */
    public static final void updateCardSlide() {
        if (pendingY > 130) {
            pendingY -= 6;
            slideY = pendingY;
        } else if (slideY > 80) {
            slideY -= 6;
        } else {
            stage = 10;
        }
        drawSuspectPortrait(pendingSuspect, 0);
        drawSheetCell(cardKind, cardIndex, 69, slideY);
        screen.drawSpriteAt(sleeveImage, 68, pendingY);
    }

    /**
     * Stage 14: the instruction pages; when they end, setup begins with default counts.
     */
    public static final void updateIntroHelp() {
        menuState = 6;
        returnStage = 0;
        updateInstructions();
        if (menuState != 6) {
            computerCount = 2;
            humanCount = 2;
            menuCursor = 0;
            stage = 15;
        }
    }

    /**
     * Stage 15: first the number of humans (1-4), then computers (0-3), with the total kept
     * between 2 and 4. Up adds, down removes; back steps back or leaves to the menu.
     */
    public static final void updatePlayerSetup() {
        drawGridDefault();
        drawLabelCentered(9);
        if (menuCursor == 0) {
            drawAlignedText(Dialogue.getLabel(108 + humanCount - 1), 20, Layout.playerCountY, 0, 1);
        } else {
            drawAlignedText(Dialogue.getLabel(112 + computerCount), 20, Layout.aiCountY, 0, 1);
            drawPrompt(1);
        }
        drawTextBox(Dialogue.getLabel(116));
        if (menuCursor == 0) {
            if (GameCanvas.keyPressedEdge[19] != 0) {
                humanCount++;
            }
            if (GameCanvas.keyPressedEdge[20] != 0) {
                humanCount--;
            }
            if (humanCount > 4) {
                humanCount = 4;
            }
            if (humanCount < 1) {
                humanCount = 1;
            }
        } else {
            if (GameCanvas.keyPressedEdge[19] != 0) {
                computerCount++;
            }
            if (GameCanvas.keyPressedEdge[20] != 0) {
                computerCount--;
            }
            if (computerCount >= 4) {
                computerCount = 3;
            }
            if (computerCount < 0) {
                computerCount = 0;
            }
            // One human forces at least one computer; three humans allow at most one.
            if (humanCount + computerCount > 4) {
                computerCount = 4 - humanCount;
            }
            if (computerCount + humanCount < 2) {
                computerCount = 2 - humanCount;
            }
        }
        if (GameCanvas.keyPressedEdge[17] != 0) {
            if (menuCursor == 1) {
                menuCursor = 0;
                humanCount = 2;
            } else {
                menuState = 0;
                menuState = 0;
                gameState = 1;
                setAudioMode(2);
                screen.playMusic();
            }
        }
        if (selectPressed() != 0) {
            if (menuCursor == 0) {
                menuCursor = 1;
                // Computer count starts at the lowest allowed; with 4 humans there is no room for
                // computers, so that step is skipped.
                computerCount = 0;
                if (humanCount < 2) {
                    computerCount = 1;
                }
                if (humanCount < 4) {
                    return;
                }
            }
            // Starting character pick: every character begins out and computer-controlled with
            // empty notes, and room counts are cleared.
            stage = 16;
            menuCursor = 0;
            currentPlayer = 0;
            playerCount = computerCount + humanCount;
            for (int p = 0; p < 4; p++) {
                playerOrder[p] = -1;
                playerIcon[p] = -1;
                playerOut[p] = 1;
                playerTurnFlag[p] = 0;
                playerState[p][2] = 0;
                playerState[p][3] = 1;
                for (int k = 0; k < 8; k++) {
                    playerState[p][4 + k] = 0;
                }
                for (int k = 0; k < 8; k++) {
                    suspectMarks[p][k] = 0;
                }
                for (int k = 0; k < 6; k++) {
                    weaponMarks[p][k] = 0;
                }
                for (int k = 0; k < 9; k++) {
                    roomMarks[p][k] = 0;
                }
            }
            for (int room = 1; room <= 9; room++) {
                cardCount[room] = 0;
            }
        }
    }

    /**
     * Stage 16: each human picks a character; the rest are given to computers. A final select
     * deals the remaining cards and starts play.
     */
    public static final void updateCharacterPick() {
        // Once the humans have picked, each computer seat takes the next free character in order.
        if (currentPlayer >= humanCount) {
            for (int p = currentPlayer; p < playerCount; p++) {
                int icon = 0;
                while (icon < 4) {
                    if (playerIcon[icon] != -1) {
                        icon++;
                        continue;
                    }
                    playerOrder[p] = icon;
                    playerIcon[icon] = p;
                    playerState[icon][3] = 1;
                    playerOut[icon] = 0;
                    break;
                }
            }
            currentPlayer = playerCount;
        }
        if (currentPlayer >= playerCount) {
            drawLabelCentered(9);
            drawTextBox(Dialogue.getLabel(121));
        } else {
            drawLabelCentered(96);
            drawTextBox(Dialogue.getLabel(117 + currentPlayer));
        }
        drawPrompt(1);
        int rowY = 121;
        drawGrid(121, 3);
        for (int c = 0; c < 4; c++) {
            int x;
            // Four character cards spread across the screen; the one under the cursor is raised
            // with arrows beside it.
            drawSpriteDirect(x = (GameCanvas.screenWidth >> 2) * (c + 1) - 40, 60, 40, 60, 133, 0, 0);
            if (c == menuCursor && currentPlayer < playerCount) {
                drawSheetCell(0, c, x, 55);
                drawSpriteDirect(x - 7, 76, 10, 18, 100, 140, 1);
                drawSpriteDirect(x + 36, 76, 10, 18, 100, 140, 0);
            } else {
                drawSheetCell(0, c, x, 60);
            }
            if (playerIcon[c] >= 0) {
                drawSpriteDirect(x, 60, 40, 60, 133, 60, 0);
                drawSpriteDirect(
                        x, 108, 15, 12, 102 + 14 * (playerIcon[c] & 1), 92 + 11 * (playerIcon[c] >> 1), 0);
            }
            if (c < playerCount) {
                drawAlignedText(Dialogue.getLabel(80 + c), 9, rowY, 0, 1);
            }
            if (c < currentPlayer) {
                drawAlignedText(
                        playerNames[playerOrder[c]], 9 + Dialogue.getLabel(80 + c).length() * 6 - 2, rowY, 0, 1);
            }
            if (c == currentPlayer && c < playerCount) {
                drawAlignedText(
                        playerNames[menuCursor],
                        9 + Dialogue.getLabel(80 + currentPlayer).length() * 6 - 2,
                        rowY,
                        0,
                        2);
            }
            rowY += 12;
        }
        if (GameCanvas.keyPressedEdge[17] != 0) {
            stage = 15;
            computerCount = 2;
            humanCount = 2;
            menuCursor = 0;
            stage = 15;
        }
        if (selectPressed() != 0) {
            if (currentPlayer >= playerCount) {
                // Deal the remaining cards round the players.
                int p = 0;
                // Cards after the solution and the figures' cards go round the seats in order: a
                // full game deals 12 cards, 4 each to 3 players. Unused -1 entries still move on
                // to the next seat.
                for (int k = 3 + (8 >> reducedMode); k < dealtCards.length; k++) {
                    int card;
                    if ((card = dealtCards[k]) >= 14) {
                        // A held card is marked on its holder's sheet with 9 plus the holder's
                        // character.
                        roomMarks[playerOrder[p]][card - 8 - 6] = 8 + playerOrder[p] + 1;
                    } else if (card >= 8) {
                        weaponMarks[playerOrder[p]][card - 8] = 8 + playerOrder[p] + 1;
                    } else if (card >= 0) {
                        suspectMarks[playerOrder[p]][card] = 8 + playerOrder[p] + 1;
                    }
                    p++;
                    if (p >= playerCount) {
                        p = 0;
                    }
                }
                for (int k = 0; k < 4; k++) {
                    playerLastFlag[k] = 0;
                }
                stage = 0;
                // Play starts with the first seat's character; a computer there skips the start
                // screens.
                currentPlayer = playerOrder[0];
                menuSelection = 0;
                if (humanCount == 1) {
                    turnMessageFlag = 0;
                } else {
                    turnMessageFlag = 1;
                }
                roomMessageFlag = 1;
                if (playerState[currentPlayer][3] == 1) {
                    waitTicks = 0;
                    turnMessageFlag = 0;
                    roomMessageFlag = 0;
                }
                // From here on loops run over all four characters, using playerOut to skip those
                // not in play.
                playerCount = 4;
                enterRoom(0);
            } else {
                playerIcon[menuCursor] = currentPlayer;
                playerOrder[currentPlayer] = menuCursor;
                playerState[menuCursor][3] = 0;
                playerOut[menuCursor] = 0;
                // The cursor moves on to the next character nobody has taken.
                currentPlayer++;
                if (currentPlayer < playerCount) {
                    do {
                        menuCursor++;
                        if (menuCursor >= 4) {
                            menuCursor = 0;
                        }
                    } while (playerIcon[menuCursor] != -1);
                }
            }
        }
        // Left and right skip characters already taken.
        if (currentPlayer < playerCount) {
            if (GameCanvas.keyPressedEdge[21] != 0) {
                do {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 3;
                    }
                } while (playerIcon[menuCursor] != -1);
            }
            if (GameCanvas.keyPressedEdge[22] != 0) {
                do {
                    menuCursor++;
                    if (menuCursor >= 4) {
                        menuCursor = 0;
                    }
                } while (playerIcon[menuCursor] != -1);
            }
        }
    }

    /**
     * Deletes the whole record store; a missing store is ignored.
     */
    public static final void deleteSave() {
        try {
            RecordStore.deleteRecordStore("CluedoSFX");
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Writes the audio mode and, for a full game (mode 0) or while a stored game exists, the whole
     * game state to record 1. Modes above 0 first read the stored game back so it is written out
     * again unchanged apart from audio.
     */
    public static final void saveGame(int mode) {
        if (mode > 0) {
            // Mode 2 after a full game becomes mode 3, which keeps only the audio setting.
            if (mode == 2 && reducedMode == 0) {
                mode = 3;
            }
            int savedAudio = audioMode;
            loadGame();
            audioMode = savedAudio;
            if (mode == 3) {
                hasSavedGame = 0;
            }
        }
        deleteSave();
        try {
            byte[] bs;
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream stream1;
                (stream1 = new DataOutputStream(stream)).writeInt(audioMode);
                // The field order here must match loadGame exactly; per-player data is written
                // only for the first playerCount characters.
                if (mode == 0 || hasSavedGame == 1) {
                    stream1.writeInt(reducedMode);
                    stream1.writeInt(currentRoom);
                    stream1.writeInt(solutionRoom);
                    stream1.writeInt(currentPlayer);
                    stream1.writeInt(playerCount);
                    stream1.writeInt(humanCount);
                    stream1.writeInt(computerCount);
                    stream1.writeInt(turnCount);
                    for (int k = 0; k < dealtCards.length; k++) {
                        stream1.writeInt(dealtCards[k]);
                    }
                    stream1.writeInt(queueHead);
                    stream1.writeInt(queueSize);
                    for (int k = 0; k < queueSize; k++) {
                        stream1.writeInt(queueTimers[k]);
                        stream1.writeInt(queueTargets[k]);
                        stream1.writeInt(queueFlags[k]);
                        stream1.writeInt(queuedTypes[k]);
                    }
                    for (int k = 0; k < cardState.length; k++) {
                        for (int j = 0; j < cardState[k].length; j++) {
                            stream1.writeInt(cardState[k][j]);
                        }
                        for (int j = 0; j < cardPos[k].length; j++) {
                            stream1.writeInt(cardPos[k][j]);
                        }
                    }
                    for (int k = 0; k < playerCount; k++) {
                        stream1.writeInt(playerTurnFlag[k]);
                        stream1.writeInt(playerOut[k]);
                        stream1.writeInt(playerLastFlag[k]);
                        stream1.writeInt(playerIcon[k]);
                        for (int j = 0; j < playerState[k].length; j++) {
                            stream1.writeInt(playerState[k][j]);
                        }
                        for (int j = 0; j < playerPos[k].length; j++) {
                            stream1.writeInt(playerPos[k][j]);
                        }
                        for (int j = 0; j < roomMarks[k].length; j++) {
                            stream1.writeInt(roomMarks[k][j]);
                        }
                        for (int j = 0; j < weaponMarks[k].length; j++) {
                            stream1.writeInt(weaponMarks[k][j]);
                        }
                        for (int j = 0; j < suspectMarks[k].length; j++) {
                            stream1.writeInt(suspectMarks[k][j]);
                        }
                    }
                    for (int k = 0; k < slotCards.length; k++) {
                        stream1.writeInt(slotCards[k]);
                    }
                    for (int k = 0; k < cardCount.length; k++) {
                        stream1.writeInt(cardCount[k]);
                    }
                    for (int k = 0; k < guessValues.length; k++) {
                        stream1.writeInt(guessValues[k]);
                    }
                    for (int k = 0; k < pathBuffer.length; k++) {
                        stream1.writeInt(pathBuffer[k]);
                    }
                    stream1.writeInt(targetX);
                    stream1.writeInt(targetY);
                    stream1.writeInt(roomMessageFlag);
                    stream1.writeInt(turnMessageFlag);
                    stream1.writeInt(moveLock);
                    stream1.writeInt(pendingSuspect);
                    stream1.writeInt(pausedFlag);
                    stream1.writeInt(actionTaken);
                    stream1.writeInt(moveStep);
                    stream1.writeInt(menuCursor);
                    stream1.writeInt(maxCursor);
                    stream1.writeInt(waitTicks);
                    stream1.writeInt(cardKind);
                    stream1.writeInt(cardIndex);
                    stream1.writeInt(slideY);
                    stream1.writeInt(pendingY);
                    stream1.writeInt(accusationState);
                    stream1.writeInt(stage);
                    stream1.writeInt(returnStage);
                    stream1.writeInt(menuSelection);
                }
                bs = stream.toByteArray();
                stream1.close();
                // Set whenever the bytes were built, even for an audio-only record; callers that
                // wrote only settings put the flag back.
                hasSavedGame = 1;
            } catch (IOException ex) {
                // A write error skips straight to the outer handler before any store is opened.
                throw new RecordStoreException();
            }
            // A store that cannot be opened ends the save, as a failed write does.
            recordStore = RecordStore.openRecordStore("CluedoSFX", true);
            // setRecord fails when record 1 does not exist yet, and the record is then added. A
            // failed add (storage full) still closes the store below.
            try {
                recordStore.setRecord(1, bs, 0, bs.length);
            } catch (RecordStoreException ex) {
                try {
                    recordStore.addRecord(bs, 0, bs.length);
                } catch (RecordStoreException ex2) {
                }
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
                recordStore = null;
            }
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Reads record 1 back in saveGame's order. An audio-only record ends after the first value;
     * the read of the next one fails, so only audioMode changes and hasSavedGame stays 0.
     */
    public static final void loadGame() {
        hasSavedGame = 1;
        try {
            recordStore = RecordStore.openRecordStore("CluedoSFX", true);
            byte[] record;
            if ((record = recordStore.getRecord(1)) != null) {
                try {
                    ByteArrayInputStream stream = new ByteArrayInputStream(record);
                    DataInputStream stream1;
                    audioMode = (stream1 = new DataInputStream(stream)).readInt();
                    // hasSavedGame returns to 1 only after the whole record has been read.
                    hasSavedGame = 0;
                    reducedMode = stream1.readInt();
                    currentRoom = stream1.readInt();
                    solutionRoom = stream1.readInt();
                    currentPlayer = stream1.readInt();
                    playerCount = stream1.readInt();
                    humanCount = stream1.readInt();
                    computerCount = stream1.readInt();
                    turnCount = stream1.readInt();
                    for (int k = 0; k < dealtCards.length; k++) {
                        dealtCards[k] = stream1.readInt();
                    }
                    queueHead = stream1.readInt();
                    queueSize = stream1.readInt();
                    for (int k = 0; k < queueSize; k++) {
                        queueTimers[k] = stream1.readInt();
                        queueTargets[k] = stream1.readInt();
                        queueFlags[k] = stream1.readInt();
                        queuedTypes[k] = stream1.readInt();
                    }
                    for (int k = 0; k < cardState.length; k++) {
                        for (int j = 0; j < cardState[k].length; j++) {
                            cardState[k][j] = stream1.readInt();
                        }
                        for (int j = 0; j < cardPos[k].length; j++) {
                            cardPos[k][j] = stream1.readInt();
                        }
                    }
                    for (int k = 0; k < playerCount; k++) {
                        playerTurnFlag[k] = stream1.readInt();
                        playerOut[k] = stream1.readInt();
                        playerLastFlag[k] = stream1.readInt();
                        playerIcon[k] = stream1.readInt();
                        // Seat order is rebuilt from each character's seat, since playerOrder
                        // itself is not stored.
                        if (playerIcon[k] >= 0) {
                            playerOrder[playerIcon[k]] = k;
                        }
                        for (int j = 0; j < playerState[k].length; j++) {
                            playerState[k][j] = stream1.readInt();
                        }
                        for (int j = 0; j < playerPos[k].length; j++) {
                            playerPos[k][j] = stream1.readInt();
                        }
                        for (int j = 0; j < roomMarks[k].length; j++) {
                            roomMarks[k][j] = stream1.readInt();
                        }
                        for (int j = 0; j < weaponMarks[k].length; j++) {
                            weaponMarks[k][j] = stream1.readInt();
                        }
                        for (int j = 0; j < suspectMarks[k].length; j++) {
                            suspectMarks[k][j] = stream1.readInt();
                        }
                    }
                    for (int k = 0; k < slotCards.length; k++) {
                        slotCards[k] = stream1.readInt();
                    }
                    for (int k = 0; k < cardCount.length; k++) {
                        cardCount[k] = stream1.readInt();
                    }
                    for (int k = 0; k < guessValues.length; k++) {
                        guessValues[k] = stream1.readInt();
                    }
                    for (int k = 0; k < pathBuffer.length; k++) {
                        pathBuffer[k] = stream1.readInt();
                    }
                    targetX = stream1.readInt();
                    targetY = stream1.readInt();
                    roomMessageFlag = stream1.readInt();
                    turnMessageFlag = stream1.readInt();
                    moveLock = stream1.readInt();
                    pendingSuspect = stream1.readInt();
                    pausedFlag = stream1.readInt();
                    actionTaken = stream1.readInt();
                    moveStep = stream1.readInt();
                    menuCursor = stream1.readInt();
                    maxCursor = stream1.readInt();
                    waitTicks = stream1.readInt();
                    cardKind = stream1.readInt();
                    cardIndex = stream1.readInt();
                    slideY = stream1.readInt();
                    pendingY = stream1.readInt();
                    accusationState = stream1.readInt();
                    stage = stream1.readInt();
                    returnStage = stream1.readInt();
                    menuSelection = stream1.readInt();
                    hasSavedGame = 1;
                    stream1.close();
                } catch (IOException ex) {
                }
            }
        } catch (RecordStoreException ex) {
            // A store that cannot be opened or has no record 1 leaves no saved game.
            hasSavedGame = 0;
        }
        // The store is always closed; without one, hasSavedGame is cleared.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            recordStore = null;
            return;
        }
        hasSavedGame = 0;
    }

    /**
     * One linear congruential step with 32-bit wraparound; the result is the seed's upper bits,
     * and signed division can make it negative, so callers pass it through screen.abs or mask it.
     */
    public static final int nextRandom() {
        randomSeed = randomSeed * 1103515245 + 12345;
        return randomSeed / 65536 % 32768;
    }

    /**
     * Maps a character code to a font cell: digits 0-9, lower case 10-35, upper case 36-61, then
     * punctuation and accented letters from 62. 'C' (67) becomes 38; anything unknown gives -1,
     * drawn as a 3-pixel gap.
     */
    public static final int charToGlyph(int ch) {
        int glyph = -1;
        if (ch > 64 && ch <= 90) {
            glyph = ch - 65 + 36;
        } else if (ch > 96 && ch <= 122) {
            glyph = ch - 97 + 10;
        } else if (ch >= 48 && ch < 58) {
            glyph = ch - 48;
        } else {
            if (ch == 45) {
                glyph = 69;
            }
            if (ch == 58) {
                glyph = 64;
            }
            if (ch == 59) {
                glyph = 65;
            }
            if (ch == 64) {
                glyph = 79;
            }
            if (ch == 169) {
                glyph = 80;
            }
            if (ch == 46) {
                glyph = 62;
            }
            if (ch == 44) {
                glyph = 63;
            }
            if (ch == 33) {
                glyph = 67;
            }
            if (ch == 63) {
                glyph = 68;
            }
            if (ch == 39) {
                glyph = 71;
            }
            if (ch == 38) {
                glyph = 74;
            }
            if (ch == 43) {
                glyph = 70;
            }
            if (ch == 47) {
                glyph = 66;
            }
            // Double quotes alternate between cells 72 and 73.
            if (ch == 34) {
                glyph = 72 + quoteFlag;
                quoteFlag = 1 - quoteFlag;
            }
            if (ch == 42) {
                glyph = 77;
            }
            if (ch == 40) {
                glyph = 75;
            }
            if (ch == 41) {
                glyph = 76;
            }
            if (ch == 35) {
                glyph = 78;
            }
            if (ch == 199) {
                glyph = 64;
            }
            if (ch == 201) {
                glyph = 81;
            }
            if (ch == 200) {
                glyph = 82;
            }
            if (ch == 202) {
                glyph = 83;
            }
            if (ch == 192) {
                glyph = 84;
            }
            if (ch == 194) {
                glyph = 85;
            }
            if (ch == 206) {
                glyph = 86;
            }
            if (ch == 212) {
                glyph = 87;
            }
            if (ch == 217) {
                glyph = 88;
            }
            if (ch == 214) {
                glyph = 89;
            }
            if (ch == 220) {
                glyph = 90;
            }
            if (ch == 196) {
                glyph = 91;
            }
            if (ch == 223) {
                glyph = 92;
            }
            if (ch == 193) {
                glyph = 93;
            }
            if (ch == 209) {
                glyph = 94;
            }
            if (ch == 205 || ch == 204) {
                glyph = 95;
            }
            if (ch == 211) {
                glyph = 96;
            }
            if (ch == 218) {
                glyph = 97;
            }
            if (ch == 161) {
                glyph = 98;
            }
            if (ch == 191) {
                glyph = 99;
            }
        }
        return glyph;
    }

    /**
     * Draws a 6x10 font cell, 17 per row: glyph 38 comes from 24,20 of the chosen font.
     */
    public static final void drawGlyph(int font, int x, int y, Sprites sprite, int size, int index) {
        if (sprite == null) {
            screen.drawSpriteClipped(fontSheets[font], x, y, 6, 10, index % 17 * 6, index / 17 * 10, 0);
        }
    }

    // Mode 0 draws the text, mode 1 returns the right edge of the widest line, mode 2 returns the last line's y.
    public static final int measureOrDrawText(String text, int x, int y, int mode, Sprites sprite, int flag) {
        // Walks the text once, moving 6 pixels per glyph and 3 per unknown character; a newline
        // goes back to the start x and down 12. "Ab\nc" from x 10 reaches 22 on the first line and
        // 16 on the second, so mode 1 returns 22.
        int startX = x;
        int maxWidth = 0;
        for (int k = 0; k < text.length(); k++) {
            char ch;
            int glyph;
            if ((glyph = charToGlyph(ch = text.charAt(k))) != -1) {
                if (mode == 0) {
                    drawGlyph(flag, x, y, null, 0, glyph);
                }
                if (flag == 0) {
                    x += 6;
                } else {
                    x += 6;
                }
            } else if (ch == '\n') {
                if (x > maxWidth) {
                    maxWidth = x;
                }
                x = startX;
                y += 12;
            } else {
                x += 3;
            }
        }
        if (mode == 2) {
            return y;
        }
        // The widest line wins; the last line is only checked here, since only newlines update
        // maxWidth.
        if (maxWidth > x) {
            return maxWidth;
        }
        return x;
    }

    // Draws the text right-aligned to x, starting from the last character; returns the last line's y.
    public static final int drawTextRightAligned(String s, int x, int y, int mode) {
        // The text is measured first to find the last line's y; drawing then goes backwards from
        // the last character, so each line ends at x.
        int maxWidth = 0;
        quoteFlag = 0;
        int lastLineY;
        int lineY = lastLineY = measureOrDrawText(s, x, y, 2, null, mode);
        int rightX = x;
        for (int k = s.length() - 1; k >= 0; k--) {
            char ch;
            int glyph;
            if ((glyph = charToGlyph(ch = s.charAt(k))) != -1) {
                if (mode == 0) {
                    x -= 6;
                } else {
                    x -= 6;
                }
                drawGlyph(mode, x, lineY, null, 0, glyph);
            } else if (ch == '\n') {
                x = rightX;
                lineY -= 12;
            } else {
                x -= 3;
            }
        }
        return lastLineY;
    }

    /**
     * Mode 0 draws from x; 1 centres on the screen; 2 ends the text at x using its measured width;
     * 3 right-aligns each line at x. Returns the measured width for modes 1 and 2, else 0.
     */
    public static final int drawAlignedText(String text, int x, int y, int mode, int flag) {
        int width = 0;
        int offset = 0;
        quoteFlag = 0;
        if (mode == 1) {
            // The measurement starts at x, so subtracting x leaves the width.
            offset = measureOrDrawText(text, x, y, 1, null, flag) - x;
            measureOrDrawText(text, (GameCanvas.screenWidth - offset) >> 1, y, 0, null, flag);
        } else if (mode == 2) {
            offset = measureOrDrawText(text, x, y, 1, null, flag) - x;
            measureOrDrawText(text, x - offset, y, 0, null, flag);
        } else if (mode == 3) {
            drawTextRightAligned(text, x, y, flag);
        } else {
            measureOrDrawText(text, x, y, 0, null, flag);
        }
        return offset;
    }

    /**
     * Draws a window-sheet region at map coordinates, moving with the camera.
     */
    public static final void drawSprite(int x, int y, int w, int h, int sx, int sy, int flip) {
        screen.drawSpriteCameraClipped(windowSheet, x, y, w, h, sx, sy, flip);
    }

    /**
     * Draws a window-sheet region at fixed screen coordinates.
     */
    public static final void drawSpriteDirect(int x, int y, int w, int h, int sx, int sy, int flip) {
        screen.drawSpriteClipped(windowSheet, x, y, w, h, sx, sy, flip);
    }
}
