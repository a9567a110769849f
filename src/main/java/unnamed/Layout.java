/*
 * Derives fixed screen positions for menus, the 18 px bottom bar and the right-hand panels from
 * GameCanvas.screenWidth and screenHeight. Every constant is computed once, when Layout is first
 * initialized, so later changes to those two fields never reach it. With the 176 by 220 screen
 * GameCanvas sets, heightMinus18 is 202, heightMinus17 is 203 and widthMinus40 is 136. The aliases
 * in the second half name the role each base value plays.
 */
package unnamed;

public final class Layout {
    public static final int screenWidth = GameCanvas.screenWidth;
    public static final int heightMinus18 = GameCanvas.screenHeight - 18;
    public static final int heightMinus17 = heightMinus18 + 1;
    /**
     * Half height less 12 plus 20: for height 220 this is 110 - 12 + 20 = 118.
     */
    public static final int leftColumnY = (GameCanvas.screenHeight >> 1) - 12 + 20;
    public static final int rightColumnY = (GameCanvas.screenHeight >> 1) - 12 + 20;
    public static final int lowerLeftY = (GameCanvas.screenHeight >> 1) + 48 + 20;
    public static final int lowerRightY = (GameCanvas.screenHeight >> 1) + 48 + 20;
    public static final int cornerLeftY = (GameCanvas.screenHeight >> 1) + 12;
    public static final int cornerRightY = (GameCanvas.screenHeight >> 1) + 12;
    public static final int halfHeight = GameCanvas.screenHeight >> 1;
    public static final int widthMinus2 = GameCanvas.screenWidth - 2;
    public static final int heightMinus15 = heightMinus18 + 3;
    /**
     * Only screens taller than 220 get the extra 5 px, so at 220 this is 203 + 2 = 205.
     */
    public static final int bottomHeight = GameCanvas.screenHeight > 220 ? heightMinus17 + 7 : heightMinus17 + 2;
    public static final int widthMinus40 = GameCanvas.screenWidth - 40;
    public static final int bottomY = GameCanvas.screenHeight == 220 ? heightMinus17 : heightMinus17 + 1;
    /**
     * At height 220 this is 203 + 3 = 206, and any other height gives 203 + 11 = 214.
     */
    public static final int bottomSpacing = GameCanvas.screenHeight == 220
            ? heightMinus17 + 3
            : GameCanvas.screenHeight == 220 ? heightMinus17 + 12 : heightMinus17 + 11;
    public static final int widthMinus40Copy = GameCanvas.screenWidth - 40;
    /**
     * Subtraction binds before the shift, so this is (176 - 40) >> 1 = 68.
     */
    public static final int halfWidthMinus40 = GameCanvas.screenWidth - 40 >> 1;
    public static final int halfHeightCopy = GameCanvas.screenHeight >> 1;
    public static final int halfHeightAlt = GameCanvas.screenHeight >> 1;

    public static final int fullWidth = GameCanvas.screenWidth - 0;
    /**
     * Centers a 99 px wide item: (176 - 99) >> 1 = 38, the shift dropping the odd pixel.
     */
    public static final int centerOffset = (GameCanvas.screenWidth - 0 - 99) >> 1;

    // Pause menu, laid out like the other prompt menus: items from widthMinus40, title at bottomY.
    public static final int menuTopY = widthMinus40Copy;
    public static final int confirmY = heightMinus17;
    public static final int extraLineY = halfHeightCopy;
    // The 18 px bottom bar and what sits in it.
    public static final int barY = heightMinus18;
    public static final int arrowY = heightMinus18;
    public static final int menuButtonY = heightMinus18;
    public static final int menuLabelY = bottomSpacing;
    public static final int promptY = heightMinus15;
    // Portraits and the text box's right edge share the right-hand column.
    public static final int playerPanelX = widthMinus40Copy;
    public static final int cardPanelX = widthMinus40Copy;
    public static final int messageRight = widthMinus40Copy;
    public static final int playerCountY = cornerLeftY;
    public static final int aiCountY = cornerRightY;
}
