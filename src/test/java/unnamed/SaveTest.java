/*
 * Checks that a purchase reaches the file record store and is loaded again by a fresh start, and
 * how toggleSlot changes the slots and the item count.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.nio.file.Files;
import org.junit.Test;

public class SaveTest
{
	@Test
	public void aPurchaseSurvivesARestartThatClosesTheShop() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Engine first = start("file");
		press(DOWN, FIRE, FIRE, RIGHT_SOFT);
		// Cleared in memory so that only the loaded save can set it again.
		ShopScene.itemOwned[0] = false;
		Engine second = start("file");
		assertSame(first.menu, first.scene);
		assertFalse(first.running);
		assertEquals(160000, Engine.getMoney());
		assertTrue(ShopScene.itemOwned[0]);
	}

	@Test
	public void toggleSlotKeepsEachValueOnce()
	{
		ShopScene.setSlot(0, (byte) -1);
		ShopScene.setSlot(1, (byte) 3);
		ShopScene.setItemCount(5);
		// Slot 1 already holds 3, and the count is expected to drop from 5 to 4.
		ShopScene.toggleSlot((byte) 3);
		assertEquals(4, ShopScene.getItemCount());
		assertEquals(-1, ShopScene.getSlot(0));
		ShopScene.toggleSlot((byte) 2);
		ShopScene.toggleSlot((byte) 1);
		assertEquals(2, ShopScene.getSlot(0));
		assertEquals(3, ShopScene.getSlot(1));
		assertEquals(4, ShopScene.getItemCount());
	}
}
