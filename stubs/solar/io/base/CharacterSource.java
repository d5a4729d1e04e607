/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.io.base;

/**
 * Reads the characters of a string in order; a mark lets the reader go back and read again
 * the characters after it.
 */
public class CharacterSource
{
	private final String text_;
	private int position_ = 0;
	private int mark_ = 0;

	public CharacterSource(final String text)
	{
		text_ = text;
	}

	public boolean isHasMoreCharacters()
	{
		return position_ < text_.length();
	}

	public char getNextCharacter()
	{
		return text_.charAt(position_++);
	}

	public void mark()
	{
		mark_ = position_;
	}

	public void revertToMark()
	{
		position_ = mark_;
	}
}
