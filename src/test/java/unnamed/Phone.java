package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless runtime, as the README's start command does in a
 * window, and presses its keys.
 */
class Phone
{
	static final int UP = -1;
	static final int DOWN = -2;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static Engine start(String rms) throws Exception
	{
		Engine.instance = null;
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240",
				"320", "unnamed.GameMIDlet"});
		while (Engine.instance == null)
			Thread.sleep(50);
		Thread.sleep(300);
		return Engine.instance;
	}

	/**
	 * Presses each key in turn and leaves time for the fades that follow it.
	 */
	static void press(int... keys) throws InterruptedException
	{
		for (int key : keys)
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			Thread.sleep(500);
		}
	}

	/**
	 * The text that the open dialog or question shows.
	 */
	static String shown()
	{
		StringBuilder text = new StringBuilder();
		for (Object line : Engine.lines[3])
			text.append(text.length() > 0 ? " " : "").append(line);
		return text.toString();
	}
}
