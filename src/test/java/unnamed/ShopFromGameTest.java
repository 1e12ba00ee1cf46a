/*
 * Opens the shop from the pause list through Shop and through Abilities, buys there and checks the
 * return to play in state 6.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class ShopFromGameTest
{
	@Test
	public void buysTheBonusItemAndLeavesForTheGame() throws Exception
	{
		Engine engine = start("memory");
		press(FIRE, FIRE, FIRE);
		assertSame(engine.shop, engine.scene);
		press(FIRE);
		assertEquals(Engine.getText(271), shown());
		press(RIGHT_SOFT);
		assertEquals(Engine.getText(272), shown());
		press(RIGHT_SOFT);
		// 200000 - 80000 shows that the bonus item cost 120000.
		assertEquals(80000, Engine.getMoney());
		assertTrue(ShopScene.hasBonusFlag());
		assertEquals(Engine.getText(273), shown());
		press(LEFT_SOFT, DOWN, FIRE, LEFT_SOFT, LEFT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(6, engine.play.state);
	}

	@Test
	public void abilitiesFromThePauseListLeaveForTheGame() throws Exception
	{
		Engine engine = start("memory");
		// DOWN moves the pause selection from Shop to Abilities, which opens the shop in state 4.
		press(FIRE, FIRE, DOWN, FIRE);
		assertSame(engine.shop, engine.scene);
		press(FIRE, RIGHT_SOFT);
		assertTrue(ShopScene.itemOwned[0]);
		press(LEFT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(6, engine.play.state);
	}
}
