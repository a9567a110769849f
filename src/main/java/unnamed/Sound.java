/*
 * Pairs a media player with its resource path, which playSound uses to reload a closed player.
 */
package unnamed;

import javax.microedition.media.Player;

public final class Sound {
    public String resourcePath;
    public Player player;
}
