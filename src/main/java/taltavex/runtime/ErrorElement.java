/*
 * Single shared result whose resolved value is null and whose width is -1, with no state of its
 * own.
 */
package taltavex.runtime;

public class ErrorElement implements PackratElement
{
	private final static ErrorElement INSTANCE = new ErrorElement();
	
	private ErrorElement() { super(); }
	
	public final static ErrorElement getInstance() { return INSTANCE; }
	
	@Override
	public ResolvedPackratElement getResolved()
	{
		return null;
	}

	@Override
	public int getWidth()
	{
		return -1;
	}
}
