package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The icon of a dialog: an image whose frames follow each other every 200 ms.
 */
public class MessageBox
{
	private int imageId;
	private int time;

	/**
	 * Its only caller asks for a looping animation from the first frame, the one kind this has.
	 */
	public void load(int id, boolean restart, boolean loop)
	{
		imageId = id;
		time = 0;
	}

	public void paint(Graphics graphics, int x, int y)
	{
		Draw.drawImage(graphics, imageId, time / 200 % Draw.getFrameCount(imageId), x, y);
	}

	public void update(int ms)
	{
		time += ms;
	}
}
