/*
 * Drives the pause list's Continue and Quit entries by key presses on the headless phone and
 * checks the scenes, the balance and the shown texts.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class ContinueAndQuitTest
{
	@Test
	public void aPaidContinueTakesEffectOnce() throws Exception
	{
		Engine engine = start("memory");
		// Play, then open the pause list; UP twice from Shop wraps to Continue (0 to 3 to 2), then
		// select. 200000 covers the 40000 price and leaves 160000.
		press(FIRE, FIRE, UP, UP, FIRE);
		assertEquals(Engine.getText(277), shown());
		press(LEFT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(200000, Engine.getMoney());
		press(FIRE, RIGHT_SOFT);
		assertEquals(160000, Engine.getMoney());
		assertEquals(40000, Engine.amount);
		assertEquals(Engine.getText(279), shown());
		press(RIGHT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(6, engine.play.state);
		assertEquals(1, engine.play.continues);
		assertFalse(ShopScene.pendingPurchase);
	}

	@Test
	public void aContinueWithoutTheMoneyIsRefused() throws Exception
	{
		Engine engine = start("memory");
		engine.spendMoney(170000);
		// 200000 - 170000 = 30000 is below 40000, so the shop opens in state 3.
		press(FIRE, FIRE, UP, UP, FIRE);
		assertEquals(Engine.getText(250), shown());
		press(LEFT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(0, engine.play.continues);
	}

	@Test
	public void quittingSavesAndGoesBackOrToTheMenu() throws Exception
	{
		Engine engine = start("memory");
		// One UP from Shop reaches Quit. LEFT_SOFT is then No and RIGHT_SOFT is Yes, as
		// setSoftKeys(256, 128) sets them.
		press(FIRE, FIRE, UP, FIRE);
		assertEquals(Engine.getText(86), shown());
		press(LEFT_SOFT);
		assertEquals(0, Engine.menuWidth);
		press(FIRE, RIGHT_SOFT);
		assertSame(engine.shop, engine.scene);
		assertEquals(Engine.getText(281), shown());
		press(LEFT_SOFT);
		assertSame(engine.play, engine.scene);
		assertEquals(Engine.getText(86), shown());
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertSame(engine.menu, engine.scene);
	}
}
