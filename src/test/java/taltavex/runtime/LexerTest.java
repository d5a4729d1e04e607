package taltavex.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import solar.io.base.CharacterSource;
import solar.language.GeneralCommonErrorOutput;

public class LexerTest
{
	// options: 0 word, 1 int, 2 space, 3 newline, 4 double
	private static final int[][] STATES = {
		{ 'n', 1, 'o', 0, 'X', 'r', 'a', 'z', 'x', 'n', 2, 'o', 1, 'X', 'r', '0', '9', 'x',
			'o', 2, 'X', 'c', ' ', 'x', 'o', 3, 'X', 'c', '\n', 'x', 'X' },
		{ 'n', 1, 'o', 0, 'X', 'r', 'a', 'z', 'x', 'X' },
		{ 'n', 2, 'o', 1, 'X', 'r', '0', '9', 'x', 'n', 3, 'X', 'c', '.', 'x', 'X' },
		{ 'n', 4, 'o', 4, 'X', 'r', '0', '9', 'x', 'X' },
		{ 'n', 4, 'o', 4, 'X', 'r', '0', '9', 'x', 'X' },
	};

	/**
	 * What generated code does with text-form state code.
	 */
	private static final class GeneratedLexer extends DFAEngine
	{
		GeneratedLexer(final StateHandler[] states)
		{
			super(states, 5, 0);
		}
	}

	private final List<String> tokens_ = new ArrayList<>();
	private final ByteArrayOutputStream errors_ = new ByteArrayOutputStream();
	private final GeneralErrorCatcher catcher_ = new GeneralErrorCatcher(new GeneralCommonErrorOutput(new PrintStream(errors_, true)));

	private StateOption record(final String kind)
	{
		return environment -> tokens_.add(kind + " " + environment.getTokenStringValue() + " "
				+ environment.getTokenLine() + ":" + environment.getTokenCharacter());
	}

	private DFAEngine withOptions(final DFAEngine engine)
	{
		engine.setOperation(0, record("word"));
		engine.setOperation(1, record("int"));
		engine.setOperation(2, record("space"));
		engine.setOperation(3, environment -> {
			record("newline").doOperation(environment);
			environment.newLine();
		});
		engine.setOperation(4, record("double"));
		return engine;
	}

	private static DFAEngine design(final int numberOfOptions, final int numberOfVariables, final int[]... states)
	{
		final EngineDesign design = new EngineDesign(states.length, numberOfOptions, numberOfVariables);
		for (int i = 0; i < states.length; i++)
		{
			design.setState(i, states[i]);
		}
		return design.formEngine();
	}

	private List<String> lex(final DFAEngine engine, final String text, final LexErrorCatcher catcher)
	{
		engine.processText(new CharacterSource(text), 0, catcher);
		return tokens_;
	}

	private String errors()
	{
		return errors_.toString().trim();
	}

	@Test
	public void columnsFollowAcceptedTextNotCharactersReadAgain()
	{
		assertEquals(Arrays.asList("word ab 1:1", "space   1:3", "word cd 1:4", "space   1:6", "int 12 1:7", "newline \n 1:9", "word e 2:1"),
				lex(withOptions(design(5, 0, STATES)), "ab cd 12\ne", catcher_));

		lex(withOptions(design(5, 0, STATES)), "ab 12 $x", catcher_);
		assertEquals("1:7: Unknown token '$'", errors());
	}

	@Test
	public void textGivenBackAtEndOfInputIsLexedAgain()
	{
		assertEquals(Arrays.asList("word xy 1:1", "space   1:3", "int 7 1:4"),
				lex(withOptions(design(5, 0, STATES)), "xy 7.", catcher_));
		assertEquals("1:5: Unknown token '.'", errors());
	}

	@Test
	public void commaEndsNumberInTextFormStateCode()
	{
		lex(withOptions(new GeneratedLexer(new DFAEngine.StateHandler[] { DFAEngine.generateState("n0,o0,Xr97,122xX") })), "abc", catcher_);
		lex(withOptions(new GeneratedLexer(new DFAEngine.StateHandler[] { DFAEngine.generateState("n0,o0,Xc97,c98xX") })), "ab", catcher_);
		assertEquals(Arrays.asList("word abc 1:1", "word ab 1:1"), tokens_);
		assertEquals("", errors());
	}
}
