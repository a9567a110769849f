package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder of four images and a frame position; image fields start null, coordinates zero.
 */
public final class Sprites {
	
	public Image leftImage;
	public Image rightImage;
	public Image upImage;
	public Image downImage;
	public int frameX;
	public int frameY;
}
