package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen. This part of the game holds no game rules: a plain background, an empty board,
 * a HUD with the balance and the bought continues, a banner for cues, and the pause list that
 * opens the shop.
 */
public class PlayScene extends BaseScene
{
	private static int menuX;
	private static int menuY;
	/** 6 is play (17 and 20 after a between-levels shop); 0 while the pause list is open. */
	byte state = 6;
	/** The pause list: Shop, Abilities, Continue, Quit. */
	final short[] pause = Engine.createList(4);
	private int cue;
	private long cueEnd;
	private int item = -1;
	private long itemStart;
	int continues;
	private int statsText = -1;

	PlayScene(Engine engine)
	{
		super(engine);
		Engine.addListItem(pause, 11);
		Engine.addListItem(pause, 258);
		Engine.addListItem(pause, 12);
		Engine.addListItem(pause, 13);
		refreshStats();
	}

	public static void setMenuPosition(int x, int y)
	{
		menuX = x;
		menuY = y;
	}

	/**
	 * Puts the focus frame on the selected row of a list drawn at the menu position.
	 */
	public void showMenu(short[] list)
	{
		int top = menuY + Engine.getSelected(list) * Engine.ROW;
		Engine.focusArea(menuX - 4, top, engine.getWidth() - menuX + 4, top + Engine.ROW, 200);
	}

	public void setState(byte newState)
	{
		state = newState;
		item = -1;
		Engine.focusArea(0, 0, 0, 0, 0);
	}

	public void resume()
	{
		setState((byte) 6);
	}

	public void playCue(int textId)
	{
		cue = textId;
		cueEnd = System.currentTimeMillis() + 2000;
	}

	public void prepareScreen(int shownItem)
	{
		item = shownItem;
	}

	public void startAnimation(int shownItem)
	{
		item = shownItem;
		itemStart = System.currentTimeMillis();
	}

	/**
	 * The bought continue takes effect.
	 */
	public void applyPurchase()
	{
		continues++;
		refreshStats();
	}

	public void refreshStats()
	{
		Engine.releaseText(statsText);
		statsText = Engine.allocateText();
		Engine.appendText(Engine.getTextBuffer(), Engine.getText(14));
		engine.appendNumber(Engine.getTextBuffer(), continues);
	}

	public void paintBackground(Graphics graphics)
	{
		graphics.setColor(0x103060);
		graphics.fillRect(0, 0, engine.getWidth(), engine.getHeight());
	}

	/**
	 * The background, the empty board and the item shown on it, growing in for 400 ms.
	 */
	public void paintBoard(Graphics graphics)
	{
		paintBackground(graphics);
		graphics.setColor(0x6080C0);
		graphics.drawRect(20, 60, engine.getWidth() - 41, engine.getHeight() - 100);
		if (item >= 0)
		{
			int size = (int) Math.min((System.currentTimeMillis() - itemStart) / 10, 40);
			graphics.setColor(0xFFCC00);
			graphics.fillRect(engine.getWidth() / 2 - size, engine.getHeight() / 2 - size, size * 2, size * 2);
		}
	}

	/**
	 * The other flags and the phase select parts of a HUD that this game does not have.
	 */
	public void paintHud(Graphics graphics, boolean balance, boolean other, boolean another, byte phase)
	{
		if (balance)
			Engine.drawOverlay(graphics);
		engine.drawText(statsText, 1, 4, engine.getHeight() - Engine.getSoftKeyBarHeight() - 2, 36);
		if (System.currentTimeMillis() < cueEnd)
			engine.drawText(cue, 3, engine.getWidth() / 2, 34, 17);
	}

	public void paintScene(Graphics graphics)
	{
		paintBoard(graphics);
		paintHud(graphics, true, false, false, state);
		if (state == 0)
		{
			engine.drawBackground(graphics, true);
			engine.drawList(graphics, menuX, menuY, pause, true);
		}
		engine.drawSoftKeys(graphics);
	}

	public void onKeyPressed(int actionBits, int softBits)
	{
		if (Engine.menuWidth > 0)
		{
			// The quit question: Yes opens the shop's quit state, No returns to the pause list.
			if (keyMatches(actionBits, softBits, 0, 384))
				engine.showMenu(false, 0, Engine.getMenuIndex(), 1);
			if (keyMatches(actionBits, softBits, 0, 128))
				engine.openShop(this, 5);
			else if (keyMatches(actionBits, softBits, 0, 256))
				onEnter();
		}
		else if (state != 0)
		{
			if (keyMatches(actionBits, softBits, 4128, 20))
			{
				state = 0;
				setMenuPosition(30, 70);
				showMenu(pause);
			}
		}
		else if (keyMatches(actionBits, softBits, 0, 68))
			resume();
		else if (keyMatches(actionBits, softBits, 8196, 0))
		{
			Engine.selectPrevious(pause);
			showMenu(pause);
		}
		else if (keyMatches(actionBits, softBits, 16640, 0))
		{
			Engine.selectNext(pause);
			showMenu(pause);
		}
		else if (keyMatches(actionBits, softBits, 4128, 16))
			switch (Engine.getSelected(pause))
			{
				case 0:
					engine.openShop(this, 0);
					break;
				case 1:
					engine.openShop(this, 4);
					break;
				case 2:
					ShopScene.pendingPurchase = true;
					engine.openShop(this, Engine.getMoney() >= 40000 ? 1 : 3);
					break;
				default:
					engine.layoutText(86, 145);
					engine.showMenu(true, 145, Engine.getMenuIndex(), 1);
					Engine.setSoftKeys(256, 128);
			}
	}

	public void onEnter()
	{
		Engine.setSoftKeys(4, 16);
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
