/*
 * Memo table of parse results indexed by token position and concrete rule; unfilled cells read as
 * null, and out-of-range indexes throw.
 */
package taltavex.runtime;

public class ElementTable
{
	private final PackratElement[][] store_;
	
	public ElementTable(final int numberOfTokens, final int numberOfConcreteRules)
	{
		store_ = new PackratElement[numberOfTokens][numberOfConcreteRules];
	}
	
	
	public PackratElement getResult(final int tokenIndex, final int ruleIndex)
	{
		return store_[tokenIndex][ruleIndex];
	}
	
	public void setResult(final int tokenIndex, final int ruleIndex, final PackratElement e)
	{
		store_[tokenIndex][ruleIndex] = e;
	}
}
