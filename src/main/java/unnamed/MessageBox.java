package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The icon of a dialog: an image whose frames follow each other every 200 ms.
 */
public class MessageBox
{
	private int imageId;
	private boolean looping;
	private int time;

	public void load(int id, boolean restart, boolean loop)
	{
		imageId = id;
		looping = loop;
		if (restart)
			time = 0;
	}

	public void paint(Graphics graphics, int x, int y)
	{
		int frames = Draw.getFrameCount(imageId);
		int frame = time / 200;
		Draw.drawImage(graphics, imageId, looping ? frame % frames : Math.min(frame, frames - 1), x, y);
	}

	public void update(int ms)
	{
		time += ms;
	}
}
