/*
 * Small stand-in for the outside solar library, written from its callers in taltavex.runtime.
 */
package solar.language;

import java.io.PrintStream;

/**
 * Where errors go.
 */
public class GeneralCommonErrorOutput
{
	final PrintStream output_;

	public GeneralCommonErrorOutput(final PrintStream output)
	{
		output_ = output;
	}
}
