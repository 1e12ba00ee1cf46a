package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Gives an image by its name.
 */
public interface ImageSource
{
	Image loadImage(String name);
}
