/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.general.base;

/**
 * A reusable character buffer whose parts can be read back as text or parsed as values.
 */
public class SimpleStringBuffer
{
	private final StringBuilder text_ = new StringBuilder();

	public void append(final char c)
	{
		text_.append(c);
	}

	public int length()
	{
		return text_.length();
	}

	public void clear()
	{
		text_.setLength(0);
	}

	@Override
	public String toString()
	{
		return text_.toString();
	}

	public String toString(final int start, final int length)
	{
		return text_.substring(start, start + length);
	}

	public String getSubString(final int start, final int length)
	{
		return toString(start, length);
	}

	public int toInt(final int start, final int length)
	{
		return Integer.parseInt(toString(start, length));
	}

	public long toLong(final int start, final int length)
	{
		return Long.parseLong(toString(start, length));
	}

	public double toDouble(final int start, final int length)
	{
		return Double.parseDouble(toString(start, length));
	}

	public boolean toBoolean(final int start, final int length)
	{
		return Boolean.parseBoolean(toString(start, length));
	}
}
