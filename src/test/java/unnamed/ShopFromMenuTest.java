/*
 * Opens the shop from the main menu's Shop entry and checks buying, equipping, the saved record,
 * the return to the menu and a refused purchase.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ShopFromMenuTest
{
	@Test
	public void buysEquipsAndLeavesTheAbilities() throws Exception
	{
		Engine engine = start("memory");
		press(DOWN, FIRE, DOWN, FIRE);
		assertSame(engine.shop, engine.scene);
		assertEquals(Engine.getText(266), shown());
		press(LEFT_SOFT, FIRE, RIGHT_SOFT);
		assertEquals(160000, Engine.getMoney());
		assertTrue(ShopScene.itemOwned[1] && ShopScene.itemEquipped[1]);
		// The purchase wrote the single save record.
		assertEquals(1, RecordStore.openRecordStore("save", false).getNumRecords());
		press(FIRE);
		assertEquals(Engine.getText(269), shown());
		assertFalse(ShopScene.itemEquipped[1]);
		press(RIGHT_SOFT, LEFT_SOFT);
		assertSame(engine.menu, engine.scene);
		// Back on the menu, Shop is selected again and the Select soft key 16 is restored.
		assertEquals(1, engine.menu.currentItem);
		assertEquals(16, Engine.secondaryKey);
	}

	@Test
	public void selectionWrapsAndAShortBalanceBuysNothing() throws Exception
	{
		Engine engine = start("memory");
		press(DOWN, FIRE, DOWN, DOWN);
		int lastRow = Engine.getFocusY();
		press(DOWN, UP);
		assertEquals(lastRow, Engine.getFocusY());
		// Leaves 30000, and the purchase is expected to be refused.
		engine.spendMoney(170000);
		press(FIRE);
		assertEquals(Engine.getText(250), shown());
		assertEquals(4, Engine.primaryKey);
		assertEquals(0, Engine.secondaryKey);
		assertFalse(ShopScene.itemOwned[2]);
	}
}
