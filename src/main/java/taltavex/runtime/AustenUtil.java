/*
 * Thin wrappers over the standard parsers; int, long and double throw NumberFormatException on bad
 * text, and booleans are true only for "true", ignoring case.
 */
package taltavex.runtime;

public class AustenUtil
{
	public static final int toInt(final String value)
	{
		return Integer.parseInt(value);
	}

	public static final long toLong(final String value)
	{
		return Long.parseLong(value);
	}

	public static final double toDouble(final String value)
	{
		return Double.parseDouble(value);
	}

	public static final boolean toBoolean(final String value)
	{
		return Boolean.parseBoolean(value);
	}
}
