/*
 * Loads each image resource once and caches it. Frame n is the n-th equal-width strip of the
 * image, and the frame count is 1 unless ResourceBank registered another. setColor looks an index
 * up in the palette table and parses the value as hex RGB.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images are the PNG resources /img/ID.png, their frames side by side; colours come from the
 * palette resource /palette.txt.
 */
public final class Draw
{
	static final Hashtable frameCounts = new Hashtable();
	private static final Hashtable images = new Hashtable();
	private static final Hashtable palette = Engine.readTable("/palette.txt");

	private static Image image(int id)
	{
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		// Each id is loaded at most once; a missing resource throws a RuntimeException and nothing
		// is cached for it.
		if (image == null)
		{
			try
			{
				image = Image.createImage("/img/" + id + ".png");
			}
			catch (IOException e)
			{
				throw new RuntimeException("No image " + id);
			}
			images.put(key, image);
		}
		return image;
	}

	static int getFrameCount(int id)
	{
		Integer count = (Integer) frameCounts.get(new Integer(id));
		return count == null ? 1 : count.intValue();
	}

	public static int getImageWidth(int id, int frame)
	{
		// The image width is divided by the frame count: a 144-px strip of 3 frames gives 48 px,
		// and frame 2 starts at 2 * 48 = 96.
		return image(id).getWidth() / getFrameCount(id);
	}

	public static int getImageHeight(int id, int frame)
	{
		return image(id).getHeight();
	}

	public static Image getImage(int id, int frame, int transform)
	{
		int width = getImageWidth(id, frame);
		return Image.createImage(image(id), frame * width, 0, width, getImageHeight(id, frame), transform);
	}

	public static void drawImage(Graphics graphics, int id, int frame, int x, int y)
	{
		int width = getImageWidth(id, frame);
		graphics.drawRegion(image(id), frame * width, 0, width, getImageHeight(id, frame), 0, x, y, 20);
	}

	public static void setColor(Graphics graphics, int index)
	{
		// An index missing from the palette passes null to parseInt, which throws
		// NumberFormatException.
		graphics.setColor(Integer.parseInt((String) palette.get(new Integer(index)), 16));
	}
}
