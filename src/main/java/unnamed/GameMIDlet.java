/*
 * Builds the engine only on the first startApp and shows it each time; destroyApp exits the
 * current scene while holding the engine's lock.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the engine once and shows it.
 */
public class GameMIDlet extends MIDlet
{
	private Engine engine;

	protected void startApp()
	{
		if (engine == null)
			engine = new Engine(Display.getDisplay(this));
		Display.getDisplay(this).setCurrent(engine);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		synchronized (engine)
		{
			engine.scene.exitScene();
		}
	}
}
