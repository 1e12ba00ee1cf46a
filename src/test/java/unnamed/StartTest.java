/*
 * Checks the start on the main menu with its Select soft key and UP/DOWN selection, and images
 * given by name from a catalog.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest
{
	@Test
	public void startsOnTheMainMenuAndMovesItsSelection() throws Exception
	{
		Engine engine = Phone.start("memory");
		assertSame(engine.menu, engine.scene);
		assertEquals(16, Engine.secondaryKey);
		// DOWN selects Shop (1), and UP returns to Play (0).
		Phone.press(Phone.DOWN);
		assertEquals(1, engine.menu.currentItem);
		Phone.press(Phone.UP);
		assertEquals(0, engine.menu.currentItem);
	}

	@Test
	public void imageCatalogGivesTheFrameOfEachName() throws Exception
	{
		Phone.start("memory");
		ImageSource catalog = new ImageCatalog(209, 3);
		String[] names = {"BEJWLD", "TETRIS", "SPORE1"};
		int[] colours = {0xC03030, 0x30C030, 0x3030C0};
		for (int i = 0; i < 3; i++)
		{
			Image image = catalog.loadImage(names[i]);
			int[] pixel = new int[1];
			image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
			assertEquals(48, image.getWidth());
			assertEquals(colours[i], pixel[0] & 0xFFFFFF);
		}
		// A name that differs only in case is expected to give null.
		assertNull(catalog.loadImage("tetris"));
	}
}
