/*
 * Checks CluedoGame's rules one at a time by setting its static fields by hand, calling a rule
 * method and reading the result. The rules covered are which turn actions are disabled, how a room
 * record is parsed, glyph lookup and text measuring, key press edges, camera clamping, saving and
 * loading, reading resources, and drawing tiles. The methods run in name order. The last one,
 * whose name starts with z to sort last, leaves the menu for the player set-up screens and does
 * not come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * The rules jobs 1 to 12 rest on, run against the booted game while it idles in the main menu
 * (which reads none of the state these rules change), each right after a frame ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends GameHarness {
    @Test
    public void actionConditions() throws Exception {
        frames(1);
        // Room 0 disables every action except 4.
        CluedoGame.currentRoom = 0;
        for (int action = 0; action < 7; action++) {
            assertEquals(action == 4 ? 0 : 1, CluedoGame.isActionDisabled(action));
        }
        CluedoGame.currentRoom = 3;
        CluedoGame.inspectorPresent = 0;
        CluedoGame.actionTaken = 0;
        CluedoGame.moveLock = 0;
        CluedoGame.pausedFlag = 0;
        CluedoGame.pendingSuspect = -1;
        // fresh in a room: no inspector, nobody to question, not yet acted
        assertEquals("[1, 0, 0, 0, 0, 1, 1]", actions());
        // Setting inspectorPresent and pendingSuspect together enables actions 0 and 5.
        CluedoGame.inspectorPresent = 1;
        CluedoGame.pendingSuspect = 2;
        assertEquals("[0, 0, 0, 0, 0, 0, 1]", actions());
        // having acted locks the way out and opens the end of the turn
        CluedoGame.actionTaken = 1;
        assertEquals("[1, 1, 1, 1, 0, 0, 0]", actions());
        // isActionDisabled also writes moveLock, which was set to 0 before these calls.
        assertEquals(1, CluedoGame.moveLock);
    }

    /**
     * Returns the disabled flag of each action 0 to 6 as a string, where 1 means disabled.
     */
    static String actions() {
        int[] disabled = new int[7];
        for (int action = 0; action < 7; action++) {
            disabled[action] = CluedoGame.isActionDisabled(action);
        }
        return Arrays.toString(disabled);
    }

    @Test
    public void roomRecordsParseUnsignedBytesSignedPositionsFlipAndKeepHighTypesAsSprites() throws Exception {
        frames(1);
        // The layout is: byte 0 holds the record count and byte 1 the tile sheet plus 1. Six-byte
        // records follow from offset 2: type, x and y as little-endian signed 16-bit values, then
        // a flip flag.
        byte[] room = new byte[1300];
        room[0] = 2; // two records
        room[1] = 3; // tile sheet 2
        // type 200 (above 64: kept as a sprite), x 0xFFF0 = -16, y 0x0110 = 272, flipped
        byte[] sprite = {(byte) 200, (byte) 0xF0, (byte) 0xFF, 0x10, 0x01, 1};
        // type 5: baked into the background, not kept
        byte[] baked = {5, 10, 0, 20, 0, 0};
        System.arraycopy(sprite, 0, room, 2, 6);
        System.arraycopy(baked, 0, room, 8, 6);
        // Slot 6 is replaced so loadRoom reads the hand-built bytes.
        CluedoGame.roomData[6] = room;
        CluedoGame.loadRoom(6);
        assertEquals(2, CluedoGame.activeSheet);
        assertEquals(1, CluedoGame.visibleSprites);
        // A kept sprite's frame is its type less 36, so 200 becomes 164.
        assertEquals(200 - 36, CluedoGame.spriteFrame[0]);
        assertEquals(-16, CluedoGame.spriteX[0]);
        assertEquals(272, CluedoGame.spriteY[0]);
        assertEquals(1, CluedoGame.spriteFlip[0]);
        // Loading a room leaves gameState at 1.
        assertEquals(1, CluedoGame.gameState);
    }

    @Test
    public void glyphsQuotesNewlinesAndUnknownCharacters() throws Exception {
        frames(1);
        assertEquals(36, CluedoGame.charToGlyph('A'));
        assertEquals(10, CluedoGame.charToGlyph('a'));
        assertEquals(9, CluedoGame.charToGlyph('9'));
        assertEquals(-1, CluedoGame.charToGlyph('~'));
        // quoteFlag is cleared so the first straight quote maps to the opening glyph 72. Each
        // quote then flips the flag, giving 72, 73, 72.
        CluedoGame.quoteFlag = 0;
        assertEquals(72, CluedoGame.charToGlyph('"'));
        assertEquals(73, CluedoGame.charToGlyph('"'));
        assertEquals(72, CluedoGame.charToGlyph('"'));
        // glyphs 6 px, unknown characters (the space) 3 px, a newline back to x and 12 px down
        assertEquals(10 + 6 * 2, CluedoGame.measureOrDrawText("AB\nC", 10, 0, 1, null, 1));
        // The result is the end x of the widest line: "AB" ends at 22, while "C de" ends at 10 +
        // 21 = 31.
        assertEquals(10 + 6 + 3 + 6 + 6, CluedoGame.measureOrDrawText("AB\nC de", 10, 0, 1, null, 1));
        // With 2 in the fourth argument, it returns the y of the last line instead: 5 + 2 × 12 =
        // 29.
        assertEquals(5 + 24, CluedoGame.measureOrDrawText("A\nB\nC", 10, 5, 2, null, 1));
    }

    @Test
    public void keyStatesDeriveSlotsAndMarkThePressEdgeOnce() throws Exception {
        String[] keys = {"2", "8", "4", "6", "5"};
        int[] slots = {19, 20, 21, 22, 18};
        for (int k = 0; k < keys.length; k++) {
            frames(1);
            canvas.keyPressed(keys[k].charAt(0));
            frames(1);
            // One frame after the press, both the held state and the edge are set. The next frame
            // keeps the state but clears the edge, and a frame after the release clears the state.
            assertEquals(keys[k], 1, GameCanvas.keyStateLast[slots[k]]);
            assertEquals(keys[k], 1, GameCanvas.keyPressedEdge[slots[k]]);
            frames(1);
            assertEquals(keys[k], 1, GameCanvas.keyStateLast[slots[k]]);
            assertEquals(keys[k], 0, GameCanvas.keyPressedEdge[slots[k]]);
            canvas.keyReleased(keys[k].charAt(0));
            frames(1);
            assertEquals(keys[k], 0, GameCanvas.keyStateLast[slots[k]]);
            if (keys[k].equals("5")) {
                press(SOFT_RIGHT);
            }
        }
        // Six UP presses put the highlight back on the first item.
        press(UP, 6);
    }

    @Test
    public void cameraCentresThenClampsMaxBeforeMin() throws Exception {
        // The camera centres with an 88 px half view, then clamps to at most 352 − 176 = 176 and
        // at least 0.
        canvas.setBounds(0, 0, 352, 192);
        canvas.updateCamera(0, 0, 1);
        assertEquals(0, canvas.camX);
        canvas.updateCamera(300, 100, 1);
        // 300 − 88 = 212 is past the largest camX, so the max clamp gives 176.
        assertEquals(352 - 176, canvas.camX);
        // the room is shorter than the view: the min clamp wins
        assertEquals(0, canvas.camY);
        canvas.updateCamera(120, 100, 1);
        // 120 − 88 = 32 lies inside the range, so it is kept as is.
        assertEquals(120 - 88, canvas.camX);
        canvas.updateCamera(200, 100, 2);
        // With 2 as the last argument, camX moves only 16 px from 32 toward the centred 112.
        assertEquals(120 - 88 + 16, canvas.camX);
    }

    @Test
    public void saveThenLoadBringsTheWholeStateBackAndAShortRecordIsNoSave() throws Exception {
        frames(1);
        for (int k = 0; k < 23; k++) {
            // Each slot gets a distinct value, from 22 down to 0.
            CluedoGame.dealtCards[k] = 22 - k;
        }
        CluedoGame.playerCount = 4;
        CluedoGame.currentRoom = 7;
        CluedoGame.roomMarks[3][8] = 12;
        CluedoGame.queueSize = 2;
        CluedoGame.queuedTypes[1] = 171;
        CluedoGame.cardState[8][0] = 4;
        CluedoGame.stage = 11;
        int[] dealt = CluedoGame.dealtCards.clone();
        CluedoGame.saveGame(0);
        // After the save, every field set above except playerCount is cleared, so only loadGame
        // can bring it back.
        Arrays.fill(CluedoGame.dealtCards, 0);
        CluedoGame.currentRoom = 0;
        CluedoGame.roomMarks[3][8] = 0;
        CluedoGame.queueSize = 0;
        CluedoGame.queuedTypes[1] = 0;
        CluedoGame.cardState[8][0] = 0;
        CluedoGame.stage = 0;
        CluedoGame.loadGame();
        assertEquals(1, CluedoGame.hasSavedGame);
        assertEquals(Arrays.toString(dealt), Arrays.toString(CluedoGame.dealtCards));
        assertEquals(7, CluedoGame.currentRoom);
        assertEquals(12, CluedoGame.roomMarks[3][8]);
        assertEquals(2, CluedoGame.queueSize);
        assertEquals(171, CluedoGame.queuedTypes[1]);
        assertEquals(4, CluedoGame.cardState[8][0]);
        assertEquals(11, CluedoGame.stage);
        // a record that stops after the sound setting
        RecordStore store = RecordStore.openRecordStore("CluedoSFX", true);
        // These six bytes hold the sound setting as a big-endian int (2), then two bytes, which is
        // too short to hold a game.
        store.setRecord(1, new byte[] {0, 0, 0, 2, 0, 0}, 0, 6);
        store.closeRecordStore();
        CluedoGame.loadGame();
        assertEquals(0, CluedoGame.hasSavedGame);
        assertEquals(2, CluedoGame.audioMode);
        CluedoGame.deleteSave();
        CluedoGame.loadGame();
        // After deleteSave, loading no longer reports a save.
        assertNotEquals(1, CluedoGame.hasSavedGame);
        // storage full: the store cannot be opened, and the save ends without a crash
        final RecordStoreManager kept = MIDletBridge.getRecordStoreManager();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        // The proxy fails every openRecordStore with RecordStoreFullException and forwards all
        // other calls. It unwraps InvocationTargetException so the caller sees the real exception.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {RecordStoreManager.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("openRecordStore")) {
                            throw new RecordStoreFullException();
                        }
                        try {
                            return method.invoke(kept, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
        try {
            CluedoGame.saveGame(0);
        } finally {
            // The real manager is restored in finally so the load below and later tests use the
            // real store.
            emulator.setRecordStoreManager(kept);
        }
        // The failed open leaves no store handle behind.
        assertNull(CluedoGame.recordStore);
        // Loading through the restored manager must not throw.
        CluedoGame.loadGame();
    }

    @Test
    public void resourcesAreReadWholeAndRoomTilesDrawIntoTheRoomImage() throws Exception {
        frames(1);
        String font = CluedoGame.hudFontPath + ".png";
        // The returned byte count must equal the font file's length on disk.
        assertEquals(new File("src/main/resources" + font).length(), canvas.readResource(font, new byte[1000]));
        Image red = Image.createImage(4, 4);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 4, 4);
        Sprites tiles = new Sprites();
        tiles.baseImage = Image.createImage(red);
        tiles.frameWidth = 4;
        tiles.frameHeight = 4;
        Sprites room = canvas.createSprite(null, 4, 4);
        // before any fill has bound the drawing context
        Graphics bound = GameCanvas.imageGraphics;
        // Drawing must work with no bound imageGraphics. The old value is put back afterwards.
        GameCanvas.imageGraphics = null;
        try {
            canvas.drawSpriteRegion(tiles, room, 0, 0, 2, 2, 1, 1, 0);
        } finally {
            GameCanvas.imageGraphics = bound;
        }
        int[] pixel = new int[1];
        room.baseImage.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        // The red tile must land at (2, 2) of the room image. The alpha is masked off before
        // comparing.
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    @Test
    public void zSetUpKeepsTwoToFourPlayersAndEachCharacterToOnePlayer() throws Exception {
        press(UP, 6);
        press(SELECT);
        press(SELECT);
        waitForIntroPages();
        press(SOFT_RIGHT);
        press(DOWN, 3);
        assertEquals(1, CluedoGame.humanCount);
        press(SELECT);
        // With one human, DOWN will not take the computer count below 1, and four UP presses stop
        // at 3, keeping the table at two to four players.
        assertEquals(1, CluedoGame.computerCount);
        press(DOWN);
        assertEquals(1, CluedoGame.computerCount);
        press(UP, 4);
        assertEquals(3, CluedoGame.computerCount);
        press(SOFT_RIGHT);
        press(UP, 5);
        // The human count stops at 4.
        assertEquals(4, CluedoGame.humanCount);
        press(DOWN, 2);
        press(SELECT);
        press(UP);
        press(SELECT);
        assertEquals(16, CluedoGame.stage);
        assertEquals(3, CluedoGame.playerCount);
        // the first human takes character 0; left from 1 skips it to 3
        press(SELECT);
        press(LEFT);
        assertEquals(3, CluedoGame.menuCursor);
        press(SELECT);
        frames(1);
        // Slot 2 has no icon (-1) and is marked out in playerOut.
        assertEquals("[0, 2, -1, 1]", Arrays.toString(CluedoGame.playerIcon));
        assertEquals(1, CluedoGame.playerState[1][3]);
        assertEquals(1, CluedoGame.playerOut[2]);
    }
}
