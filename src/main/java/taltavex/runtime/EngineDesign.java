/*
 * Collects one int-form code per state index, then wraps the compiled handlers with the option and
 * variable counts into a DFAEngine.
 */
package taltavex.runtime;

public class EngineDesign
{
	private final DFAEngine.StateHandler[] states_;
	private final int numberOfOptions_;
	private final int numberOfVariables_;
	
	public EngineDesign(final int numberOfStates, final int numberOfOptions, final int numberOfVariables)
	{
		states_ = new DFAEngine.StateHandler[numberOfStates];
		
		numberOfOptions_ = numberOfOptions;
		numberOfVariables_ = numberOfVariables;
	}
	
	/**
	 * For example, setState(0, 'o', 2, 'X', 'r', '0', '9', 'x', 'X') makes state 0 record option 2
	 * on a digit and end the token.
	 */
	public void setState(final int stateIndex, final int ... commands)
	{
		states_[stateIndex] = DFAEngine.generateState(commands);
	}
	
	public DFAEngine formEngine()
	{
		return new DFAEngine(states_, numberOfOptions_, numberOfVariables_);
	}
}
