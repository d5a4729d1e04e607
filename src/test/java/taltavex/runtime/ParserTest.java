/*
 * Tests the parse-side runtime: GeneralErrorCatcher messages, replay and text form of
 * ResolvedPackratElement, its mark stack, typed base arguments with defaults, and ElementTable
 * lookups. Tokens are anonymous BaseToken objects that parse their text on demand. Recorder turns
 * a replay into a flat list with braces around each sub-node.
 */
package taltavex.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import solar.language.GeneralCommonErrorOutput;

public class ParserTest
{
	/**
	 * The value getters parse the text only when called, so a non-numeric text fails at that call
	 * and not here.
	 */
	private static BaseToken token(final String text, final int line, final int character)
	{
		return new BaseToken()
		{
			public int getIntValue() { return AustenUtil.toInt(text); }
			public long getLongValue() { return AustenUtil.toLong(text); }
			public String getStringValue() { return text; }
			public boolean getBooleanValue() { return AustenUtil.toBoolean(text); }
			public double getDoubleValue() { return AustenUtil.toDouble(text); }
			public int getLineNumber() { return line; }
			public int getCharacterNumber() { return character; }
			public BaseToken[] getArrayElements() { return new BaseToken[0]; }
		};
	}

	private static BaseToken token(final String text)
	{
		return token(text, 1, 1);
	}

	private static final class Recorder implements NodeConstruction
	{
		final List<String> seen_ = new ArrayList<>();

		public void addSubNode(final int index, final ResolvedPackratElement child)
		{
			seen_.add("node " + index + " {");
			// Recurses with the same recorder, so nested entries land between the braces.
			child.updateConstruction(this);
			seen_.add("}");
		}

		public void addSubToken(final int index, final BaseToken baseToken)
		{
			seen_.add(index + " " + baseToken.getStringValue());
		}
	}

	@Test
	public void parseErrorsAreWrittenWithTokenPositions()
	{
		final ByteArrayOutputStream errors = new ByteArrayOutputStream();
		final GeneralErrorCatcher catcher = new GeneralErrorCatcher(new GeneralCommonErrorOutput(new PrintStream(errors, true)));
		assertFalse(catcher.isInError());

		// The second token's position prefixes the message, and the first token is reported as the
		// last parsed token.
		catcher.incompleteParse(token("a", 1, 2), token("b", 3, 4));
		catcher.failedParse(token("c", 5, 6));

		assertEquals("3:4: Incomplete parse 'b' (last parsed token at 1, 2)\n5:6: Failed parse 'c'", errors.toString().trim());
		assertTrue(catcher.isInError());
	}

	@Test
	public void resultReplaysOldestFirstWithChildren()
	{
		final ResolvedPackratElement child = new ResolvedPackratElement();
		child.addSubToken(0, token("x"));
		final ResolvedPackratElement result = new ResolvedPackratElement();
		result.setDetails(3, 7);
		result.addSubToken(1, token("a"));
		result.addSubNode(2, child);
		result.addSubToken(3, token("b"));

		final Recorder recorder = new Recorder();
		result.updateConstruction(recorder);

		assertEquals(Arrays.asList("1 a", "node 2 {", "0 x", "}", "3 b"), recorder.seen_);
		assertEquals(3, result.getWidth());
		assertEquals(7, result.getType());
		// The text form lists entries newest first, the reverse of the replay order above.
		assertEquals("BaseArgs{}:Subs{Token(3):[b], SubNode(2)[BaseArgs{}:Subs{Token(0):[x]}], Token(1):[a]}", result.toString());
	}

	@Test
	public void marksUndoBumpAndRemove()
	{
		final ResolvedPackratElement result = new ResolvedPackratElement();
		result.addSubToken(0, token("a"));
		result.mark();
		result.addSubToken(1, token("b"));
		result.addBaseArgument(1, token("1"));
		result.setDetails(2, 0);
		// Undo drops the token, base argument and width set after the mark, so the width returns
		// to 0.
		result.undoToMark();
		assertEquals("BaseArgs{}:Subs{Token(0):[a]}", result.toString());
		assertEquals(0, result.getWidth());

		result.mark();
		result.addSubToken(1, token("b"));
		result.mark();
		result.addSubToken(2, token("c"));
		// Moves the last mark to the current end, so the next undo keeps "c" and drops only "d".
		result.bumpLastMark();
		result.addSubToken(3, token("d"));
		result.undoToMark();
		assertEquals("BaseArgs{}:Subs{Token(2):[c], Token(1):[b], Token(0):[a]}", result.toString());

		result.mark();
		result.addSubToken(4, token("e"));
		// Drops the newest mark without undoing. The undo above already used up the bumped mark,
		// so the next undo reaches the mark set after "a" and removes b, c and e.
		result.removeLastMark();
		assertEquals("BaseArgs{}:Subs{Token(4):[e], Token(2):[c], Token(1):[b], Token(0):[a]}", result.toString());
		result.undoToMark();
		assertEquals("BaseArgs{}:Subs{Token(0):[a]}", result.toString());
	}

	@Test
	public void baseArgumentsNewestWinsElseDefault()
	{
		final ResolvedPackratElement result = new ResolvedPackratElement();
		result.addBaseArgument(1, token("5"));
		result.addBaseArgument(2, token("2.5"));
		// Index 1 is set twice, and the newest value, 9, wins.
		result.addBaseArgument(1, token("9"));
		result.addSubToken(3, token("4"));

		assertEquals(9, result.getBaseTokenIntValue(1));
		assertEquals(2.5, result.getBaseTokenDoubleValue(2), 0.0);
		// Index 3 holds only a sub-token, not a base argument, so reads fall back to 0, 0.0 or the
		// given default.
		assertEquals(0, result.getBaseTokenIntValue(3));
		assertEquals(-1, result.getBaseTokenIntValue(3, -1));
		assertEquals(0.0, result.getBaseTokenDoubleValue(3), 0.0);
		assertEquals(1.5, result.getBaseTokenDoubleValue(3, 1.5), 0.0);
	}

	@Test
	public void tableKeepsResultsByTokenAndRule()
	{
		final ElementTable table = new ElementTable(2, 3);
		final ResolvedPackratElement result = new ResolvedPackratElement();
		table.setResult(0, 1, result);
		// ErrorElement marks a failed result: its cell is not null, but it has no resolved element
		// and width -1.
		table.setResult(1, 2, ErrorElement.getInstance());

		assertSame(result, table.getResult(0, 1).getResolved());
		// A cell that was never set reads as null.
		assertNull(table.getResult(1, 1));
		assertNull(table.getResult(1, 2).getResolved());
		assertEquals(-1, table.getResult(1, 2).getWidth());
	}
}
