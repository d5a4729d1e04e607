/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.general;

import java.util.BitSet;

/**
 * A set of small non-negative ints below the size given at construction.
 */
public class InSetLookup
{
	private final BitSet values_;

	public InSetLookup(final int size)
	{
		values_ = new BitSet(size);
	}

	public boolean isInSet(final int value)
	{
		return values_.get(value);
	}

	public void addValue(final int value)
	{
		values_.set(value);
	}

	public void setEmpty()
	{
		values_.clear();
	}
}
