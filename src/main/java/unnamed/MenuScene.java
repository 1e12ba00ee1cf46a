package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu and first scene: Play starts the game, Shop opens the shop's abilities list.
 */
public class MenuScene extends BaseScene
{
	/** The selected entry: 0 Play, 1 Shop. */
	public int currentItem;
	private final short[] items = Engine.createList(2);

	MenuScene(Engine engine)
	{
		super(engine);
		Engine.addListItem(items, 10);
		Engine.addListItem(items, 11);
	}

	/**
	 * Event 0x60000 | item is the shop handing control back: the item is selected again and the
	 * menu's keys are restored.
	 */
	public void sendEvent(int event)
	{
		currentItem = event & 0xFFFF;
		onEnter();
	}

	public void onEnter()
	{
		Engine.selectListItem(items, (short) currentItem);
		PlayScene.setMenuPosition(30, 70);
		engine.play.showMenu(items);
		Engine.setSoftKeys(0, 16);
	}

	public void onKeyPressed(int actionBits, int softBits)
	{
		if (keyMatches(actionBits, softBits, 4128, 16))
		{
			if (currentItem == 0)
			{
				engine.play.resume();
				engine.setScene(engine.play);
			}
			else
				engine.openShop(this, 0);
			return;
		}
		if (keyMatches(actionBits, softBits, 8196, 0))
			Engine.selectPrevious(items);
		else if (keyMatches(actionBits, softBits, 16640, 0))
			Engine.selectNext(items);
		else
			return;
		currentItem = Engine.getSelected(items);
		onEnter();
	}

	public void paintScene(Graphics graphics)
	{
		graphics.setColor(0x202040);
		graphics.fillRect(0, 0, engine.getWidth(), engine.getHeight());
		engine.drawList(graphics, 30, 70, items, true);
		engine.drawSoftKeys(graphics);
	}

	public void updateScene(int ms)
	{
		Engine.updateEffects(ms);
	}

	public void onKeyReleased(int keyCode)
	{
	}

	public void onLeave()
	{
	}

	public void exitScene()
	{
		engine.running = false;
	}
}
