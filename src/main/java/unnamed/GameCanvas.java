package unnamed;

import MILE.MILEENTRY;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Owns the game thread, the frame timing, key state, sprite drawing and sound players. CluedoGame
 * does the per-frame work through onPaint and onSceneEnd.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private volatile Thread gameThread = null;
    public CluedoGame screen;
    public int exitFlag = 0;
    public int sceneEnded = 0;
    public int frameRate = 9;
    public int frameCounter;
    public int seed = 564356;
    public Sound music;

    public Graphics g;
    public static Graphics imageGraphics;
    public static int screenWidth;
    public static int screenHeight;
    public int viewX=0,viewY=0,maxX=0,minX=0,vW=176,maxY=0,minY=0,vH=220,	camX=0,camY=0,shakeCount=0,imageBytes=0;
    public byte[]readBuffer=new byte[1000];
    public int sound=1;
    public int music_on=1;

    static
    {
	// This runs before the screen size is assigned, so anything the constructor builds sees the
	// size as 0x0.
	new GameCanvas();
	screenWidth = 176;
	screenHeight = 220;
    }

    public GameCanvas()
    {
	screen = new CluedoGame();
    }

    public final void showNotify()
    {
    }

    public final void hideNotify()
    {
	// pendingAction 0 is moved to 1 (the pause menu) when the canvas is hidden. Music and all nine
	// location sounds are then stopped.
	if(CluedoGame.pendingAction==0)CluedoGame.pendingAction=1;
        stopMusic();
	// Each stop has its own try, so a null entry or a closed player (stopSound closes every slot
	// but the one it plays) does not skip the stops after it.
	try{ screen.locationSounds[0].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[1].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[2].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[3].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[4].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[5].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[6].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[7].player.stop(); }catch(Exception e){}
	try{ screen.locationSounds[8].player.stop(); }catch(Exception e){}
	// Clears held keys so a key released while the canvas was hidden does not stay down.
	clearKeys();
    }

    public final void run()
    {
	long prev = 0L; // long for milliseconds
	// Prepares the tune without starting it. playMusic starts it.
	playTune();
	boolean doDraw = true;
	// The outer loop re-enters full screen and re-attaches after each scene ends (sceneEnded set
	// nonzero). exitFlag ends the game.
	while (exitFlag == 0)
	{
	    setFullScreenMode(true);
	    sizeChanged(screenWidth, screenHeight);
	    System.out.println("SCREENRESX: " + screenWidth + " SCREENRESY: " + screenHeight);
	    // hand this canvas to the game screen
	    screen.attach(this);
	    sceneEnded = 0;
	    while (sceneEnded == 0)
	    {
		// get system time
		long time = System.currentTimeMillis(); // get time (in ms!)
		// only step frames while the canvas is shown
		if (isShown())
		{
		    // The first frame always passes this test because prev starts at 0.
		    long dt = time - prev;
		    // do next frame when 1000/frameRate ms have passed
		    if (dt > 1000 / frameRate)
		    {
			// change previous frame update time value
			updateKeyStates();
			prev = time;
			// render the next frame
			repaint();
			// Blocks until paint has run, so the frame's drawing is done before the sleep.
			serviceRepaints();
			try
			{
			    // The sleep gives other threads time, even when frames run late.
			    Thread.sleep(20);
			    Thread.yield();
			}
			catch (Exception e)
			{
			}
			Thread.yield();
			// render has been done, force system update
			System.gc();
			// increment the real frame counter
			frameCounter++;
			doDraw = true;
		    }
		    else
		    {
			if (doDraw == true)
			{
			    doDraw = false;
			}
		    }
		}
	    }
	    CluedoGame.onSceneEnd(this);
	}
	// Reached only after exitFlag becomes nonzero.
	MILEENTRY.exit();
    }

    // Paint/Swap function of the game
    public final void paint(Graphics gg)
    {
	// g is only valid during this paint call. The draw helpers that use g must run from
	// CluedoGame.onPaint.
	g = gg;
	CluedoGame.onPaint(this);
	return;
    }

    public final void startLoop()
    {
	gameThread = new Thread(this);
	gameThread.start();
    }

    public final void stopLoop()
    {
	// Clearing the reference does not stop run. The loop ends only through exitFlag or
	// sceneEnded.
	gameThread = null;
    }

    /**
     * A linear congruential step. The product overflows and wraps as int arithmetic, and seed can
     * go negative, so the result ranges from -32767 to 32767.
     */
    public final int nextRandom()
    {
	seed = (seed * 1103515245 + 12345);
	return (seed / 65536) % 32768;
    }

    public final int abs(int x)
    {
	if (x < 0)
	    return -x;
	else
	    return x;
    }

    public final void centerView()
    {
	vW = screenWidth;
	vH = screenHeight;
	viewX = (screenWidth - vW) >> 1;
	viewY = (screenHeight - vH) >> 1;
    }

    public final void setBounds(int x1, int y1, int x2, int y2)
    {
	minX = x1;
	minY = y1;
	maxX = x2;
	maxY = y2;
    }

    public final void updateCamera(int focusX, int focusY, int velMode)
    {
	int goalX, goalY;

	goalX = focusX;
	goalY = focusY;
	// The goal is the camera's left edge that centers the focus point horizontally.
	goalX -= vW >> 1;
	// velMode 1 snaps to the goal. velMode 2 moves 16 px per call when more than 8 px away. Any
	// other value halves the distance each call.
	if (velMode == 1)
	    camX = goalX;
	else if (velMode == 2)
	{
	    if (abs(goalX - camX) > 8)
	    {
		if (goalX > camX)
		    camX += 16;
		else
		    camX -= 16;
	    }
	}
	else
	    camX = (camX + goalX) >> 1;
	if (shakeCount > 0)
	    camX -= (nextRandom() % 3) - 2;
	// The max clamp is applied before the min clamp, so minX wins when the bounds are narrower
	// than the view.
	if (camX > maxX - vW)
	    camX = maxX - vW;
	if (camX < minX)
	    camX = minX;
	goalY = focusY;
	goalY -= vH >> 1;
	if (velMode == 1)
	    camY = goalY;
	else if (velMode == 2)
	{
	    if (abs(goalY - camY) > 8)
	    {
		if (goalY > camY)
		    camY += 12;
		else
		    camY -= 12;
	    }
	}
	else
	    camY = (camY + goalY) >> 1;
	if (shakeCount > 0)
	    camY -= (nextRandom() % 4) - 3;
	if (camY > maxY - vH)
	    camY = maxY - vH;
	if (camY < minY)
	    camY = minY;
	if (shakeCount > 0)
	    shakeCount--;
    }

    public final Sprites loadImage(Sprites s, String imgname)
    {
	try
	{
	    // A fresh Sprites is always built, and the passed-in one is ignored.
	    s = new Sprites();
	    s.baseImage = Image.createImage(imgname + ".png");
	    // The three flipped variants are optional. A failed load leaves the rest null, and
	    // drawSpriteClipped then skips that transform.
	    s.flippedImage = Image.createImage(imgname + "_flipped.png");
	    s.flippedVertImage = Image.createImage(imgname + "_flippedvert.png");
	    s.flippedBothImage = Image.createImage(imgname + "_flippedboth.png");
	}
	catch (Exception ex)
	{
	}
	// Only the base image is required. Without it the whole sprite load counts as failed.
	if (s.baseImage == null)
	    return null;
	s.frameWidth = s.baseImage.getWidth();
	s.frameHeight = s.baseImage.getHeight();
	System.out.println(
		"Loaded: " + imgname + ".png " + s.frameWidth + "*" + s.frameHeight);
	// Estimates memory at 2 bytes per pixel, for example 32*32 = 2048 bytes. The flipped copies
	// are not counted.
	imageBytes += s.frameWidth * s.frameHeight * 2;
	return s;
    }

    public final Sprites loadImageWithKey(Sprites s, String imgname,
	    int rkey, int gkey, int bkey, long key)
    {
	// An already loaded sprite is returned unchanged, so a caller can call this again without
	// reloading.
	if (s != null)
	{
	    return s;
	}
	try
	{
	    s = new Sprites();
	    // Read whole (readResource closes the stream) into the 1000-byte buffer: the image must
	    // fit in it.
	    int len = readResource(imgname + ".png", readBuffer);
	    // change the background to key color..
	    // patch the PNG colour palette entry used for
	    // transparency colour
	    readBuffer[44] = (byte) rkey;
	    readBuffer[45] = (byte) gkey;
	    readBuffer[46] = (byte) bkey;
	    // put invisible key into palette
	    readBuffer[47] = (byte) (key >> 24);
	    readBuffer[48] = (byte) (key >> 16);
	    readBuffer[49] = (byte) (key >> 8);
	    readBuffer[50] = (byte) key;
	    Image img = Image.createImage(readBuffer, 0, len);
	    s.baseImage = img;
	}
	catch (Exception ex)
	{
	    System.out.println("Failed to load image: " + imgname
		    + ".png" + " " + ex);
	    ex.printStackTrace();
	    return null;
	}
	s.frameWidth = s.baseImage.getWidth();
	s.frameHeight = s.baseImage.getHeight();
	System.out.println(
		"Loaded: " + imgname + ".png " + s.frameWidth + "*" + s.frameHeight);
	imageBytes += s.frameWidth * s.frameHeight * 2;
	System.out.println("Total Image space used: " + imageBytes + " bytes");
	return s;
    }

    public final Sprites createSprite(Sprites s, int w, int h)
    {
	Image img;

	try
	{
	    s = new Sprites();
	    img = Image.createImage(w, h);
	    s.baseImage = img;
	}
	catch (Exception ex)
	{
	    System.out.println("Failed to create sprite " + w + "*" + h);
	    ex.printStackTrace();
	    return null;
	}
	// set frame widths and heights of new image
	s.frameWidth = s.baseImage.getWidth();
	s.frameHeight = s.baseImage.getHeight();
	return s;
    }

    public final Sprites destroySprite(Sprites s)
    {
	System.out.println("DestroySprite");
	if (s == null)
	    return s;
	s.baseImage = null;
	s.flippedImage = null;
	s.flippedVertImage = null;
	s.flippedBothImage = null;
	s = null;
	return s;
    }

    public final void drawSpriteRegion(Sprites s, Sprites sprDest,
	    int x, int y, int w, int h, int xOffset, int yOffset,
	    int mirror)
    {
	// imageGraphics is static and bound to the first destination sprite that needs it
	// (fillSpriteRect binds it the same way). Later calls draw into that same image, the room
	// image being the only one.
	if (imageGraphics == null)
	    imageGraphics = sprDest.baseImage.getGraphics();
	// The source rectangle is clipped to the sprite's frame. A rectangle fully outside it draws
	// nothing.
	if (x < 0)
	    x = 0;
	if (x >= s.frameWidth)
	    return;
	if (x + w >= 0)
	{
	    if (x + w > s.frameWidth)
	    {
		w = s.frameWidth - x;
	    }
	}
	else
	    return;
	if (y < 0)
	    y = 0;
	if (y > s.frameHeight)
	    return;
	if (y + h >= 0)
	{
	    if (y + h > s.frameHeight)
	    {
		h = s.frameHeight - y;
	    }
	}
	else
	    return;
	if (mirror == 0)
	{
	    imageGraphics.drawRegion(s.baseImage, x, y, w, h, 0, xOffset, yOffset,
		    Graphics.TOP | Graphics.LEFT);
	}
	else
	    imageGraphics.drawRegion(s.baseImage, x, y, w, h, 2, xOffset, yOffset,
		    Graphics.TOP | Graphics.LEFT);
	return;
    }

    public final void drawSpriteCamera(Sprites s, int x, int y)
    {
	drawSpriteAt(s, viewX + x - camX, viewY + y - camY);
    }

    public final void drawSpriteCameraClipped(Sprites s, int x, int y,
	    int w, int h, int srcX, int srcY, int transform)
    {
	drawSpriteClipped(s, viewX + x - camX,
		viewY + y - camY, w, h, srcX, srcY,
		transform);
    }

    // transform bit 1 selects the horizontally flipped image, bit 2 the vertically flipped one
    public final void drawSpriteClipped(Sprites s, int x, int y,
	    int w, int h, int srcX, int srcY, int transform)
    {
	Image img;
	int nx = srcX;
	int ny = srcY;

	if (s == null)
	    return;
	img = s.baseImage;
	if (img == null)
	    return;
	// The source origin is mirrored so the same on-screen region is taken from the flipped image.
	// For example, frameWidth 64, srcX 0 and w 16 give nx 48.
	if ((transform & 1) == 1)
	    nx = s.frameWidth - srcX - w;
	if ((transform & 2) == 2)
	    ny = s.frameHeight - srcY - h;

	// The clip confines drawing to a w x h window. The whole image is drawn offset so only the
	// source region shows.
	g.setClip(x, y, w, h);
	if ((transform & 3) == 0)
	    g.drawImage(s.baseImage, x - nx, y - ny, Graphics.TOP | Graphics.LEFT);
	if ((transform & 3) == 1)
	{
	    if (s.flippedImage != null)
		g.drawImage(s.flippedImage, x - nx, y - ny, Graphics.TOP | Graphics.LEFT);
	}
	if ((transform & 3) == 2)
	{
	    if (s.flippedVertImage != null)
		g.drawImage(s.flippedVertImage, x - nx, y - ny, Graphics.TOP | Graphics.LEFT);
	}
	if ((transform & 3) == 3)
	{
	    if (s.flippedBothImage != null)
		g.drawImage(s.flippedBothImage, x - nx, y - ny, Graphics.TOP | Graphics.LEFT);
	}
    }

    /**
    * Draws the whole sprite with its top-left corner at the given screen position.
    */
    public final void drawSpriteAt(Sprites s, int x, int y)
    {
	Image img;

	if (s == null)
	    return;
	img = s.baseImage;
	if (img == null)
	    return;
	g.setClip(x, y, s.frameWidth, s.frameHeight);
	g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	return;
    }

    public final void fillScreenRect(int x1, int y1, int w, int h, int c)
    {
	g.setClip(x1, y1, w, h);
	// With the same rectangle, clipRect leaves the clip set by setClip unchanged.
	g.clipRect(x1, y1, w, h);
	g.setColor(c);
	g.fillRect(x1, y1, w, h);
	return;
    }

    public final void fillSpriteRect(Sprites s, int x, int y, int w, int h,
	    int c)
    {
	Image img;

	if (s == null)
	    return;
	img = s.baseImage;
	if (img == null)
	    return;
	if (imageGraphics == null)
	    imageGraphics = img.getGraphics();
	// The clip covers the whole sprite, so fills outside it are cut off.
	imageGraphics.setClip(0, 0, s.frameWidth, s.frameHeight);
	imageGraphics.clipRect(0, 0, s.frameWidth, s.frameHeight);
	imageGraphics.setColor(c);
	imageGraphics.fillRect(x, y, w, h);
	return;
    }

    public final void refresh()
    {
	repaint();
	serviceRepaints();
	return;
    }

    public final void playTune()
    {
	// When music is off, any existing player is left as it is.
	if (music_on == 0)
	    return;
	if (music != null && music.player != null)
	{
	    try
	    {
		// The old player is closed before it is replaced, so its resources are released.
		music.player.stop();
		music.player.close();
	    }
	    catch (Exception ex)
	    {
	    }
	    music.player = null;
	}
	music = null;
	music = new Sound();
	try
	{
	    InputStream is = this.getClass().getResourceAsStream("/S/tune.mid");
	    music.player = Manager.createPlayer(is, "audio/midi");
	    music.player.prefetch();
	    music.player.realize();
	    // The tune is rewound so the next start plays from the beginning.
	    music.player.setMediaTime(0L);
	    is.close();
	}
	catch (Exception e)
	{
	    System.out.println("PlayTune: " + e.getMessage());
	}
    }

    public final void playMusic()
    {
	// Each call recreates the player, so music restarts from the start and is not resumed.
	playTune();
	if (music_on == 0)
	    return;
	stopMusic();
	if (music != null && music.player != null)
	{
	    try
	    {
		// A loop count of -1 loops forever.
		music.player.setLoopCount(-1);
		music.player.start();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    public final void stopMusic()
    {
	// When music_on is 0 a playing tune is not stopped.
	if (music_on == 0)
	    return;
	if (music != null && music.player != null)
	{
	    try
	    {
		music.player.stop();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    public final void yieldThread()
    {
	Thread.yield();
    }

    /**
     * Slots 0 to 8 each hold one looping location sound.
     */
    public final void loadSounds()
    {
	screen.locationSounds[0] = loadSound("/S/SwimmingPool2.WAV");
	screen.locationSounds[1] = loadSound("/S/Gatehouse2.WAV");
	screen.locationSounds[2] = loadSound("/S/stable2.WAV");
	screen.locationSounds[3] = loadSound("/S/Garden2.WAV");
	screen.locationSounds[4] = loadSound("/S/Gazebo2.WAV");
	screen.locationSounds[5] = loadSound("/S/Garage2.WAV");
	screen.locationSounds[6] = loadSound("/S/tennis courts2.WAV");
	screen.locationSounds[7] = loadSound("/S/Boathouse2.WAV");
	screen.locationSounds[8] = loadSound("/S/mansion2.WAV");
    }

    public final Sound loadSound(String s)
    {
	Sound soundObject = new Sound();
	soundObject.resourcePath = s;
	InputStream is = null;
	try
	{
	    is = this.getClass().getResourceAsStream(s);
	    if (s.endsWith(".mid"))
		soundObject.player = Manager.createPlayer(is, "audio/midi");
	    else
		soundObject.player = Manager.createPlayer(is, "audio/x-wav");
	    soundObject.player.realize();
	    soundObject.player.prefetch();
	    is.close();
	    System.out.println("Sound " + s + " created");
	}
	catch (Exception e)
	{
	    System.out.println("CreateSound Error: " + e.getMessage());
	    try
	    {
		is.close();
	    }
	    catch (Exception e2)
	    {
	    }
	}
	// On failure the Sound is still returned, with player null or only partly prepared.
	return soundObject;
    }

    public final void playSound(int index)
    {
	if (sound == 0 && music_on == 0)
	    return;
	// Stops every other slot and closes its player. Closed players are reloaded when next played.
	for (int i = 0; i <= 9; i++)
	{
	    if (i != index)
		stopSound(i);
	}
	int state;
	System.out.println("PlaySound: " + index);
	// A slot whose sound failed to load holds no player and is skipped.
	if (screen.locationSounds[index] != null && screen.locationSounds[index].player != null)
	{
	    state = screen.locationSounds[index].player.getState();
	    String strState = null;
	    switch (state)
	    {
	    // A player closed by stopSound is rebuilt from its stored path before it starts.
	    case Player.CLOSED:
		strState = "Closed";
		screen.locationSounds[index] = loadSound(
			screen.locationSounds[index].resourcePath);
		break;
	    case Player.UNREALIZED:
		strState = "Unrealised";
		break;
	    case Player.REALIZED:
		strState = "Realised";
		break;
	    case Player.PREFETCHED:
		strState = "Prefetched";
		break;
	    case Player.STARTED:
		strState = "Started";
		break;
	    default:
		strState = "Gone badly wrong";
		break;
	    }
	    System.out.println("Sound: " + index + " state: " + strState);
	    if (screen.locationSounds[index].player != null)
	    {
		try
		{
		    screen.locationSounds[index].player.start();
		    System.out.println("Sound started");
		}
		catch (Exception e)
		{
		}
	    }
	}
	System.out.println("Sound: " + screen.locationSounds[index].player);
    }

    public final void stopSound(int index)
    {
	if (screen.locationSounds[index] != null)
	{
	    try
	    {
		System.out.println("Stop Sound");
		screen.locationSounds[index].player.stop();
		screen.locationSounds[index].player.close();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    /**
     * Slots 0 to 17 are raw keys from keyPressed. 18 to 28 are combined or aliased states derived
     * in updateKeyStates.
     */
    public static int[] keyState = new int[29];
    public static int[] keyStateOlder = new int[29];
    public static int[] keyStateLast = new int[29];
    public static int[] keyPressedEdge = new int[29];

    public final void updateKeyStates()
    {
	// move current keystates into keyStateOlder repository
	for (int i = 0; i < 29; i++)
	    keyStateOlder[i] = keyStateLast[i];
	// Derived slots merge the d-pad with keypad keys, for example slot 19 is -1 or '2'.
	keyStateOlder[19] = keyStateLast[0] | keyStateLast[5];
	keyStateOlder[20] = keyStateLast[1] | keyStateLast[11];
	keyStateOlder[21] = keyStateLast[2] | keyStateLast[7];
	keyStateOlder[22] = keyStateLast[3] | keyStateLast[9];
	keyStateOlder[23] = keyStateLast[8] | keyStateLast[18] | keyStateLast[16];
	// This runs after the copy loop, so slot 18 becomes the OR of '5' and -5, not the raw slot.
	keyStateOlder[18] = keyStateLast[8] | keyStateLast[18];
	keyStateOlder[25] = keyStateLast[11];
	keyStateOlder[26] = keyStateLast[14];
	keyStateOlder[24] = keyStateLast[13];
	keyStateOlder[27] = keyStateLast[4];
	keyStateOlder[28] = keyStateLast[6];
	// update current keystates with actual recorded keys.
	for (int i = 0; i < 29; i++)
	    keyStateLast[i] = keyState[i];
	keyStateLast[19] = keyState[0] | keyState[5];
	keyStateLast[20] = keyState[1] | keyState[11];
	keyStateLast[21] = keyState[2] | keyState[7];
	keyStateLast[22] = keyState[3] | keyState[9];
	keyStateLast[23] = keyState[8] | keyState[18] | keyState[16];
	keyStateLast[18] = keyState[8] | keyState[18];
	keyStateLast[25] = keyState[11];
	keyStateLast[26] = keyState[14];
	keyStateLast[24] = keyState[13];
	keyStateLast[27] = keyState[4];
	keyStateLast[28] = keyState[6];
	// update keyPressedEdge array
	for (int i = 0; i < 29; i++)
	{
	    // Gives a 1 only on the frame where a key goes from up to down.
	    if (keyStateLast[i] != 0 && keyStateOlder[i] == 0)
		keyPressedEdge[i] = 1;
	    else
		keyPressedEdge[i] = 0;
	}
    }

    /**
     * The raw keyState slots and this frame's press edges are cleared, so a press does not act
     * again in the repaints a load forces. The derived and previous-frame arrays clear on the next
     * update.
     */
    public static final void clearKeys()
    {
	for (int i = 0; i < 29; i++)
	    keyPressedEdge[i] = 0;
	// no keys pressed or held
	keyState[0] = 0;
	keyState[1] = 0;
	keyState[2] = 0;
	keyState[3] = 0;
	keyState[18] = 0;
	keyState[16] = 0;
	keyState[17] = 0;
	keyState[4] = 0;
	keyState[5] = 0;
	keyState[6] = 0;
	keyState[7] = 0;
	keyState[8] = 0;
	keyState[9] = 0;
	keyState[10] = 0;
	keyState[11] = 0;
	keyState[12] = 0;
	keyState[13] = 0;
	keyState[14] = 0;
	keyState[15] = 0;
	keyState[19] = 0;
	keyState[20] = 0;
	keyState[21] = 0;
	keyState[22] = 0;
	keyState[23] = 0;
    }

    /**
     * Negative codes are the device's soft and direction keys, as handled here. Other codes are
     * ignored.
     */
    public final void keyPressed(int keyCode)
    {
	switch (keyCode)
	{
	case -1:
	    keyState[0] = 1;
	    return;
	case -2:
	    keyState[1] = 1;
	    return;
	case -3:
	    keyState[2] = 1;
	    return;
	case -4:
	    keyState[3] = 1;
	    return;
	case -5:
	    keyState[18] = 1;
	    return;
	case -6:
	    keyState[16] = 1;
	    return;
	case -7:
	    keyState[17] = 1;
	    return;
	case '1':
	    keyState[4] = 1;
	    return;
	case '2':
	    keyState[5] = 1;
	    return;
	case '3':
	    keyState[6] = 1;
	    return;
	case '4':
	    keyState[7] = 1;
	    return;
	case '5':
	    keyState[8] = 1;
	    return;
	case '6':
	    keyState[9] = 1;
	    return;
	case '7':
	    keyState[10] = 1;
	    return;
	case '8':
	    keyState[11] = 1;
	    return;
	case '9':
	    keyState[12] = 1;
	    return;
	case '0':
	    keyState[13] = 1;
	    return;
	case '*':
	    keyState[14] = 1;
	    return;
	case '#':
	    keyState[15] = 1;
	    return;
	}
    }

    public final void keyReleased(int keyCode)
    {
	switch (keyCode)
	{
	case -1:
	    keyState[0] = 0;
	    return;
	case -2:
	    keyState[1] = 0;
	    return;
	case -3:
	    keyState[2] = 0;
	    return;
	case -4:
	    keyState[3] = 0;
	    return;
	case -5:
	    keyState[18] = 0;
	    return;
	case -6:
	    keyState[16] = 0;
	    return;
	case -7:
	    keyState[17] = 0;
	    return;
	case '1':
	    keyState[4] = 0;
	    return;
	case '2':
	    keyState[5] = 0;
	    return;
	case '3':
	    keyState[6] = 0;
	    return;
	case '4':
	    keyState[7] = 0;
	    return;
	case '5':
	    keyState[8] = 0;
	    return;
	case '6':
	    keyState[9] = 0;
	    return;
	case '7':
	    keyState[10] = 0;
	    return;
	case '8':
	    keyState[11] = 0;
	    return;
	case '9':
	    keyState[12] = 0;
	    return;
	case '0':
	    keyState[13] = 0;
	    return;
	case '*':
	    keyState[14] = 0;
	    return;
	case '#':
	    keyState[15] = 0;
	    return;
	}
    }

    public final int readResource(String res, byte[] buffer)
    {
	int total = 0;
	int readSize = 0;
	InputStream is = null;
	try
	{
	    // open inputstream for supplied resource file
	    if ((is = this.getClass().getResourceAsStream(res)) == null)
		return 0; // return on fail
	    DataInputStream stream = new DataInputStream(is);
	    // loop until the buffer is full or the file has been read
	    do
	    {
		// The loop stops at end of stream or when the buffer is full, so longer files are
		// truncated to buffer.length.
		readSize = stream.read(buffer, total, buffer.length - total);
		if (readSize != -1)
		    total += readSize;
	    } while (readSize != -1 && total < buffer.length);
	    stream.close();
	}
	// on error, return the amount read so far
	catch (Exception ex)
	{
	}
	// return amount read in bytes
	return total;
    }
}
