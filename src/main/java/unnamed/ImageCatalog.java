/*
 * Loads an image by name through Draw, using the name's position in a fixed three-entry table as
 * the image index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCatalog extends ResourceBank implements ImageSource
{
	private static final String[] imageNames;

	public ImageCatalog(int bankId, int entryCount)
	{
		super(bankId, entryCount);
	}

	public final Image loadImage(String name)
	{
		// Searches from the last name back to the first, so a repeated name would resolve to its
		// highest index; a name that is not in the table returns null.
		for (int i = imageNames.length - 1; i != -1; --i)
			if (name.equals(imageNames[i]))
				return Draw.getImage(209, i, 0);
		return null;
	}

	static
	{
		String[] names = new String[3];
		names[0] = "BEJWLD";
		names[1] = "TETRIS";
		names[2] = "SPORE1";
		imageNames = names;
	}
}
