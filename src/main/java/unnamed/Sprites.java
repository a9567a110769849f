package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder of four images (the base image and its flipped variants) and the frame size;
 * image fields start null, sizes zero.
 */
public final class Sprites {
	
	public Image baseImage;
	public Image flippedImage;
	public Image flippedVertImage;
	public Image flippedBothImage;
	public int frameWidth;
	public int frameHeight;
}
