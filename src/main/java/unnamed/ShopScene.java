/*
 * Runs an in-game shop layered over either a play scene or a menu scene. changeState sets the
 * top-level state, and in state 0 a subState that changes only through screen transitions.
 * startTransitionOut stores the next subState and starts a fade; updateScene copies it in once the
 * engine reports the transition done, then runs that screen's entry action. Dialogs opened by
 * layoutDialog take focus; onKeyPressed closes them through matchKey, which records the soft key,
 * and updateScene later reads that key once via takePendingKey to buy, confirm or leave.
 * Ownership, equipped flags, slots and most mode flags are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScene extends BaseScene
{
	/**
	 * Indexed by shop row 0 to 2. paintScene picks each row's icon and label from it, and
	 * selecting an owned row flips it.
	 */
	public static boolean[] itemEquipped = new boolean[3];
	/**
	 * Set only by a successful purchase in subState 3, which also marks the item equipped.
	 */
	public static boolean[] itemOwned = new boolean[3];
	private static boolean introShown = true;
	private static boolean pendingExit = false;
	private static int itemCount = 0;
	private static boolean skipRequested = false;
	private static boolean hasBonus = false;
	private static boolean quitting = false;
	/**
	 * Position of the two-entry list in subState 0; changeState resets it to 30, 70.
	 */
	private int cursorX;
	private int cursorY;
	private static byte shopLevel;
	private PlayScene playScene;
	private MenuScene menuScene;
	/**
	 * Top-level state. updateScene and paintScene handle 0, 1, 2, 3 and 5; changeState also
	 * accepts 4, which becomes state 0 with shopMode 4, and 100.
	 */
	private int state;
	/**
	 * Screen inside state 0: 0 list, 1 to 4 purchase or shop screens. It changes only after a
	 * transition finishes, except where changeState or state 3 set it directly.
	 */
	private static int subState;
	/**
	 * Target subState stored by startTransitionOut and applied in updateScene once the fade is
	 * done.
	 */
	private static int pendingSubState;
	private static boolean paused;
	private static boolean inputLocked;
	/**
	 * Two slots, where a negative value marks an empty one.
	 */
	private static byte[] equippedSlots = {-1, -1};
	/**
	 * Set to 4 when the shop is entered through changeState(4); back from the shop then leaves the
	 * scene instead of fading to the list.
	 */
	private static int shopMode;
	public static boolean showHelp;
	public static boolean pendingPurchase;
	/**
	 * Engine key codes captured in setCurrentScene and written back in leaveState.
	 */
	private int savedPrimaryKey;
	private int savedSecondaryKey;
	/**
	 * Built once in openMenu with two entries. Adding 2 to the selection result gives the next
	 * subState, so a result of 0 leads to subState 2 and 1 leads to subState 3.
	 */
	private short[] selectedIds;
	/**
	 * Two icons per row: index slot*2 when equipped, slot*2+1 when not. For example, row 1
	 * unequipped gives index 3, which is 327.
	 */
	private static int[] itemImageIds = {328, 329, 326, 327, 330, 331};
	private MessageBox messageBox;
	private int iconX;
	private int iconY;
	private boolean boxVisible;
	private int boxLeft;
	private int boxTop;
	private int boxWidth;
	private int boxHeight;
	private int textX;
	private int textY;
	/**
	 * True from layoutDialog until closeDialog. While it is set, paintScene draws the box and the
	 * next primary or secondary key closes it.
	 */
	private boolean boxOpen;
	/**
	 * Soft key that closed the last dialog; 0 means none has been taken yet.
	 */
	private int lastKey;
	/**
	 * Focus area in effect before the dialog opened, restored by closeDialog.
	 */
	private int savedX;
	private int savedWidth;
	private int savedY;
	private int savedHeight;
	/**
	 * 2 while fading out toward pendingSubState, 0 while waiting for the fade in after the switch,
	 * 1 once settled; -1 before any transition.
	 */
	private static byte transitionPhase = -1;
	/**
	 * Text slot allocated for the purchase result in subState 1, released when that screen is
	 * left.
	 */
	private int tempTextId = -1;
	/**
	 * Highlighted shop row, kept in 0 to 2 by wrapping.
	 */
	private int shopSelection;

	public static void setInputLocked(boolean locked)
	{
		inputLocked = locked;
	}

	public static boolean isInputLocked()
	{
		return inputLocked;
	}

	public static boolean isPaused()
	{
		return paused;
	}

	public static void setPaused(boolean isPaused)
	{
		paused = isPaused;
	}

	public static int getSlotCount()
	{
		return equippedSlots.length;
	}

	public static byte getSlot(int slot)
	{
		return equippedSlots[slot];
	}

	public static void setSlot(int slot, byte value)
	{
		equippedSlots[slot] = value;
	}

	/**
	 * A value already present leaves the slots unchanged and only decrements itemCount. Otherwise
	 * the value fills the first negative slot, and with both slots full nothing changes.
	 */
	public static void toggleSlot(byte value)
	{
		if (hasSlot(value))
		{
			itemCount--;
			return;
		}
		for (int i = 0; i < equippedSlots.length; i++)
		{
			if (equippedSlots[i] < 0)
			{
				equippedSlots[i] = value;
				return;
			}
		}
	}

	public static boolean hasSlot(byte value)
	{
		// Passing a negative value also matches an empty slot.
		for (int i = 0; i < equippedSlots.length; i++)
			if (equippedSlots[i] == value)
				return true;
		return false;
	}

	protected ShopScene(Engine engine)
	{
		super(engine);
	}

	public static boolean isIntroShown()
	{
		return introShown;
	}

	public static void setIntroShown(boolean shown)
	{
		introShown = shown;
	}

	public static boolean isPendingExit()
	{
		return pendingExit;
	}

	public static void setPendingExit(boolean exit)
	{
		pendingExit = exit;
	}

	public static void incrementItemCount()
	{
		itemCount++;
	}

	public static void setItemCount(int count)
	{
		itemCount = count;
	}

	public static int getItemCount()
	{
		return itemCount;
	}

	public static void requestSkip()
	{
		skipRequested = true;
	}

	public static boolean hasBonusFlag()
	{
		return hasBonus;
	}

	public static void setHasBonus(boolean bonus)
	{
		hasBonus = bonus;
	}

	public static void setShopLevel(byte level)
	{
		shopLevel = level;
	}

	public static void setQuitting(boolean isQuitting)
	{
		quitting = isQuitting;
	}

	public static boolean isQuitting()
	{
		return quitting;
	}

	/**
	 * Keeps exactly one of playScene and menuScene, or neither for another type. It captures the
	 * engine keys so leaveState can put them back after dialogs change them.
	 */
	public final void setCurrentScene(BaseScene scene)
	{
		playScene = null;
		menuScene = null;
		if (scene instanceof PlayScene)
			playScene = (PlayScene) scene;
		else if (scene instanceof MenuScene)
			menuScene = (MenuScene) scene;
		else
			System.out.println("Error! Scene type unknown! [setCurrentScene()]");
		savedPrimaryKey = Engine.primaryKey;
		savedSecondaryKey = Engine.secondaryKey;
	}

	public final BaseScene getCurrentScene()
	{
		// Prefers the play scene when both were somehow set; returns null when neither is.
		if (playScene != null)
			return playScene;
		if (menuScene != null)
			return menuScene;
		System.out.println("Error! No scene found! [restoreScene()]");
		return null;
	}

	public final void changeState(int newState)
	{
		// Mode and subState are reset before the per-state setup below. Soft keys are applied
		// last, so they match the new state.
		shopMode = 0;
		state = newState;
		subState = 0;
		switch (newState)
		{
			case 0:
				// Over a play scene the list opens at once; over a menu scene subState is set to 3
				// and a transition to the shop starts.
				if (playScene != null)
					openMenu(false);
				else if (menuScene != null)
				{
					subState = 3;
					startTransitionOut(3);
				}
				cursorX = 30;
				cursorY = 70;
				break;
			case 1:
				skipRequested = false;
				break;
			case 100:
				openMenu(true);
				break;
			case 4:
				// State stays 0, but shopMode 4 marks a direct shop entry for the back-key
				// handling in onKeyPressed.
				shopMode = 4;
				state = 0;
				subState = 3;
				startTransitionOut(3);
				cursorX = 30;
				cursorY = 70;
				break;
			case 2:
				showDialog(1, 279, 2);
				break;
			case 5:
				// The quitting flag is set and progress saved before the message appears.
				quitting = true;
				engine.saveProgress();
				showMessage(1, 281);
				break;
			case 3:
				showDialog(1, 250, 1);
		}
		applySoftKeys();
	}

	private void leaveState()
	{
		// Per-state cleanup runs first; then the keys are restored, the menu scene is notified
		// unless the state is 5, and the engine finishes the scene.
		switch (state)
		{
			case 0:
				engine.startFade(200);
				if (playScene != null)
					switch (shopLevel)
					{
						case 1:
							playScene.setState((byte) 20);
							playScene.playCue(95);
							break;
						case 2:
							playScene.setState((byte) 17);
							break;
						default:
							playScene.setState((byte) 6);
					}
				break;
			case 1:
				if (!skipRequested)
					engine.startFade(200);
				break;
			case 2:
				if (!skipRequested)
				{
					engine.startFade(200);
					playScene.resume();
				}
				// The pending purchase is applied even when skipRequested suppressed the fade and
				// resume.
				if (pendingPurchase)
				{
					pendingPurchase = false;
					playScene.applyPurchase();
				}
				break;
		}
		Engine.primaryKey = savedPrimaryKey;
		Engine.secondaryKey = savedSecondaryKey;
		if (menuScene != null && state != 5)
			menuScene.sendEvent(0x60000 | menuScene.currentItem);
		engine.finishScene();
	}

	public final void onKeyPressed(int actionBits, int softBits)
	{
		// Closing the dialog does not end handling: the same press still reaches the state switch
		// below, where boxOpen is now false.
		if (boxOpen)
		{
			if (matchKey(actionBits, softBits, Engine.primaryKey))
			{
				closeDialog();
			}
			else if (matchKey(actionBits, softBits, Engine.secondaryKey))
			{
				closeDialog();
			}
		}
		switch (state)
		{
			case 0:
				{
					int pressY = softBits;
					int pressX = actionBits;
					ShopScene scene2 = this;
					// Keys are ignored until the engine's transition has finished.
					if (Engine.isTransitionDone())
						switch (subState)
						{
							case 0:
								if (BaseScene.keyMatches(pressX, pressY, 0, 68))
								{
									scene2.leaveState();
									return;
								}
								if (BaseScene.keyMatches(pressX, pressY, 8196, 0))
								{
									Engine.selectPrevious(scene2.selectedIds);
									PlayScene.setMenuPosition(scene2.cursorX, scene2.cursorY);
									scene2.playScene.showMenu(scene2.selectedIds);
									return;
								}
								if (BaseScene.keyMatches(pressX, pressY, 16640, 0))
								{
									Engine.selectNext(scene2.selectedIds);
									PlayScene.setMenuPosition(scene2.cursorX, scene2.cursorY);
									scene2.playScene.showMenu(scene2.selectedIds);
									return;
								}
								if (BaseScene.keyMatches(pressX, pressY, 4128, 16))
								{
									// The list selection picks the shop screen via the offset
									// described at selectedIds.
									scene2.startTransitionOut(Engine.getSelected(scene2.selectedIds) + 2);
									return;
								}
								break;
							case 3:
								if (!scene2.boxOpen)
								{
									if (BaseScene.keyMatches(pressX, pressY, 0, 68))
									{
										if (scene2.playScene != null)
										{
											// A direct shop entry (shopMode 4) leaves the scene;
											// otherwise the shop fades back to the list in
											// subState 0.
											if (shopMode == 4)
												scene2.leaveState();
											else
												scene2.startTransitionOut(0);
										}
										else if (scene2.menuScene != null)
											scene2.leaveState();
										return;
									}
									if (BaseScene.keyMatches(pressX, pressY, 16640, 0))
									{
										// Next wraps from row 2 to row 0, and previous wraps from
										// 0 to 2; each move refocuses the highlighted row.
										if (++scene2.shopSelection >= 3)
											scene2.shopSelection = 0;
										scene2.highlightShopItem(scene2.shopSelection);
									}
									else if (BaseScene.keyMatches(pressX, pressY, 8196, 0))
									{
										if (--scene2.shopSelection < 0)
											scene2.shopSelection = 2;
										scene2.highlightShopItem(scene2.shopSelection);
									}
									else if (BaseScene.keyMatches(pressX, pressY, 4128, 16))
									{
										// Owned rows toggle equipped, with the dialog text chosen
										// from the state before the flip. An unowned row opens a
										// purchase prompt only when money covers 40000, and the
										// purchase completes in updateScene subState 3; otherwise
										// dialog 250 shows.
										if (itemOwned[scene2.shopSelection])
										{
											if (itemEquipped[scene2.shopSelection])
												scene2.showDialog(1, 269, 2);
											else
												scene2.showDialog(1, 270, 2);
											itemEquipped[scene2.shopSelection] =
													!itemEquipped[scene2.shopSelection];
										}
										else if (Engine.getMoney() >= 40000)
											scene2.showMessage(1, 266);
										else
											scene2.showDialog(1, 250, 1);
									}
								}
						}
					return;
				}
			case 1:
			case 2:
				return;
			case 3:
				return;
			case 5:
				{
					// Back leaves the scene and reopens the engine menu with its own soft keys;
					// the other key switches the screen.
					if (BaseScene.keyMatches(actionBits, softBits, 0, 68))
					{
						leaveState();
						engine.layoutText(86, 145);
						engine.showMenu(true, 145, Engine.getMenuIndex(), 1);
						Engine.setSoftKeys(256, 128);
					}
					else if (BaseScene.keyMatches(actionBits, softBits, 0, 16))
						Engine.switchScreen(0, 20);
				}
		}
	}

	public final void paintScene(Graphics graphics)
	{
		// The state's background is drawn first; the dialog, menu overlay and soft keys are drawn
		// after it so they appear on top.
		switch (state)
		{
			case 0:
				{
					Graphics canvas = graphics;
					ShopScene scene = this;
					switch (subState)
					{
						case 0:
							scene.playScene.paintBackground(canvas);
							Draw.drawImage(canvas, 260, 0, 0, 0);
							scene.engine.drawList(canvas, scene.cursorX, scene.cursorY,
									scene.selectedIds, true);
							break;
						case 1:
							scene.engine.drawBackground(canvas, true);
							break;
						case 2:
							{
								Graphics canvas2 = canvas;
								ShopScene scene2 = scene;
								scene.playScene.paintBoard(canvas2);
								scene2.playScene.paintHud(canvas2, true, false, false, transitionPhase);
								// Once settled, two text lines are stacked, the second one font-3
								// height below the first.
								if (transitionPhase == 1)
								{
									int width = scene2.engine.getWidth() - 4;
									scene2.engine.drawText(45, 1, width, 12, 24);
									int rowY = 12 + Engine.getFontHeight(3);
									scene2.engine.drawText(51, 1, width, rowY, 24);
								}
								break;
							}
						case 3:
							{
								Graphics canvas2 = canvas;
								ShopScene scene2 = scene;
								// While a dialog is open, the shop rows are replaced by a black
								// fill.
								if (scene.boxOpen)
								{
									Draw.setColor(canvas2, 0);
									canvas2.fillRect(0, 0, scene2.engine.getWidth(),
											scene2.engine.getHeight());
									break;
								}
								if (scene2.playScene != null)
									Draw.drawImage(canvas2, 262, 0, 0, 0);
								else
								{
									scene2.menuScene.paintScene(canvas2);
									scene2.engine.drawBackground(canvas2, true);
								}
								int rowHeight = Engine.getFontHeight(2) + 2;
								int innerWidth = scene2.engine.getWidth() - 8 - 8;
								int step;
								int top;
								// Over a play scene, the height below y 70 minus three 52-pixel
								// rows (156) is split into four gaps. With height 320 and a
								// 20-pixel soft key bar: avail 230, step 18, top 88, so the rows
								// land at 73, 148 and 223 after the adjustments below.
								if (scene2.playScene != null)
								{
									int avail = scene2.engine.getHeight() - 70 - Engine.getSoftKeyBarHeight();
									top = (step = (avail - 156) / 4) + 70;
								}
								else
								{
									// Over a menu scene the rows sit in a fixed 208-pixel panel
									// under a labelled tab, 55 pixels apart once step becomes 3.
									step = -2;
									top = (scene2.engine.getHeight() - 208 - rowHeight >> 1) + 30;
									int labelWidth = Engine.getTextWidth(258, 3) + 8;
									canvas2.setColor(1004885);
									canvas2.drawRect(4, top - rowHeight - 1, labelWidth, rowHeight);
									canvas2.setColor(996147);
									canvas2.fillRect(5, top - rowHeight, labelWidth - 1, rowHeight - 1);
									scene2.engine.drawText(258, 3, 8, top - 1, 36);
									canvas2.setColor(5592405);
									canvas2.fillRect(4, top, innerWidth + 9, 208);
									top += 21;
								}
								top -= 15;
								step += 5;
								for (int slot = 0; slot < 3; slot++)
								{
									canvas2.setColor(6710886);
									canvas2.fillRect(9, top + 1, innerWidth - 2, 50);
									canvas2.setColor(0);
									canvas2.drawRect(8, top, innerWidth - 1, 51);
									canvas2.setColor(1004885);
									canvas2.fillRect(9, top + 1, 50, 50);
									canvas2.setColor(996147);
									canvas2.fillRect(11, top + 1 + 2, 46, 46);
									// Each item has two icons: equipped and unequipped
									int idx = (slot << 1) + (itemEquipped[slot] ? 0 : 1);
									// Halving the image size centres the icon on (33, top+25)
									// inside the 50-pixel square.
									int halfW = Draw.getImageWidth(itemImageIds[idx], 0) >> 1;
									int halfH = Draw.getImageHeight(itemImageIds[idx], 0) >> 1;
									Draw.drawImage(canvas2, itemImageIds[idx], 0, 33 - halfW, top + 25 - halfH);
									scene2.engine.drawText(slot + 259, 2, 61, top + 2, 20);
									Engine.drawDynamicText(slot, 1, 61, top + 2 + rowHeight, 20);
									// Owned rows show an equipped or unequipped label, and unowned
									// rows show label 265.
									if (itemOwned[slot])
										scene2.engine.drawText(itemEquipped[slot] ? 267 : 268,
												0, innerWidth + 8 - 2, top + 50, 40);
									else
										scene2.engine.drawText(265, 0, innerWidth + 8 - 2, top + 50, 40);
									top += step + 52;
								}
								break;
							}
						case 4:
							Draw.setColor(canvas, 0);
							canvas.fillRect(0, 0, scene.engine.getWidth(),
									scene.engine.getHeight());
					}
					break;
				}
			case 1:
			case 2:
			case 3:
			case 5:
				{
					Draw.setColor(graphics, 0);
					graphics.fillRect(0, 0, engine.getWidth(),
							engine.getHeight());
					break;
				}
		}
		if (boxOpen)
		{
			if (boxVisible)
			{
				graphics.setColor(3289650);
				graphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
				graphics.setColor(8489091);
				graphics.drawRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);
				messageBox.paint(graphics, iconX, iconY);
			}
			else
			{
				Draw.setColor(graphics, 110);
				graphics.fillRect(boxLeft + 1, boxTop + 1, boxWidth - 2, boxHeight - 2);
				Draw.setColor(graphics, 112);
				graphics.drawRect(boxLeft + 1, boxTop + 1, boxWidth - 3, boxHeight - 3);
			}
			// Visible boxes draw text with anchor 20 and font 1; the other style uses anchor 3 and
			// font 0.
			int anchor = 3;
			int font = 0;
			if (boxVisible)
			{
				anchor = 20;
				font = 1;
			}
			Engine.drawLayoutText(font, textX, textY, anchor);
		}
		if (menuScene != null)
			Engine.drawOverlay(graphics);
		engine.drawSoftKeys(graphics);
	}

	private void openMenu(boolean keepSelection)
	{
		// The list is created on first use and reused afterwards; without keepSelection the
		// selection goes back to the first entry.
		if (selectedIds == null)
		{
			short[] ids;
			Engine.addListItem(ids = Engine.createList(2), 257);
			Engine.addListItem(ids, 258);
			selectedIds = ids;
		}
		if (!keepSelection)
			Engine.selectListItem(selectedIds, (short) 0);
		PlayScene.setMenuPosition(30, 70);
		playScene.showMenu(selectedIds);
	}

	private void showMessage(int flags, int textId)
	{
		layoutDialog(flags, true, textId, -1, 0);
	}

	private void showDialog(int flags, int textId, int softKeyMode)
	{
		layoutDialog(flags, true, textId, -1, softKeyMode);
	}

	private void layoutDialog(int flags, boolean visible, int textId, int marker, int softKeyMode)
	{
		// The box spans the screen width minus 8 on each side, sits at least as tall as the icon
		// plus 2, and places text right of the icon.
		boxVisible = true;
		boxLeft = 8;
		boxWidth = engine.getWidth() - boxLeft - boxLeft;
		if (messageBox == null)
			messageBox = new MessageBox();
		messageBox.load(283, true, true);
		boxHeight = Draw.getImageHeight(283, 0) + 2;
		iconX = boxLeft + 1;
		textX = iconX + Draw.getImageWidth(283, 0) + 2;
		int textWidth = boxLeft + boxWidth - 2 - textX;
		int needed;
		// Grow the box to fit the wrapped text
		if ((needed = engine.layoutText(textId, textWidth) * Engine.getFontHeight(1) + 4) > boxHeight)
			boxHeight = needed;
		// Flag 1 centres the box above the soft key bar, and flag 32 pins it 2 pixels above the
		// bar. With neither flag, boxTop keeps its previous value.
		if ((flags & 1) != 0)
			boxTop = engine.getCenterY() - boxHeight / 2 - Engine.getSoftKeyBarHeight();
		else if ((flags & 32) != 0)
			boxTop = engine.getHeight() - Engine.getSoftKeyBarHeight() - 2 - boxHeight;
		iconY = boxTop + 1;
		textY = iconY + 2;
		engine.layoutText(textId, textWidth);
		boxOpen = true;
		// Clearing lastKey makes takePendingKey return 0 until this dialog is closed.
		lastKey = 0;
		// The current focus area is saved so closeDialog can restore it.
		savedX = Engine.getFocusX();
		savedY = Engine.getFocusY();
		savedWidth = Engine.getFocusWidth();
		savedHeight = Engine.getFocusHeight();
		Engine.focusArea(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, 200);
		// Any softKeyMode other than 0, 1 or 2 leaves the soft keys unchanged.
		if (softKeyMode == 1)
			Engine.setSoftKeys(4, 0);
		else if (softKeyMode == 0)
			Engine.setSoftKeys(256, 128);
		else if (softKeyMode == 2)
			Engine.setSoftKeys(0, 8);
	}

	private void closeDialog()
	{
		// Soft keys return to the defaults for the current state rather than to those before the
		// dialog.
		boxOpen = false;
		Engine.focusArea(savedX, savedY, savedX + savedWidth, savedY + savedHeight, 200);
		applySoftKeys();
	}

	private boolean matchKey(int actionBits, int softBits, int softKey)
	{
		int mask;
		// Soft keys 8 and 16 also match on the action mask 4128; any other key matches only its
		// soft bit. A match records the key for takePendingKey.
		if (softKey != 8 && softKey != 16)
			mask = 0;
		else
			mask = 4128;
		if (BaseScene.keyMatches(actionBits, softBits, mask, softKey))
		{
			lastKey = softKey;
			return true;
		}
		return false;
	}

	private int takePendingKey()
	{
		// Reading clears the key, so each dialog result is acted on in only one update.
		int key = lastKey;
		lastKey = 0;
		return key;
	}

	private void applySoftKeys()
	{
		// States 0 and 5 get left 4 and right 16, state 2 right 8, and state 3 left 256; state 1
		// and any other value clear both.
		int rightKey = 0;
		int leftKey = 0;
		if (state == 0)
		{
			rightKey = 16;
			leftKey = 4;
		}
		else if (state != 1)
			if (state == 2)
				rightKey = 8;
			else if (state == 3)
				leftKey = 256;
			else if (state == 5)
			{
				rightKey = 16;
				leftKey = 4;
			}
		Engine.setSoftKeys(leftKey, rightKey);
	}

	public final void exitScene()
	{
		// The shop's own cleanup runs before the underlying scene's exit.
		leaveState();
		getCurrentScene().exitScene();
	}

	public final void onEnter()
	{
	}

	public final void onLeave()
	{
	}

	public final void onKeyReleased(int keyCode)
	{
	}

	public final void updateScene(int ms)
	{
		if (state == 0)
		{
			ShopScene scene = this;
			if (transitionPhase == 2)
			{
				// The subState switches only after the fade out completes; each case below is that
				// screen's entry action.
				if (Engine.isTransitionDone())
				{
					ShopScene scene2 = scene;
					System.out.println("SceneMTX.stateTransitionIn()");
					subState = pendingSubState;
					transitionPhase = 0;
					if (scene2.state == 0)
					{
						switch (subState)
						{
							case 0:
								PlayScene.setMenuPosition(scene2.cursorX, scene2.cursorY);
								scene2.playScene.showMenu(scene2.selectedIds);
								scene2.engine.startFade(200);
								break;
							case 1:
								scene2.showMessage(1, 274);
								break;
							case 2:
								scene2.playScene.prepareScreen(7);
								scene2.playScene.startAnimation(7);
								scene2.playScene.playCue(257);
								if (hasBonus)
									scene2.showDialog(32, 273, 1);
								else
									scene2.showMessage(32, 271);
								break;
							case 3:
								{
									int innerWidth;
									scene2.shopSelection = 0;
									innerWidth = scene2.engine.getWidth() - 8 - 8;
									// Description width is the row width minus the 50-pixel icon
									// and three 2-pixel gaps.
									int spacing = innerWidth - 50 - 2 - 2 - 2;
									for (int slot = 0; slot < 3; slot++)
										Engine.wrapText(slot, slot + 262, 1, spacing);
									break;
								}
							case 4:
								scene2.showMessage(1, 272);
								break;
						}
					}
				}
			}
			else if (transitionPhase == 0)
				if (Engine.isTransitionDone())
				{
					switch (subState)
					{
						case 0:
							PlayScene.setMenuPosition(scene.cursorX, scene.cursorY);
							scene.playScene.showMenu(scene.selectedIds);
							break;
						case 3:
							scene.highlightShopItem(0);
							break;
					}
					transitionPhase = 1;
				}
			// Each subState reacts to the key that closed its dialog; with no closed dialog,
			// takePendingKey returns 0 and nothing happens.
			switch (subState)
			{
				case 1:
					{
						int key;
						if ((key = takePendingKey()) == 128)
						{
							ShopScene scene2 = scene;
							int bought;
							// Kind 2 costs 40000. On success the result text is built into a fresh
							// slot from texts 275 and 276 around the remaining money, and shown as
							// a new dialog.
							if (scene.trySpend(2))
							{
								Engine.showAmount(40000);
								scene2.engine.onPurchase();
								scene2.playScene.refreshStats();
								bought = 1;
							}
							else
								bought = 0;
							if (bought != 0)
							{
								scene.tempTextId = Engine.allocateText();
								StringBuffer buffer;
								Engine.appendText(buffer = Engine.getTextBuffer(), Engine.getText(275));
								scene.engine.appendNumber(buffer, Engine.getMoney());
								Engine.appendText(buffer, Engine.getText(276));
								scene.showDialog(1, scene.tempTextId, 2);
							}
						}
						else if (key == 256 || key == 8)
						{
							// With shopLevel 0 the scene fades back to the list; otherwise it
							// leaves.
							if (shopLevel == 0)
								scene.startTransitionOut(0);
							else
								scene.leaveState();
							if (scene.tempTextId != -1)
							{
								Engine.releaseText(scene.tempTextId);
								scene.tempTextId = -1;
							}
						}
						break;
					}
				case 2:
					{
						int key;
						if ((key = takePendingKey()) == 128)
						{
							// This only checks that 120000 is available; subState 4 charges it
							// through trySpend(1).
							if (Engine.getMoney() >= 120000)
								scene.startTransitionOut(4);
							else
								scene.showDialog(1, 250, 1);
						}
						else if (key == 256 || key == 4)
							scene.startTransitionOut(0);
						break;
					}
				case 3:
					{
						int key = takePendingKey();
						if (key == 128)
						{
							ShopScene scene2 = scene;
							// On a successful spend an unowned row becomes owned and equipped, and
							// progress is saved.
							if (scene.trySpend(3) && !itemOwned[scene2.shopSelection])
							{
								itemOwned[scene2.shopSelection] = true;
								itemEquipped[scene2.shopSelection] = true;
								scene2.engine.onPurchase();
								scene2.engine.saveProgress();
							}
						}
						break;
					}
				case 4:
					{
						int key;
						if ((key = takePendingKey()) == 128)
						{
							// Whether or not the spend succeeds, confirming returns to subState 2.
							if (scene.trySpend(1))
							{
								scene.engine.setUnlocked((byte) 7, false);
								Engine.unlockItem((byte) 7);
								scene.engine.equipItem(7);
								scene.engine.onPurchase();
								hasBonus = true;
								scene.engine.saveProgress();
							}
							scene.startTransitionOut(2);
						}
						else if (key == 256 || key == 4)
							scene.startTransitionOut(2);
					}
			}
		}
		else if (state == 1)
		{
			int key;
			if ((key = takePendingKey()) == 128)
			{
				// A successful spend switches to state 2, whose soft key 8 leaves the scene.
				if (trySpend(0))
				{
					Engine.showAmount(40000);
					playScene.refreshStats();
					engine.onPurchase();
					engine.saveProgress();
					changeState(2);
				}
			}
			else if (key == 256)
				leaveState();
			else if (!boxOpen && key == 0)
				showMessage(1, 277);
		}
		else if (state == 2)
		{
			int key = takePendingKey();
			if (key == 8)
				leaveState();
		}
		else if (state == 3)
		{
			int key;
			if ((key = takePendingKey()) == 128)
			{
				engine.startFade(200);
				// The state changes without changeState, so shopMode and the soft keys keep their
				// previous values while the fade runs toward subState 1.
				transitionPhase = 2;
				pendingSubState = 1;
				state = 0;
				subState = 1;
			}
			else if (key == 256)
				leaveState();
		}
		// Effects advance every frame; the message box animates only while a visible box is open.
		Engine.updateEffects(ms);
		if (boxOpen && boxVisible)
			messageBox.update(ms);
	}

	private void startTransitionOut(int nextSub)
	{
		// subState keeps its old value during the fade; updateScene applies pendingSubState when
		// the transition is done.
		System.out.println("SceneMTX.stateTransitionOut()");
		engine.startFade(200);
		transitionPhase = 2;
		pendingSubState = nextSub;
		applySoftKeys();
	}

	private void highlightShopItem(int index)
	{
		System.out.println("SceneMTX.setShopAbilityIdx()");
		int rowHeight = Engine.getFontHeight(2) + 2;
		int innerWidth = engine.getWidth() - 8 - 8;
		int step;
		int top;
		if (playScene != null)
		{
			int avail = engine.getHeight() - 70 - Engine.getSoftKeyBarHeight();
			top = (step = (avail - 156) / 4) + 70;
		}
		else
		{
			step = -2;
			// The same layout formula as paintScene, folded into one offset for the menu-scene
			// case.
			top = (engine.getHeight() - 208 - rowHeight >> 1) + 53 - 2;
		}
		step += 5;
		// With the play-scene numbers from paintScene (top 88, step 23), index 0, 1 and 2 focus
		// rows at 73, 148 and 223.
		int rowY = top + ((step + 52) * index - 15);
		Engine.focusArea(8, rowY, 8 + innerWidth, rowY + 52, 400);
	}

	// Only kind 1 costs 120000; every other kind costs 40000
	private boolean trySpend(int kind)
	{
		int cost = 40000;
		if (kind == 1)
			cost = 120000;
		// Equal money is enough: 40000 with kind 0 succeeds and leaves 0, while 39999 returns
		// false without spending.
		if (Engine.getMoney() >= cost)
		{
			engine.spendMoney(cost);
			return true;
		}
		return false;
	}
}
