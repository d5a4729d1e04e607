/*
 * Runs a table-driven lexer. Each state is compiled from a compact code, given as an int array or
 * a string, into nested handler objects, and processText walks the characters through those
 * states. A state is a list of transitions, each made of commands and then matches; transitions
 * are tried in order, and the first whose matches accept the character runs its commands. Commands
 * can name the next state, record an accepting option or record cursor positions. A token ends
 * when no transition matches, when a transition names no next state, or when input runs out; the
 * runner then applies the last recorded option, rewinds the source to that point and restarts at
 * the base state, and text with no option goes to the error catcher.
 */
package taltavex.runtime;

import solar.general.InSetLookup;
import solar.general.SimpleVector;
import solar.general.Source;
import solar.general.base.SimpleStringBuffer;
import solar.io.base.CharacterSource;

public class DFAEngine
{
	/**
	 * Returned when a transition matches but names no next state; decode treats any negative
	 * result as the end of the token.
	 */
	private static final int FINISHED_TOKEN_STATE = -1;
	/**
	 * Returned when no transition matches the character; unlike FINISHED_TOKEN_STATE, this value
	 * makes a multi-transition state go on to its next transition.
	 */
	private static final int FAILED_READ_STATE = -2;

	//
	// transition commands
	//
	public static final int COMMAND_END_CHAR = 'X';

	// next state
	public static final char COMMAND_NEXT_STATE_CHAR = 'n';
	
	// the backend operation to run when reaching this state
	public static final char COMMAND_SET_OPTION_CHAR = 'o';
	
	// sets a position variable to the current location,
	public static final char COMMAND_SET_POSITION_VARIABLE_FIRST_CHAR = 'f';
	/**
	 * Keeps the smallest cursor position seen for the variable within the current token.
	 */
	public static final char COMMAND_SET_POSITION_VARIABLE_MINIMISE_CHAR = 'l';
	/**
	 * Keeps the largest cursor position seen for the variable within the current token.
	 */
	public static final char COMMAND_SET_POSITION_VARIABLE_MAXIMISE_CHAR = 'h';

	//
	// match commands
	//
	public static final char MATCH_END_CHAR = 'x';

	// match any character
	public static final char MATCH_ALL_CHAR = 'a';
	// must match the following character code
	public static final char MATCH_CHARACTER_CHAR = 'c';
	// must be within the following inclusive range
	public static final char MATCH_RANGE_CHAR = 'r';


	/**
	 * Given the character just read and the token length so far, returns the next state index,
	 * FINISHED_TOKEN_STATE or FAILED_READ_STATE; it may also update the runner through commands.
	 */
	protected interface StateHandler
	{
		int decodeTransition(EngineRunner parent, int cursorPosition, int c);
	}

	/**
	 * Tests one character code; built from the 'a', 'c' and 'r' match codes.
	 */
	private interface MatchHandler
	{
		boolean isMatch(int query);
	}

	/**
	 * Takes the state index decided so far and returns the new one; commands other than next-state
	 * pass it through unchanged and act on the runner instead.
	 */
	private interface CommandHandler
	{
		int doCommand(int currentStateIndex, EngineRunner parent, int cursorPosition);
	}
	
	
	/**
	 * Compiles one int-form code row per state and reuses one set of workspaces across rows; index
	 * i of the result handles state i, which is the index that next-state commands refer to.
	 */
	public static final StateHandler[] generalAllStates(final int[][] stateCodes)
	{
		final StateHandler[] result = new StateHandler[stateCodes.length];
		
		final SimpleVector<MatchHandler> matchWorkspace = new SimpleVector<>();
		final SimpleVector<CommandHandler> commandWorkspace = new SimpleVector<>();
		final SimpleVector<StateHandler> transitionWorkspace = new SimpleVector<>();
		
		for (int i = 0; i < result.length; i++)
		{
			result[i] = generateState(stateCodes[i], matchWorkspace, commandWorkspace, transitionWorkspace);
		}
		
		return result;
	}
	
	/**
	 * Allocates fresh workspaces for compiling a single int-form state.
	 */
	public static final StateHandler generateState(final int[] code)
	{
		final SimpleVector<MatchHandler> matchWorkspace = new SimpleVector<>();
		final SimpleVector<CommandHandler> commandWorkspace = new SimpleVector<>();
		final SimpleVector<StateHandler> transitionWorkspace = new SimpleVector<>();
		
		return generateState(code, matchWorkspace, commandWorkspace, transitionWorkspace );
	}
	
	public static final StateHandler generateState(final String code)
	{
		final SimpleVector<MatchHandler> matchWorkspace = new SimpleVector<>();
		final SimpleVector<CommandHandler> commandWorkspace = new SimpleVector<>();
		final SimpleVector<StateHandler> transitionWorkspace = new SimpleVector<>();
		
		return generateState(code, matchWorkspace, commandWorkspace, transitionWorkspace );
	}
	
	/**
	 * Int-form layout: transitions follow one another, each made of command codes with one
	 * argument each and ended by 'X', then match codes ended by 'x'; a final 'X' where a new
	 * transition would start ends the state. For example 'n',3,'X','r','a','z','x','X' moves to
	 * state 3 on any lowercase letter. A missing terminator runs off the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final StateHandler generateState(final int[] code, final SimpleVector<MatchHandler> matchWorkspace,
			final SimpleVector<CommandHandler> commandWorkspace, final SimpleVector<StateHandler> transitionWorkspace)
	{
		int readIndex = 0;
		
		// When generalAllStates shares the workspace, it may still hold the previous state's
		// transitions.
		transitionWorkspace.removeAllElements();
		
		while (code[readIndex] != COMMAND_END_CHAR)
		{
			readIndex = readTransition(code, readIndex, matchWorkspace, commandWorkspace, transitionWorkspace);
		}
		
		// A single transition is its own state handler; zero or several are wrapped, and an empty
		// state whose code starts with 'X' then fails every character.
		if (transitionWorkspace.size() == 1)
		{
			return transitionWorkspace.firstElement();
		}
		else
		{
			return createMultiTransitionState(transitionWorkspace);
		}
	}
	
	/**
	 * The string form uses the same letters but writes each argument in decimal, with a comma
	 * between adjacent numbers, as in "n3Xr97,122xX".
	 */
	public static final StateHandler generateState(final String code, final SimpleVector<MatchHandler> matchWorkspace,
			final SimpleVector<CommandHandler> commandWorkspace, final SimpleVector<StateHandler> transitionWorkspace)
	{
		final CodeReader parser = new CodeReader(code);
		
		transitionWorkspace.removeAllElements();
		
		parser.readAllTransitions(matchWorkspace, commandWorkspace, transitionWorkspace);
		
		if (transitionWorkspace.size() == 1)
		{
			return transitionWorkspace.firstElement();
		}
		else
		{
			return createMultiTransitionState(transitionWorkspace);
		}
	}
	
	
	/**
	 * Holds one operation per option index, filled by setOperation; processText hands this same
	 * array to each runner.
	 */
	private final StateOption[] options_;
	private final int numberOfVariables_;

	private final StateHandler[] stateHandlers_;

	/**
	 * The states array is stored as given, and option slots start null until setOperation fills
	 * them.
	 */
	protected DFAEngine(final StateHandler[] states, final int numberOfOptions, final int numberOfVariables)
	{
		super();

		stateHandlers_ = states;
		numberOfVariables_ = numberOfVariables;
		options_ = new StateOption[numberOfOptions];
	}

	/**
	 * An option index left unset stays null. Recording it clears the token's chosen option, so
	 * unless a later option is recorded the token goes to the error catcher.
	 */
	public void setOperation(final int optionIndex, final StateOption option)
	{
		options_[optionIndex] = option;
	}

	/**
	 * Each call builds a new runner, so the line and column start at 1 and token state starts
	 * empty, while states and options are shared; the whole source is consumed unless the error
	 * catcher stops it.
	 */
	public void processText(final CharacterSource source, final int initialState, final LexErrorCatcher errorCatcher)
	{
		final EngineRunner runner = new EngineRunner(initialState, source, stateHandlers_, options_, numberOfVariables_, errorCatcher);

		runner.decode();
	}

	/**
	 * Ignores the incoming index. Among several next-state commands in one transition, the one
	 * listed first decides, because createMultiCommand runs it last.
	 */
	private static final CommandHandler createCommandNextState(final int newStateIndex)
	{
		return new CommandHandler() {

			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, int cursorPosition)
			{
				return newStateIndex;
			}
		};
	}

	/**
	 * Records the option as the best so far; this also fixes the accepted token length and marks
	 * the source just after the current character.
	 */
	private static final CommandHandler createCommandSetOption(final int optionIndex)
	{
		return new CommandHandler() {

			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, int cursorPosition)
			{
				parent.setOperation(optionIndex);
				return currentStateIndex;
			}
		};
	}

	/**
	 * Stores the position only the first time the variable is set within a token.
	 */
	private static final CommandHandler createCommandSetPositionVariableFirst(final int variableIndex)
	{
		return new CommandHandler() {

			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, int cursorPosition)
			{
				parent.setPositionVariableFirst(variableIndex, cursorPosition);
				return currentStateIndex;
			}
		};
	}

	/**
	 * The first setting in a token just stores the position; later settings keep the smaller of
	 * the two.
	 */
	private static final CommandHandler createCommandSetPositionVariableMinimise(final int variableIndex)
	{
		return new CommandHandler() {

			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, int cursorPosition)
			{
				parent.setPositionVariableMinimise(variableIndex, cursorPosition);
				return currentStateIndex;
			}
		};
	}

	/**
	 * The first setting in a token just stores the position; later settings keep the larger of the
	 * two.
	 */
	private static final CommandHandler createCommandSetPositionVariableMaximise(final int variableIndex)
	{
		return new CommandHandler() {

			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, int cursorPosition)
			{
				parent.setPositionVariableMaximise(variableIndex, cursorPosition);
				return currentStateIndex;
			}
		};
	}

	/**
	 * Shared by every 'a' match, since it holds no state.
	 */
	private static final MatchHandler ALL_MATCH = new MatchHandler() {

		@Override
		public boolean isMatch(final int c)
		{
			return true;
		}
	};

	private static final MatchHandler createMatchCharacter(final int baseCharacter)
	{
		return new MatchHandler() {

			@Override
			public boolean isMatch(final int query)
			{
				if (query == baseCharacter)
				{
					return true;
				}

				return false;
			}
		};
	}

	/**
	 * Both bounds are inclusive: low '0' and high '9' accept all ten digit characters.
	 */
	private static final MatchHandler createMatchRange(final int low, final int inclusiveHigh)
	{
		return new MatchHandler() {

			@Override
			public boolean isMatch(final int query)
			{
				if (query >= low && query <= inclusiveHigh)
				{
					return true;
				}

				return false;
			}
		};
	}

	
	/**
	 * Cursor over the string form of a state; readIndex_ only moves forward, and each transition
	 * must be read as commands then matches.
	 */
	private static final class CodeReader
	{
		private final String code_;
		private int readIndex_;
		private final int codeLength_;
		
		public CodeReader(final String code)
		{
			code_ = code;
			codeLength_ = code.length();
			readIndex_ = 0;
		}
		
		/**
		 * Reads decimal digits up to a comma, which ends the number and is consumed, so "97,122"
		 * yields 97 and then 122; with no digits it returns 0.
		 */
		public int readInteger()
		{
			int value = 0;
			
			while (readIndex_ < codeLength_)
			{
				final char c = code_.charAt(readIndex_);
				
				if (Character.isDigit(c))
				{
					readIndex_++;
					value = (value*10) + (c - '0');
				}
				else if (c == ',')
				{
					readIndex_++;
					break;
				}	
				else
				{
					// Any other character ends the number without being consumed, so "n3X" reads 3
					// and leaves 'X' as the next command letter.
					break;
				}
			}
			
			return value;
		}
		
		/**
		 * Reading past the end throws StringIndexOutOfBoundsException, so a string missing a
		 * terminator ends in an exception.
		 */
		private final char nextChar()
		{
			return code_.charAt(readIndex_++);
		}
		
		/**
		 * Reads command letters, each followed by a decimal argument, up to and including the 'X'
		 * terminator; an unknown letter throws.
		 */
		private final void readCommands(final SimpleVector<CommandHandler> commandStore)
		{
			for (char command; (command = nextChar()) != COMMAND_END_CHAR; )
			{
				switch(command)
				{
				case COMMAND_SET_POSITION_VARIABLE_FIRST_CHAR:
					commandStore.addElement(createCommandSetPositionVariableFirst(readInteger()));
					break;
				case COMMAND_SET_POSITION_VARIABLE_MAXIMISE_CHAR:
					commandStore.addElement(createCommandSetPositionVariableMaximise(readInteger()));
					break;
				case COMMAND_SET_POSITION_VARIABLE_MINIMISE_CHAR:
					commandStore.addElement(createCommandSetPositionVariableMinimise(readInteger()));
					break;
				case COMMAND_NEXT_STATE_CHAR:
					commandStore.addElement(createCommandNextState(readInteger()));
					break;
				case COMMAND_SET_OPTION_CHAR:
					commandStore.addElement(createCommandSetOption(readInteger()));
					break;
					
				default:
					throw new RuntimeException("Unknown command :" + command);
				}
			}
		}
		
		/**
		 * Reads match letters up to and including 'x'. 'r' takes two numbers, which need a comma
		 * between them, so "r97,122" gives 97 and 122; 'a' takes none.
		 */
		public final void readMatches(final SimpleVector<MatchHandler> matchStore)
		{
			for (char matchCommand; (matchCommand = nextChar()) != MATCH_END_CHAR; )
			{
				switch(matchCommand)
				{
				case MATCH_CHARACTER_CHAR:
					matchStore.addElement(createMatchCharacter(readInteger()));
					break;
				case MATCH_RANGE_CHAR:
					final int low = readInteger();
					final int inclusiveHigh = readInteger();
					matchStore.addElement(createMatchRange(low, inclusiveHigh));
					break;
				case MATCH_ALL_CHAR:
					matchStore.addElement(ALL_MATCH);
					break;

				default:
					throw new RuntimeException("Unknown match :" + matchCommand);
				}
			}
		}
		
		/**
		 * Builds one transition. Both stores are shared workspaces, so they are cleared first. A
		 * single command or match is used as it is, otherwise the entries are combined; with no
		 * matches the combined match never succeeds.
		 */
		private final void readSingleTransition(final SimpleVector<MatchHandler> matchStore, final SimpleVector<CommandHandler> commandStore,
				final SimpleVector<StateHandler> transitions)
		{
			matchStore.removeAllElements();
			commandStore.removeAllElements();
			
			readCommands(commandStore);
			
			readMatches(matchStore);
			
			final CommandHandler command;
			if (commandStore.size() == 1)
			{
				command = commandStore.firstElement();
			}
			else
			{
				command = createMultiCommand(commandStore.getAsArray(CommandHandler.class));
			}
			
			final MatchHandler match;
			if (matchStore.size() == 1)
			{
				match = matchStore.firstElement();
			}
			else
			{
				match = createMultiMatch(matchStore.getAsArray(MatchHandler.class));
			}
			
			transitions.addElement(new SingleTransitionHandler(match, command));
		}
		
		/**
		 * Stops on an 'X' at the start of a transition, which closes the state, and leaves the
		 * cursor on it.
		 */
		public final void readAllTransitions(final SimpleVector<MatchHandler> matchWorkspace, final SimpleVector<CommandHandler> commandWorkspace,
				final SimpleVector<StateHandler> transitionStore)
		{
			while (code_.charAt(readIndex_) != COMMAND_END_CHAR)
			{
				readSingleTransition(matchWorkspace, commandWorkspace, transitionStore);
			}
		}
	}
	
	
	/**
	 * Int-form counterpart of CodeReader.readCommands: each command takes two slots, the code and
	 * then its argument, and the returned index points just past 'X'.
	 */
	private static final int readCommands(final int[] code, int readIndex, final SimpleVector<CommandHandler> commandStore)
	{
		for (int command; (command = code[readIndex++]) != COMMAND_END_CHAR; )
		{
			switch(command)
			{
			case COMMAND_SET_POSITION_VARIABLE_FIRST_CHAR:
				commandStore.addElement(createCommandSetPositionVariableFirst(code[readIndex++]));
				break;
			case COMMAND_SET_POSITION_VARIABLE_MAXIMISE_CHAR:
				commandStore.addElement(createCommandSetPositionVariableMaximise(code[readIndex++]));
				break;
			case COMMAND_SET_POSITION_VARIABLE_MINIMISE_CHAR:
				commandStore.addElement(createCommandSetPositionVariableMinimise(code[readIndex++]));
				break;
			case COMMAND_NEXT_STATE_CHAR:
				commandStore.addElement(createCommandNextState(code[readIndex++]));
				break;
			case COMMAND_SET_OPTION_CHAR:
				commandStore.addElement(createCommandSetOption(code[readIndex++]));
				break;
				
			default:
				throw new RuntimeException("Unknown command :" + command);
			}
		}
		
		return readIndex;
	}
	
	/**
	 * Returns the index just past 'x'; 'c' uses one argument slot, 'r' uses two and 'a' uses none.
	 */
	private static final int readMatches(final int[] code, int readIndex, final SimpleVector<MatchHandler> matchStore)
	{
		for (int matchCommand; (matchCommand = code[readIndex++]) != MATCH_END_CHAR; )
		{
			switch(matchCommand)
			{
			case MATCH_CHARACTER_CHAR:
				matchStore.addElement(createMatchCharacter(code[readIndex++]));
				break;
			case MATCH_RANGE_CHAR:
				final int low = code[readIndex++];
				final int inclusiveHigh = code[readIndex++];
				matchStore.addElement(createMatchRange(low, inclusiveHigh));
				break;
			case MATCH_ALL_CHAR:
				matchStore.addElement(ALL_MATCH);
				break;

			default:
				throw new RuntimeException("Unknown match :" + matchCommand);
			}
		}
		
		return readIndex;
	}
	
	/**
	 * Called once per transition of a state. With no commands, the combined command returns
	 * FINISHED_TOKEN_STATE unchanged, so a transition made only of matches ends the token.
	 */
	private static final int readTransition(final int[] code, int readIndex, final SimpleVector<MatchHandler> matchStore,
			final SimpleVector<CommandHandler> commandStore, final SimpleVector<StateHandler> transitions)
	{
		matchStore.removeAllElements();
		commandStore.removeAllElements();
		
		readIndex = readCommands(code, readIndex, commandStore);
		
		readIndex = readMatches(code, readIndex, matchStore);
		
		final CommandHandler command;
		if (commandStore.size() == 1)
		{
			command = commandStore.firstElement();
		}
		else
		{
			command = createMultiCommand(commandStore.getAsArray(CommandHandler.class));
		}
		
		final MatchHandler match;
		if (matchStore.size() == 1)
		{
			match = matchStore.firstElement();
		}
		else
		{
			match = createMultiMatch(matchStore.getAsArray(MatchHandler.class));
		}
		
		transitions.addElement(new SingleTransitionHandler(match, command));
		
		return readIndex;
	}
	
	
	/**
	 * True if any listed match accepts; an empty list never matches. Matches hold no state, so
	 * scanning in reverse does not change the result.
	 */
	private static final MatchHandler createMultiMatch(final MatchHandler[] matches)
	{
		final int matchesLoopStart = matches.length-1;
		
		return new MatchHandler()
		{
			@Override
			public boolean isMatch(final int query)
			{
				for (int i = matchesLoopStart; i >= 0; i--)
				{
					if (matches[i].isMatch(query))
					{
						return true;
					}
				}
				
				return false;
			}
		};
	}
	
	/**
	 * Reverses the list and then scans it from the end, so transitions are tried in the order they
	 * were read. With transitions t0, t1, t2 the array holds t2, t1, t0, and the loop visits
	 * indexes 2, 1, 0, that is t0 first.
	 */
	private static final StateHandler createMultiTransitionState(final Source<StateHandler> transitionBase)
	{
		final StateHandler[] reversed = new StateHandler[transitionBase.size()];
		
		final int transitionLoopStart = reversed.length - 1;
		
		for (int i = 0; i < reversed.length; i++)
		{
			reversed[i] = transitionBase.get(transitionLoopStart-i);
		}
		
		return new StateHandler()
		{
			@Override
			public int decodeTransition(final EngineRunner parent, final int cursorPosition, final int c)
			{
				for (int i = transitionLoopStart; i >= 0; i--)
				{
					final int newStateIndex = reversed[i].decodeTransition(parent, cursorPosition, c);
					
					// A FAILED_READ_STATE result moves on to the next transition. A next state or
					// FINISHED_TOKEN_STATE ends the search, so later transitions do not run their
					// commands for this character.
					if (newStateIndex >= 0 || newStateIndex == FINISHED_TOKEN_STATE)
					{
						return newStateIndex;
					}
				}
				
				return FAILED_READ_STATE;
			}
		};
	}
	
	/**
	 * Runs the commands from last to first, feeding each the index the previous one returned. For
	 * "n3,o1X" the option is recorded first, returning FINISHED_TOKEN_STATE, and then the
	 * next-state command turns that into 3.
	 */
	private static final CommandHandler createMultiCommand(final CommandHandler[] commands)
	{
		final int commandsLoopStart = commands.length-1;
		
		return new CommandHandler()
		{
			@Override
			public int doCommand(int currentStateIndex, final EngineRunner parent, final int cursorPosition)
			{
				for (int i = commandsLoopStart; i >= 0; i--)
				{
					currentStateIndex = commands[i].doCommand(currentStateIndex, parent, cursorPosition);
				}
				
				return currentStateIndex;
			}
		};
	}
	
	

	/**
	 * Pairs one match with one command; the command runs only when the character matches, so
	 * failing transitions leave the runner untouched.
	 */
	private static final class SingleTransitionHandler implements StateHandler
	{
		private final MatchHandler match_;
		private final CommandHandler command_;

		public SingleTransitionHandler(final MatchHandler match, final CommandHandler command)
		{
			super();

			match_ = match;
			command_ = command;
		}

		@Override
		public int decodeTransition(final EngineRunner parent, final int cursorPosition, final int c)
		{
			if (match_.isMatch(c))
			{
				// Commands start from FINISHED_TOKEN_STATE, which stays the result unless a
				// next-state command replaces it.
				return command_.doCommand(FINISHED_TOKEN_STATE, parent, cursorPosition);
			}
			else
			{
				return FAILED_READ_STATE;
			}
		}
	}

	/**
	 * Lexing state for one processText call. tokenText_ holds every character read since the token
	 * began, while tokenLength_ marks the prefix accepted by the last recorded option; the token
	 * getters expose only that prefix to the running operation.
	 */
	private static final class EngineRunner implements OperationEnvironment
	{
		private final SimpleStringBuffer tokenText_;
		private final CharacterSource textSource_;
		private final StateOption[] options_;
		// if no error has occured
		private boolean noError_ = true;

		// length of the token text at the most recently chosen option
		private int tokenLength_ = 0;
		/**
		 * Column of the next character to read, counting from 1; checkToken moves it back when
		 * unaccepted characters will be read again.
		 */
		private int lineNumber_;
		private int characterNumber_;
		/**
		 * Line and column where the current token began, captured by resetToken.
		 */
		private int tokenLineNumber_;
		private int tokenCharacterNumber_;

		// most recently best token
		private StateOption bestOperation_;
		/**
		 * Cursor positions recorded by commands for this token; an entry is valid only while
		 * variableUsed_ holds its index, and that set is emptied at each token start.
		 */
		private final int[] variables_;
		private final InSetLookup variableUsed_;

		private final LexErrorCatcher errorCatcher_;
		/**
		 * State each token starts from; an operation can change it through setBaseState.
		 */
		private int baseStateIndex_;

		private final StateHandler[] stateHandlers_;

		public EngineRunner(final int baseStateIndex, final CharacterSource textSource, final StateHandler[] states,
				final StateOption[] options, final int numberOfVariables, final LexErrorCatcher errorCatcher)
		{
			super();

			tokenText_ = new SimpleStringBuffer();

			baseStateIndex_ = baseStateIndex;
			errorCatcher_ = errorCatcher;
			stateHandlers_ = states;

			variables_ = new int[numberOfVariables];
			variableUsed_ = new InSetLookup(numberOfVariables);

			textSource_ = textSource;

			options_ = options;

			reset();
		}

		@Override
		public int getTokenLength()
		{
			return tokenLength_;
		}

		/**
		 * Clamps both ends into 0..tokenLength_ and never returns a reversed range: with
		 * tokenLength_ 5, (-3, 100) gives 0..5 and (4, 2) gives an empty string. This also keeps a
		 * variable recorded beyond the accepted prefix inside it.
		 */
		@Override
		public String getTokenStringValueRange(int startIndexInclusive, int endIndexExclusive)
		{
			// adjust the range so we can't access regions of characters we don't want
			if (startIndexInclusive < 0)
			{
				startIndexInclusive = 0;
			}
			else if (startIndexInclusive >= tokenLength_)
			{
				startIndexInclusive = tokenLength_;
			}

			if (endIndexExclusive < startIndexInclusive)
			{
				endIndexExclusive = startIndexInclusive;
			}
			else if (endIndexExclusive >= tokenLength_)
			{
				endIndexExclusive = tokenLength_;
			}

			return tokenText_.getSubString(startIndexInclusive, endIndexExclusive - startIndexInclusive);
		}

		@Override
		public int getPositionVariableDefaultLow(final int variableIndex)
		{
			// An unset variable defaults to 0, the token start.
			if (variableUsed_.isInSet(variableIndex))
			{
				return variables_[variableIndex];
			}

			return 0;
		}

		@Override
		public int getPositionVariableDefaultHigh(final int variableIndex)
		{
			// An unset variable defaults to tokenLength_, the end of the accepted text, so a range
			// built from two unset variables spans the whole token.
			if (variableUsed_.isInSet(variableIndex))
			{
				return variables_[variableIndex];
			}

			return tokenLength_;
		}

		/**
		 * Called when an option is reached; the length and the source mark are taken after the
		 * current character, so a later failure rewinds to just after it.
		 */
		public void setOperation(final StateOption option)
		{
			bestOperation_ = option;

			tokenLength_ = tokenText_.length();
			textSource_.mark();
		}
		
		public void setOperation(final int operationIndex)
		{
			setOperation(options_[operationIndex]);
		}

		@Override
		public int getTokenLine()
		{
			return tokenLineNumber_;
		}

		@Override
		public int getTokenCharacter()
		{
			return tokenCharacterNumber_;
		}

		@Override
		public String getTokenStringValue()
		{
			// Covers only the accepted prefix; characters read past it are left out.
			return tokenText_.toString(0, tokenLength_);
		}

		@Override
		public int getTokenIntValue()
		{
			// Parses only the accepted prefix, through the buffer's own conversion; the long,
			// double and boolean getters do the same.
			return tokenText_.toInt(0, tokenLength_);
		}

		@Override
		public double getTokenDoubleValue()
		{
			return tokenText_.toDouble(0, tokenLength_);
		}

		@Override
		public long getTokenLongValue()
		{
			return tokenText_.toLong(0, tokenLength_);
		}

		@Override
		public boolean getTokenBooleanValue()
		{
			return tokenText_.toBoolean(0, tokenLength_);
		}

		/**
		 * Steps two ints at a time, because each int-form command is a code followed by one
		 * argument, and returns the index after the terminator: for 'n',5,'o',2,'X' starting at 0
		 * it checks 0, 2 and 4, then returns 5.
		 */
		public static final int getCommandSkipIndex(final int[] state, int commandStartIndex)
		{
			while (state[commandStartIndex] != COMMAND_END_CHAR)
			{
				commandStartIndex += 2;
			}

			return commandStartIndex + 1;
		}

		public void reset()
		{
			noError_ = true;

			lineNumber_ = 1;
			characterNumber_ = 1;

			resetToken();
		}

		/**
		 * Runs after every token: the next token starts at the current line and column, with no
		 * option, no variables and empty text.
		 */
		public void resetToken()
		{
			tokenLineNumber_ = lineNumber_;
			tokenCharacterNumber_ = characterNumber_;

			bestOperation_ = null;

			tokenLength_ = 0;

			variableUsed_.setEmpty();

			tokenText_.clear();
		}

		/**
		 * The runner does not detect line breaks itself; line numbers change only when an
		 * operation calls this.
		 */
		@Override
		public void newLine()
		{
			lineNumber_++;
			characterNumber_ = 1;
		}

		/**
		 * checkToken reads the base state after the operation runs, so a change here applies from
		 * the next token on.
		 */
		@Override
		public void setBaseState(final int stateIndex)
		{
			baseStateIndex_ = stateIndex;
		}

		/**
		 * Closes the current token. For example, with "ab" read and an option recorded after 'a',
		 * tokenLength_ is 1: the column returns to the token start plus 1, the operation runs on
		 * "a", and 'b' is read again as the start of the next token.
		 */
		private int checkToken(final int fallbackState)
		{
			final int newStateIndex;

			if (bestOperation_ != null)
			{
				// The characters read past the accepted text are read again, so the column goes
				// back to just after it before the operation can move it.
				characterNumber_ = tokenCharacterNumber_ + tokenLength_;

				// Runs before the source is rewound and before the base state is read, so the
				// operation sees the accepted text and any setBaseState call takes effect just
				// below.
				bestOperation_.doOperation(this);

				textSource_.revertToMark();

				newStateIndex = baseStateIndex_;
			}
			else
			{
				newStateIndex = fallbackState;
				// With no option, all the text read is reported and dropped rather than read
				// again; lexing continues only if the catcher returns true and characters remain.
				noError_ = errorCatcher_.invalidToken(tokenText_.toString(), tokenLineNumber_, tokenCharacterNumber_)
						&& textSource_.isHasMoreCharacters();
			}

			resetToken();

			return newStateIndex;
		}

		private final void setPositionVariableFirst(final int index, final int cursorPosition)
		{
			if (!variableUsed_.isInSet(index))
			{
				variables_[index] = cursorPosition;
				variableUsed_.addValue(index);
			}
		}

		private final void setPositionVariableMinimise(final int index, final int cursorPosition)
		{
			if (!variableUsed_.isInSet(index))
			{
				variables_[index] = cursorPosition;
				variableUsed_.addValue(index);
			}
			else if (cursorPosition < variables_[index])
			{
				variables_[index] = cursorPosition;
			}
		}

		private final void setPositionVariableMaximise(final int index, final int cursorPosition)
		{
			if (!variableUsed_.isInSet(index))
			{
				variables_[index] = cursorPosition;
				variableUsed_.addValue(index);
			}
			else if (cursorPosition > variables_[index])
			{
				variables_[index] = cursorPosition;
			}
		}

		/**
		 * Main loop: each character is appended and given to the current state, and a negative
		 * result or the end of input closes the token through checkToken. Empty input produces no
		 * token and no error.
		 */
		public final void decode()
		{
			final CharacterSource text = textSource_;
			final SimpleStringBuffer tokenText = tokenText_;

			int currentStateIndex = baseStateIndex_;

			while (noError_ && text.isHasMoreCharacters())
			{
				final char c = text.getNextCharacter();

				// Now the column after c; checkToken may move it back.
				characterNumber_++;

				tokenText.append(c);

				// The cursor position is the token length including c, so a variable set on a
				// token's first character holds 1.
				currentStateIndex = stateHandlers_[currentStateIndex].decodeTransition(this, tokenText_.length(), c);

				// Input may end in the middle of a token; that leftover is resolved the same way as a
				// token cut short by a failed transition, and any text it gives back is lexed again.
				if (currentStateIndex < 0 || !text.isHasMoreCharacters())
				{
					currentStateIndex = checkToken(baseStateIndex_);
				}
			}
		}
	}
}
