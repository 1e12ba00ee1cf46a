/*
 * Runs a thread that hands each frame's elapsed milliseconds to the current scene and repaints it.
 * Updates, key handlers and paint all hold the engine's lock, so they never overlap. Keys become
 * action and soft bits, and paint draws the question box, the sliding focus frame and the fade
 * over the scene. Static fields share the texts, the wrapped-line slots, the short-array lists,
 * the balance and the saved progress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas. Its loop updates and paints the current scene; it turns keys into action and
 * soft bits, draws texts, lists, soft keys, the fade and the focus frame, and keeps the balance,
 * the items and the saved progress.
 */
public class Engine extends Canvas implements Runnable
{
	/** Soft key codes: 4 Back, 8 OK, 16 Select, 128 Yes, 256 No, 0 none; text 1000 + code is the label. */
	public static int primaryKey;
	public static int secondaryKey;
	/** Height of a row drawn by drawList. */
	static final int ROW = 24;
	/**
	 * Static helpers such as shade and switchScreen reach the canvas through this field.
	 */
	static Engine instance;
	/** Width of the game's question box; 0 while it is hidden. */
	static int menuWidth;
	/**
	 * Every font argument in this class indexes this array: 0 small, 1 medium, 2 bold medium, 3
	 * bold large.
	 */
	private static final Font[] fonts = {Font.getFont(0, 0, Font.SIZE_SMALL),
			Font.getFont(0, 0, Font.SIZE_MEDIUM), Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE)};
	private static Hashtable texts;
	/** Lines wrapped by wrapText in slots 0..2; slot 3 holds those of layoutText. */
	static final Vector[] lines = {new Vector(), new Vector(), new Vector(), new Vector()};
	/**
	 * Set at the start of each paint, and the text drawers use it, so they work only during paint.
	 */
	private static Graphics graphics;
	private static StringBuffer textBuffer;
	private static int money;
	static int amount;
	private static int amountTime;
	private static boolean[] unlocked;
	private static int equipped;
	private static int fadeTime;
	private static int fadeLength;
	/**
	 * The target left, top, right and bottom; the frame is hidden while right is not greater than
	 * left.
	 */
	private static final int[] focus = new int[4];
	private static final int[] focusFrom = new int[4];
	private static int focusTime;
	private static int focusLength;
	private final Display display;
	final MenuScene menu;
	final PlayScene play;
	final ShopScene shop;
	BaseScene scene;
	boolean running = true;

	/**
	 * The order matters. Texts are read before PlayScene's constructor builds its stats text, load
	 * runs after the defaults it overwrites, play exists before setScene(menu) runs
	 * MenuScene.onEnter, and the thread starts only once a scene is set.
	 */
	Engine(Display display)
	{
		instance = this;
		this.display = display;
		setFullScreenMode(true);
		texts = readTable("/texts.txt");
		money = 200000;
		unlocked = new boolean[8];
		equipped = -1;
		load();
		menu = new MenuScene(this);
		play = new PlayScene(this);
		shop = new ShopScene(this);
		setScene(menu);
		new Thread(this).start();
	}

	/**
	 * Reads a resource of lines "id=value" into a table from Integer id to String value.
	 */
	static Hashtable readTable(String name)
	{
		Hashtable table = new Hashtable();
		try
		{
			InputStreamReader in = new InputStreamReader(Engine.class.getResourceAsStream(name), "UTF-8");
			StringBuffer line = new StringBuffer();
			// A line is handled at each '\n', so a final line without one is never stored, and a
			// '\r' before it stays in the value.
			for (int c = in.read(); c != -1; c = in.read())
				if (c != '\n')
					line.append((char) c);
				else
				{
					String text = line.toString();
					int split = text.indexOf('=');
					// Lines without '=' or with an empty id are skipped. A non-numeric id or a
					// missing resource throws, which ends as the RuntimeException below.
					if (split > 0)
						table.put(Integer.valueOf(text.substring(0, split)), text.substring(split + 1));
					line.setLength(0);
				}
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Cannot read " + name);
		}
		return table;
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while (running)
		{
			long now = System.currentTimeMillis();
			// The step is elapsed wall-clock time, so a slow frame gives the scene a larger step.
			// The lock keeps keys and paint out during the update.
			synchronized (this)
			{
				scene.updateScene((int) (now - last));
			}
			last = now;
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(40);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected synchronized void keyPressed(int keyCode)
	{
		int action = 0;
		int soft = 0;
		// Soft keys -6 and -7 report the codes the scene last set, and -8 always reports 64.
		if (keyCode == -6)
			soft = primaryKey;
		else if (keyCode == -7)
			soft = secondaryKey;
		else if (keyCode == -8)
			soft = 64;
		else
		{
			int game = getGameAction(keyCode);
			// The bits are ORed because one key can match both sources: where 2 maps to UP,
			// KEY_NUM2 gives 4 | 8192 = 8196, so a mask of 8196 catches either.
			action = (game == UP ? 4 : game == DOWN ? 256 : game == FIRE ? 32 : 0)
					| (keyCode == KEY_NUM2 ? 8192 : keyCode == KEY_NUM8 ? 16384 : keyCode == KEY_NUM5 ? 4096 : 0);
		}
		scene.onKeyPressed(action, soft);
	}

	protected synchronized void keyReleased(int keyCode)
	{
		scene.onKeyReleased(keyCode);
	}

	protected synchronized void paint(Graphics g)
	{
		graphics = g;
		scene.paintScene(g);
		// The box is centred and sized to the laid-out lines: three lines of a 16-px font give 3 *
		// 16 + 8 = 56 px.
		if (menuWidth > 0)
		{
			int height = lines[3].size() * getFontHeight(1) + 8;
			int left = (getWidth() - menuWidth) / 2;
			int top = (getHeight() - height) / 2;
			Draw.setColor(g, 110);
			g.fillRect(left, top, menuWidth, height);
			Draw.setColor(g, 112);
			g.drawRect(left, top, menuWidth - 1, height - 1);
			drawLayoutText(1, left + 4, top + 4, 20);
		}
		if (focus[2] > focus[0])
		{
			g.setColor(0xFFCC00);
			g.drawRect(focusAt(0), focusAt(1), focusAt(2) - focusAt(0) - 1, focusAt(3) - focusAt(1) - 1);
			g.drawRect(focusAt(0) + 1, focusAt(1) + 1, focusAt(2) - focusAt(0) - 3, focusAt(3) - focusAt(1) - 3);
		}
		// With 150 ms left of a 300 ms fade, the alpha is 255 * 150 / 300 = 127.
		if (fadeTime > 0)
			shade(g, 255 * fadeTime / fadeLength);
	}

	/**
	 * Stamps one screen-wide row of black at this alpha over every row, so 255 blacks out the
	 * screen and lower values darken it.
	 */
	private static void shade(Graphics g, int alpha)
	{
		int width = instance.getWidth();
		int[] row = new int[width];
		for (int x = 0; x < width; x++)
			row[x] = alpha << 24;
		Image line = Image.createRGBImage(row, width, 1, true);
		for (int y = instance.getHeight() - 1; y >= 0; y--)
			g.drawImage(line, 0, y, 20);
	}

	void setScene(BaseScene next)
	{
		// The old scene's onLeave runs before the switch, and the new scene's onEnter runs after
		// it.
		if (scene != null)
			scene.onLeave();
		scene = next;
		next.onEnter();
	}

	/**
	 * Opens the shop over a menu or play scene in the given shop state.
	 */
	void openShop(BaseScene from, int state)
	{
		// The return scene is recorded first for finishScene, and the state is applied after the
		// shop's onEnter.
		shop.setCurrentScene(from);
		setScene(shop);
		shop.changeState(state);
	}

	public void finishScene()
	{
		setScene(shop.getCurrentScene());
	}

	/**
	 * Screen 0, the main menu, is the only one.
	 */
	public static void switchScreen(int screen, int fadeMs)
	{
		instance.setScene(instance.menu);
		instance.startFade(fadeMs);
	}

	public void startFade(int ms)
	{
		fadeTime = fadeLength = ms;
	}

	public static boolean isTransitionDone()
	{
		return fadeTime <= 0;
	}

	public static void updateEffects(int ms)
	{
		// The counters run below zero; every reader tests <= 0 or > 0.
		fadeTime -= ms;
		focusTime -= ms;
		amountTime -= ms;
	}

	public static void focusArea(int left, int top, int right, int bottom, int ms)
	{
		// The move starts from where the frame is drawn now, so a new target set mid-move does not
		// jump.
		for (int i = 0; i < 4; i++)
			focusFrom[i] = focusAt(i);
		focus[0] = left;
		focus[1] = top;
		focus[2] = right;
		focus[3] = bottom;
		focusTime = focusLength = ms;
	}

	private static int focusAt(int i)
	{
		// A linear move as focusTime falls: top 70 to 94 with 100 of 200 ms left gives 94 + (70 -
		// 94) * 100 / 200 = 82. Testing <= 0 first avoids dividing by a zero length.
		return focusTime <= 0 ? focus[i] : focus[i] + (focusFrom[i] - focus[i]) * focusTime / focusLength;
	}

	public static int getFocusX()
	{
		return focus[0];
	}

	public static int getFocusY()
	{
		return focus[1];
	}

	public static int getFocusWidth()
	{
		return focus[2] - focus[0];
	}

	public static int getFocusHeight()
	{
		return focus[3] - focus[1];
	}

	public static void setSoftKeys(int left, int right)
	{
		primaryKey = left;
		secondaryKey = right;
	}

	public static int getSoftKeyBarHeight()
	{
		return getFontHeight(0) + 4;
	}

	public void drawSoftKeys(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, getHeight() - getSoftKeyBarHeight(), getWidth(), getSoftKeyBarHeight());
		if (primaryKey != 0)
			drawText(1000 + primaryKey, 0, 2, getHeight() - 2, 36);
		if (secondaryKey != 0)
			drawText(1000 + secondaryKey, 0, getWidth() - 2, getHeight() - 2, 40);
	}

	public int getCenterY()
	{
		return getHeight() / 2;
	}

	public void drawBackground(Graphics g, boolean shaded)
	{
		shade(g, shaded ? 160 : 255);
	}

	public static int getFontHeight(int font)
	{
		return fonts[font].getHeight();
	}

	public static String getText(int id)
	{
		// An unknown id gives the string "null"; an entry from allocateText gives its buffer's
		// current contents.
		return String.valueOf(texts.get(new Integer(id)));
	}

	public static int getTextWidth(int id, int font)
	{
		return fonts[font].stringWidth(getText(id));
	}

	private static void useFont(int font)
	{
		graphics.setColor(0xFFFFFF);
		graphics.setFont(fonts[font]);
	}

	public void drawText(int id, int font, int x, int y, int anchor)
	{
		useFont(font);
		graphics.drawString(getText(id), x, y, anchor);
	}

	/**
	 * Wraps text id at spaces into lines no wider than width and keeps them in slot; returns their
	 * count.
	 */
	public static int wrapText(int slot, int id, int font, int width)
	{
		Vector rows = new Vector();
		String text = getText(id);
		int start = 0;
		while (start < text.length())
		{
			int end = text.length();
			// Moves end back space by space until the piece fits, so for "aa bb cc" that is too
			// wide, "aa bb" is tried next. With no space after start, the too-wide piece is kept
			// whole.
			while (fonts[font].substringWidth(text, start, end - start) > width)
			{
				int space = text.lastIndexOf(' ', end - 1);
				if (space <= start)
					break;
				end = space;
			}
			rows.addElement(text.substring(start, end));
			// Skips the space. After the last row, start passes the length and the loop stops;
			// empty text gives zero rows.
			start = end + 1;
		}
		lines[slot] = rows;
		return rows.size();
	}

	public static void drawDynamicText(int slot, int font, int x, int y, int anchor)
	{
		useFont(font);
		for (int i = 0; i < lines[slot].size(); i++)
			graphics.drawString((String) lines[slot].elementAt(i), x, y + i * getFontHeight(font), anchor);
	}

	public int layoutText(int id, int width)
	{
		return wrapText(3, id, 1, width);
	}

	public static void drawLayoutText(int font, int x, int y, int anchor)
	{
		drawDynamicText(3, font, x, y, anchor);
	}

	public static int allocateText()
	{
		// Takes the first free id from 2000 up, and its buffer becomes the one getTextBuffer
		// returns, so appends must come before the next allocation.
		int id = 2000;
		while (texts.containsKey(new Integer(id)))
			id++;
		texts.put(new Integer(id), textBuffer = new StringBuffer());
		return id;
	}

	public static StringBuffer getTextBuffer()
	{
		return textBuffer;
	}

	public static void appendText(StringBuffer text, String part)
	{
		text.append(part);
	}

	public void appendNumber(StringBuffer text, int number)
	{
		text.append(number);
	}

	public static void releaseText(int id)
	{
		texts.remove(new Integer(id));
	}

	/**
	 * A list is its entries' text ids after two shorts: the entry count and the selection.
	 */
	public static short[] createList(int size)
	{
		return new short[size + 2];
	}

	public static void addListItem(short[] list, int textId)
	{
		list[2 + list[0]++] = (short) textId;
	}

	public static void selectListItem(short[] list, short index)
	{
		list[1] = index;
	}

	public static void selectNext(short[] list)
	{
		// Wraps around: with 4 entries, next of 3 is (3 + 1) % 4 = 0. An empty list divides by
		// zero.
		list[1] = (short) ((list[1] + 1) % list[0]);
	}

	public static void selectPrevious(short[] list)
	{
		// The count is added first so 0 wraps to the last entry: (0 + 4 - 1) % 4 = 3, not -1.
		list[1] = (short) ((list[1] + list[0] - 1) % list[0]);
	}

	public static int getSelected(short[] list)
	{
		return list[1];
	}

	public void drawList(Graphics g, int x, int y, short[] list, boolean bold)
	{
		for (int i = 0; i < list[0]; i++)
			drawText(list[2 + i], bold ? 2 : 1, x, y + i * ROW + 4, 20);
	}

	/**
	 * Shows or hides the game's question box, width px wide, with the text last laid out, and
	 * selects entry index of the pause list beneath it.
	 */
	public void showMenu(boolean visible, int width, int index, int kind)
	{
		menuWidth = visible ? width : 0;
		selectListItem(play.pause, (short) index);
	}

	public static int getMenuIndex()
	{
		return getSelected(instance.play.pause);
	}

	public static int getMoney()
	{
		return money;
	}

	public void spendMoney(int cost)
	{
		money -= cost;
	}

	public static void showAmount(int shown)
	{
		amount = shown;
		amountTime = 1500;
	}

	/**
	 * The balance at the top left, with the amount last shown beneath it for 1.5 s.
	 */
	public static void drawOverlay(Graphics g)
	{
		useFont(2);
		g.drawString(String.valueOf(money), 4, 4, 20);
		if (amountTime > 0)
			g.drawString(String.valueOf(amount), 4, 4 + getFontHeight(2), 20);
	}

	public void onPurchase()
	{
		display.vibrate(200);
	}

	public void setUnlocked(byte item, boolean flag)
	{
		unlocked[item] = flag;
	}

	public static void unlockItem(byte item)
	{
		unlocked[item] = true;
	}

	public void equipItem(int item)
	{
		equipped = item;
	}

	public void saveProgress()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The layout, which load reads back in the same order, is money, equipped, 8 unlock
			// flags, owned and equipped for 3 shop items, a byte per slot, the bonus flag, the
			// item count and the intro flag. Change both methods together.
			out.writeInt(money);
			out.writeInt(equipped);
			for (int i = 0; i < unlocked.length; i++)
				out.writeBoolean(unlocked[i]);
			for (int i = 0; i < 3; i++)
			{
				out.writeBoolean(ShopScene.itemOwned[i]);
				out.writeBoolean(ShopScene.itemEquipped[i]);
			}
			for (int i = 0; i < ShopScene.getSlotCount(); i++)
				out.writeByte(ShopScene.getSlot(i));
			out.writeBoolean(ShopScene.hasBonusFlag());
			out.writeInt(ShopScene.getItemCount());
			out.writeBoolean(ShopScene.isIntroShown());
			byte[] data = bytes.toByteArray();
			// There is one record: the first save adds it, as id 1 in a new store, and later saves
			// overwrite record 1. Failures are only printed.
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what saveProgress wrote; with no save, the new game stays as it is.
	 */
	private static void load()
	{
		try
		{
			// The store is created if absent, so a first run keeps the constructor's defaults.
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				money = in.readInt();
				equipped = in.readInt();
				for (int i = 0; i < unlocked.length; i++)
					unlocked[i] = in.readBoolean();
				for (int i = 0; i < 3; i++)
				{
					ShopScene.itemOwned[i] = in.readBoolean();
					ShopScene.itemEquipped[i] = in.readBoolean();
				}
				for (int i = 0; i < ShopScene.getSlotCount(); i++)
					ShopScene.setSlot(i, in.readByte());
				ShopScene.setHasBonus(in.readBoolean());
				ShopScene.setItemCount(in.readInt());
				ShopScene.setIntroShown(in.readBoolean());
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// A short record stops reading at the failure, and fields read before it keep their
			// loaded values.
			e.printStackTrace();
		}
	}
}
