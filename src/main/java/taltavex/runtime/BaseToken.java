package taltavex.runtime;

/**
 * The base interface for all tokens.
 */
public interface BaseToken
{
	int getIntValue();
	long getLongValue();
	String getStringValue();
	boolean getBooleanValue();
	double getDoubleValue();
	int getLineNumber();
	int getCharacterNumber();
	/**
	 * Elements of an array-valued token, in the order they were collected.
	 */
	BaseToken[] getArrayElements();
}
