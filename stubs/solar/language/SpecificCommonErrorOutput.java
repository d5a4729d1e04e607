/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.language;

/**
 * Reports errors found at one line and character to a general output.
 */
public class SpecificCommonErrorOutput
{
	private final GeneralCommonErrorOutput general_;
	private final int line_;
	private final int character_;

	public SpecificCommonErrorOutput(final GeneralCommonErrorOutput general, final int line, final int character)
	{
		general_ = general;
		line_ = line;
		character_ = character;
	}

	/**
	 * Writes one line: the position as line:character, then the message.
	 */
	public void generalSyntaxError(final String message)
	{
		general_.output_.println(line_ + ":" + character_ + ": " + message);
	}
}
