/*
 * Tests the DFA lexer runtime with five states covering words, ints, spaces, newlines and doubles.
 * It checks positions, longest match, text-form state code, position variables, base-state
 * switches and unknown text. Each test forms an engine and attaches options that append a
 * formatted line to tokens_. It then lexes a string and compares that list or the text written to
 * errors_.
 */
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
		/**
		 * Five options and no position variables, as STATES needs.
		 */
		GeneratedLexer(final StateHandler[] states)
		{
			super(states, 5, 0);
		}
	}

	/**
	 * Shared by every lex call in a test, so successive runs append to it and a test clears it
	 * when it needs a fresh list.
	 */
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

	/**
	 * Returns tokens_ itself, not a copy.
	 */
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
		// The space after "ab" is read while trying to extend the word, yet it gets column 3, the
		// first column after the accepted text.
		assertEquals(Arrays.asList("word ab 1:1", "space   1:3", "word cd 1:4", "space   1:6", "int 12 1:7", "newline \n 1:9", "word e 2:1"),
				lex(withOptions(design(5, 0, STATES)), "ab cd 12\ne", catcher_));

		lex(withOptions(design(5, 0, STATES)), "ab 12 $x", catcher_);
		assertEquals("1:7: Unknown token '$'", errors());
	}

	@Test
	public void textGivenBackAtEndOfInputIsLexedAgain()
	{
		// "7." cannot finish as a double at end of input. The int "7" is kept, and '.' is lexed
		// again on its own, failing at column 5.
		assertEquals(Arrays.asList("word xy 1:1", "space   1:3", "int 7 1:4"),
				lex(withOptions(design(5, 0, STATES)), "xy 7.", catcher_));
		assertEquals("1:5: Unknown token '.'", errors());
	}

	@Test
	public void commaEndsNumberInTextFormStateCode()
	{
		// In text form a comma ends a number, so "r97,122" is the range of codes 97 to 122 and
		// "c97,c98" is two single characters. Both inputs lex as one word with no error.
		lex(withOptions(new GeneratedLexer(new DFAEngine.StateHandler[] { DFAEngine.generateState("n0,o0,Xr97,122xX") })), "abc", catcher_);
		lex(withOptions(new GeneratedLexer(new DFAEngine.StateHandler[] { DFAEngine.generateState("n0,o0,Xc97,c98xX") })), "ab", catcher_);
		assertEquals(Arrays.asList("word abc 1:1", "word ab 1:1"), tokens_);
		assertEquals("", errors());
	}
	@Test
	public void lexesTokenValuesWithLongestMatchAndRereadsWhatFollows()
	{
		final DFAEngine engine = withOptions(design(5, 0, STATES));
		// These replace options 0, 1 and 4 to read typed values, while spaces and newlines still
		// go through record.
		engine.setOperation(0, environment -> tokens_.add(environment.getTokenStringValue() + " "
				+ environment.getTokenBooleanValue() + " " + environment.getTokenLength() + " " + environment.getTokenLine()));
		engine.setOperation(1, environment -> tokens_.add(environment.getTokenIntValue() + " " + environment.getTokenLongValue()));
		engine.setOperation(4, environment -> tokens_.add(String.valueOf(environment.getTokenDoubleValue())));

		// "12ab" gives int 12 and then word "ab" with length 2, and "3.25" is one double.
		assertEquals(Arrays.asList("true true 4 1", "space   1:5", "12 12", "ab false 2 1", "space   1:10", "3.25", "newline \n 1:15", "no false 2 2"),
				lex(engine, "true 12ab 3.25\nno", catcher_));
	}

	@Test
	public void textFormStateCodeLexesAsIntForm()
	{
		// The same five states written as text: 48,57 are the digit codes, 32 is space, 10 newline
		// and 46 '.'.
		final String[] states = { "n1,o0,Xr97,122xn2,o1,Xr48,57xo2,Xc32xo3,Xc10xX", "n1,o0,Xr97,122xX", "n2,o1,Xr48,57xn3,Xc46xX",
			"n4,o4,Xr48,57xX", "n4,o4,Xr48,57xX" };
		final String text = "ab 1.5\n42 x";
		// Copied because lex returns tokens_, which the next line clears.
		final List<String> expected = new ArrayList<>(lex(withOptions(design(5, 0, STATES)), text, catcher_));
		tokens_.clear();
		assertEquals(expected, lex(withOptions(new GeneratedLexer(DFAEngine.generalAllStates(STATES))), text, catcher_));
		tokens_.clear();
		assertEquals(expected, lex(withOptions(new GeneratedLexer(Arrays.stream(states).map(DFAEngine::generateState)
				.toArray(DFAEngine.StateHandler[]::new))), text, catcher_));
		assertEquals(7, expected.size());
	}

	@Test
	public void positionVariablesMarkPartsOfTheTokenAndDefaultToItsEnds()
	{
		// a quoted string: f0 on the opening quote, h1 and l2 on each character inside
		final DFAEngine engine = design(1, 4, new int[] { 'n', 1, 'f', 0, 'X', 'c', '"', 'x', 'X' },
				new int[] { 'o', 0, 'X', 'c', '"', 'x', 'n', 1, 'h', 1, 'l', 2, 'X', 'a', 'x', 'X' });
		// Unset variables default to the token's ends. Variable 3 is never set and gives 0-5 and
		// 0-2. In the empty string "", variable 1 is unset, so the range runs to the token end and
		// yields the closing quote.
		engine.setOperation(0, environment -> tokens_.add(environment.getTokenStringValueRange(environment.getPositionVariableDefaultLow(0),
				environment.getPositionVariableDefaultHigh(1)) + " " + environment.getPositionVariableDefaultLow(2) + " "
				+ environment.getPositionVariableDefaultLow(3) + "-" + environment.getPositionVariableDefaultHigh(3)));

		assertEquals(Arrays.asList("abc 2 0-5", "\" 0 0-2"), lex(engine, "\"abc\"\"\"", catcher_));
	}

	@Test
	public void optionsMoveToNextLineAndSwitchBaseState()
	{
		// in state 0 '#' switches to state 1, where a letter is a tag that switches back
		final DFAEngine engine = design(4, 0, new int[] { 'o', 0, 'X', 'r', 'a', 'z', 'x', 'o', 1, 'X', 'c', '#', 'x', 'o', 2, 'X', 'c', '\n', 'x', 'X' },
				new int[] { 'o', 3, 'X', 'r', 'a', 'z', 'x', 'X' });
		engine.setOperation(0, record("letter"));
		// '#' only switches to state 1 and records nothing, so in "a#bc" the b is a tag at 1:3.
		// Its option switches back, making c a letter at 1:4.
		engine.setOperation(1, environment -> environment.setBaseState(1));
		engine.setOperation(2, OperationEnvironment::newLine);
		engine.setOperation(3, environment -> {
			record("tag").doOperation(environment);
			environment.setBaseState(0);
		});

		assertEquals(Arrays.asList("letter a 1:1", "tag b 1:3", "letter c 1:4", "letter d 2:1"), lex(engine, "a#bc\nd", catcher_));
	}

	@Test
	public void unknownTextReachesTheCatcherWhichStopsOrGoesOn()
	{
		// GeneralErrorCatcher stops at the unknown character, so "cd" never appears.
		assertEquals(Arrays.asList("word ab 1:1", "space   1:3"), lex(withOptions(design(5, 0, STATES)), "ab $ cd", catcher_));
		assertEquals("1:4: Unknown token '$'", errors());
		assertEquals(true, catcher_.isInError());

		tokens_.clear();
		assertEquals(Arrays.asList("word ab 1:1", "error $ 1:3", "space   1:4", "word cd 1:5"),
				lex(withOptions(design(5, 0, STATES)), "ab$ cd", (text, line, character) -> {
					tokens_.add("error " + text + " " + line + ":" + character);
					return true;
				}));
	}
}
