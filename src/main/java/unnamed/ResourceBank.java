package unnamed;

/**
 * An image bank: tells Draw how many frames, side by side, image bankId holds.
 */
public class ResourceBank
{
	public ResourceBank(int bankId, int entryCount)
	{
		Draw.frameCounts.put(new Integer(bankId), new Integer(entryCount));
	}
}
