package unnamed;

/**
 * The buffer of a text that Engine.allocateText gives out; Engine.getHandle returns it.
 */
public class AudioHandle
{
	final StringBuffer buffer = new StringBuffer();

	public String toString()
	{
		return buffer.toString();
	}
}
