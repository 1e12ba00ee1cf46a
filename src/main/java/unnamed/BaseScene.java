package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The engine sends it keys, updates it with the milliseconds since the last
 * update and paints it while it is current.
 */
public abstract class BaseScene
{
	protected Engine engine;

	protected BaseScene(Engine engine)
	{
		this.engine = engine;
	}

	/**
	 * True when the action bits share a bit with the action mask or the soft bits with the soft
	 * mask.
	 */
	public static boolean keyMatches(int actionBits, int softBits, int actionMask, int softMask)
	{
		return (actionBits & actionMask) != 0 || (softBits & softMask) != 0;
	}

	public abstract void onKeyPressed(int actionBits, int softBits);

	public abstract void onKeyReleased(int keyCode);

	public abstract void paintScene(Graphics graphics);

	public abstract void updateScene(int ms);

	public abstract void onEnter();

	public abstract void onLeave();

	public abstract void exitScene();
}
