/*
 * Builds a three-state lexer for lowercase words, digit runs, spaces and newlines, then lexes the
 * first argument, or empty text if none is given. It prints each token's index, kind, text and
 * line:column. Every option callback appends a Token to one shared result, which is replayed into
 * a printing construction after lexing. Unknown characters go to a catcher that writes to standard
 * error.
 */
import solar.io.base.CharacterSource;
import solar.language.GeneralCommonErrorOutput;
import taltavex.runtime.AustenUtil;
import taltavex.runtime.BaseToken;
import taltavex.runtime.EngineDesign;
import taltavex.runtime.DFAEngine;
import taltavex.runtime.GeneralErrorCatcher;
import taltavex.runtime.NodeConstruction;
import taltavex.runtime.ResolvedPackratElement;

/**
 * Does the part of generated code: lexes the argument into words, integers, spaces and newlines,
 * collects the tokens in a parse result and replays them into a construction that prints them.
 */
public class Tokens
{
	/**
	 * The value getters parse the stored text when called, so getIntValue on a word token such as
	 * "4x" throws NumberFormatException.
	 */
	record Token(String kind, String text, int line, int column) implements BaseToken
	{
		public int getIntValue() { return AustenUtil.toInt(text); }
		public long getLongValue() { return AustenUtil.toLong(text); }
		public String getStringValue() { return text; }
		public boolean getBooleanValue() { return AustenUtil.toBoolean(text); }
		public double getDoubleValue() { return AustenUtil.toDouble(text); }
		public int getLineNumber() { return line; }
		public int getCharacterNumber() { return column; }
		public BaseToken[] getArrayElements() { return new BaseToken[0]; }
	}

	public static void main(final String[] args)
	{
		// state 0: a-z to state 1 (word), 0-9 to state 2 (int), ' ' (space), '\n' (newline)
		final EngineDesign design = new EngineDesign(3, 4, 0);
		design.setState(0, 'n', 1, 'o', 0, 'X', 'r', 'a', 'z', 'x', 'n', 2, 'o', 1, 'X', 'r', '0', '9', 'x',
				'o', 2, 'X', 'c', ' ', 'x', 'o', 3, 'X', 'c', '\n', 'x', 'X');
		// States 1 and 2 loop on their own range, so "12ab" lexes as int "12" and then word "ab".
		design.setState(1, 'n', 1, 'o', 0, 'X', 'r', 'a', 'z', 'x', 'X');
		design.setState(2, 'n', 2, 'o', 1, 'X', 'r', '0', '9', 'x', 'X');
		final DFAEngine engine = design.formEngine();

		final ResolvedPackratElement result = new ResolvedPackratElement();
		final String[] kinds = { "word", "int", "space", "newline" };
		for (int i = 0; i < kinds.length; i++)
		{
			final String kind = kinds[i];
			// Option i runs kinds[i], so the order of kinds must match the option numbers in the
			// state code: 0 word, 1 int, 2 space, 3 newline.
			engine.setOperation(i, environment -> {
				final Token token = new Token(kind, environment.getTokenStringValue(), environment.getTokenLine(),
						environment.getTokenCharacter());
				// The width is the next free index: the first token goes at 0, then setDetails
				// raises the width to 1, and so on.
				result.addSubToken(result.getWidth(), token);
				result.setDetails(result.getWidth() + 1, 0);
				if (kind.equals("newline"))
				{
					environment.newLine();
				}
			});
		}

		engine.processText(new CharacterSource(args.length > 0 ? args[0] : ""), 0,
				new GeneralErrorCatcher(new GeneralCommonErrorOutput(System.err)));

		result.updateConstruction(new NodeConstruction() {
			public void addSubToken(final int index, final BaseToken baseToken)
			{
				final Token token = (Token)baseToken;
				// Newlines are escaped so that each token prints on a single line.
				System.out.println(index + " " + token.kind() + " '" + token.getStringValue().replace("\n", "\\n") + "' at "
						+ token.getLineNumber() + ":" + token.getCharacterNumber());
			}

			public void addSubNode(final int index, final ResolvedPackratElement child)
			{
				child.updateConstruction(this);
			}
		});
	}
}
