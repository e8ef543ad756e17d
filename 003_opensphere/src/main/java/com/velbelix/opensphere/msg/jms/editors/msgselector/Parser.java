/*
 * Runs as a low-priority thread that every five seconds re-reads an editor pane's text, checks its
 * syntax, and sets the pane's tooltip and highlight from the result. validate resets the scanner,
 * primes the first character and token, then calls the recursive-descent methods from
 * parseSelector down to parseValue; each consumes the current token through nextToken, which scans
 * characters on demand through advance. parsePredicate tries a range form speculatively, using
 * saveState, restoreState and discardState over a stack of BackupState snapshots to rewind the
 * scanner when it does not match. A failure is thrown as SyntaxeErrorException carrying the
 * offending token's range, newline count and expected and found types, and its toString becomes
 * the tooltip.
 */
package com.velbelix.opensphere.msg.jms.editors.msgselector;

import java.util.LinkedList;

public class Parser extends Thread
{
	/**
	 * Display names indexed by token type plus one, so END_OF_INPUT (-1) maps to slot 0 and
	 * INTEGER (19) to slot 20; SyntaxeErrorException.tokenName reads it. It can read TEXTS while
	 * an instance is built because the static block filling TEXTS runs at class initialization,
	 * before any constructor.
	 */
	public String[] tokenNames =
	{ TEXTS[26], "", "", TEXTS[32], TEXTS[30], TEXTS[17], TEXTS[18], TEXTS[23], TEXTS[28], TEXTS[29], TEXTS[15], TEXTS[16], TEXTS[22], TEXTS[19], "",
			TEXTS[31], TEXTS[21], TEXTS[24], TEXTS[25], TEXTS[27], TEXTS[20] };

	/**
	 * Token type codes shared by scanner and parser; the codes run contiguously from -1 to 19
	 * because tokenNames is indexed by code plus one.
	 */
	public static final int END_OF_INPUT = -1;

	public static final int LEFT_PAREN = 0;

	public static final int RIGHT_PAREN = 1;

	public static final int AND = 2;

	public static final int OR = 3;

	public static final int NOT = 4;

	public static final int IDENTIFIER = 5;

	public static final int COMPARISON = 6;

	public static final int IS = 7;

	public static final int IN = 8;

	public static final int LIKE = 9;

	public static final int BETWEEN = 10;

	public static final int NULL = 11;

	public static final int STRING_LITERAL = 12;

	public static final int COMMA = 13;

	public static final int ESCAPE = 14;

	public static final int APPROXIMATE_NUMBER = 15;

	public static final int UNUSED_TOKEN = 16;

	public static final int SIGN = 17;

	public static final int SLASH_OR_STAR = 18;

	public static final int INTEGER = 19;

	/**
	 * Index of the next character advance will read, which is one past currentChar's index.
	 */
	int pos = 0;

	/**
	 * Set to pos when a token begins, so it is the token's first character index plus one; for
	 * input "a = 1" the identifier gets 1 and '=' gets 3.
	 */
	int tokenStart;

	/**
	 * Count of newline characters read so far, passed into every syntax error.
	 */
	int line = 0;

	String input;

	/**
	 * One-character lookahead; advance sets it to '#' once input runs out, and atEnd tells that
	 * apart from a real '#'.
	 */
	char currentChar;

	String tokenText;

	int tokenType;

	boolean atEnd = false;

	JMsgSelectorEditorPane editorPane;

	/**
	 * Stack of scanner snapshots for backtracking, recreated at each validate so entries left by
	 * an exception in an earlier run are dropped.
	 */
	LinkedList<BackupState> backups;

	/**
	 * Checked only after each validate pass, so a stop request takes effect once the current sleep
	 * and check finish.
	 */
	boolean stopped = false;

	public Parser(JMsgSelectorEditorPane editorPane)
	{
		this.editorPane = editorPane;
	}

	public void requestStop()
	{
		stopped = true;
	}

	@Override
	public void run()
	{
		// Each pass sleeps five seconds before validating, so the first check comes five seconds
		// after start; any Throwable, including interruption of the sleep, is printed and the loop
		// goes on until requestStop has been called.
		setPriority(Thread.MIN_PRIORITY);
		do
		{
			try
			{
				Thread.sleep(5000);
				validate();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		while (!stopped);

	}

	public void validate()
	{
		// A disabled pane is not checked and its tooltip is cleared.
		if (!editorPane.isEnabled())
		{
			editorPane.setToolTipText(null);
			return;
		}
		String input = editorPane.getText();
		this.backups = new LinkedList<BackupState>();
		this.input = input;
		// Reset scanner state before priming: advance loads the first character and nextToken the
		// first token, which every parse method expects to find in tokenType.
		pos = 0;
		line = 0;
		atEnd = false;
		advance();
		nextToken();
		String toolTip;
		try
		{
			// On success the tooltip comes from a fixed table entry and any earlier highlight is
			// removed.
			parseSelector();
			toolTip = TEXTS[14];
			editorPane.clearHighlight();
		}
		catch (SyntaxeErrorException e)
		{
			toolTip = e.toString();
			// The highlight range is moved left by the exception's newline count; an error with
			// start 12 and end 15 after two newlines highlights 10 to 13.
			editorPane.highlightRange(e.getStart() - e.getLine(), e.getEnd() - e.getLine());
		}
		editorPane.setToolTipText(toolTip);
		return;
	}

	public void parseSelector() throws SyntaxeErrorException
	{
		// A whole selector is one expression followed by END_OF_INPUT; leftover tokens, such as a
		// trailing ')', are reported with END_OF_INPUT as the expected type, which toString
		// renders like an error with no expectation.
		parseOr();
		if (tokenType != END_OF_INPUT)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, END_OF_INPUT, tokenType, tokenText);
		}
		return;
	}

	public void parseOr() throws SyntaxeErrorException
	{
		parseNot();
		// AND and OR are accepted alike as joiners between NOT-level terms, with no precedence
		// between them, so "a IS NULL AND b IS NULL OR c IS NULL" is read as a flat chain.
		while (tokenType == OR || tokenType == AND)
		{
			nextToken();
			parseNot();
		}
		return;
	}

	public void parseNot() throws SyntaxeErrorException
	{
		// At most one leading NOT is consumed before the predicate.
		if (tokenType == NOT)
		{
			nextToken();
		}
		parsePredicate();
		return;
	}

	public void parsePredicate() throws SyntaxeErrorException
	{
		// The range form is tried first because it may open with a value or '(' like the other
		// forms; for "(a = 1)" parseValue fails at '=', tryBetween returns false, restoreState
		// rewinds to '(' and the LEFT_PAREN branch parses it.
		saveState();
		if (tryBetween())
		{
			// Each saveState is matched by one discardState or restoreState on these two paths; an
			// error thrown inside tryBetween after BETWEEN leaves its snapshot on the stack until
			// the next validate.
			discardState();
			return;
		}
		else
		{
			restoreState();
			if (tokenType == LEFT_PAREN)
			{
				nextToken();
				parseOr();
				if (tokenType != RIGHT_PAREN)
				{
					throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, RIGHT_PAREN, tokenType, tokenText);
				}
				else
				{
					nextToken();
				}
				return;
			}
			parseComparison();
			return;
		}
	}

	/**
	 * Returns false, without rewinding, when the left value does not parse or is not followed by
	 * an optional NOT and BETWEEN; the caller restores state. Once BETWEEN is seen the form is
	 * committed, so a missing AND or bound throws instead of falling back.
	 */
	public boolean tryBetween() throws SyntaxeErrorException
	{
		try
		{
			parseSum();
		}
		catch (SyntaxeErrorException e)
		{
			return (false);
		}
		if (tokenType == NOT)
		{
			nextToken();
		}
		if (tokenType != BETWEEN)
		{
			return (false);
		}
		nextToken();
		parseSum();
		if (tokenType != AND)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, AND, tokenType, tokenText);
		}
		nextToken();
		parseSum();
		return (true);
	}

	public void parseComparison() throws SyntaxeErrorException
	{
		// Every other predicate starts with an identifier, then takes a comparison operator with a
		// right side, IS, or an optional NOT followed by IN or LIKE; anything else throws with no
		// expected type.
		parseIdentifier();
		if (tokenType == COMPARISON)
		{
			boolean tokenIsNotStringLiteral = true;
			// When the operator text matches one of the three listed values, a string literal
			// right after it raises an error; with any other operator text the literal is consumed
			// and the predicate ends.
			if ((tokenText.equals("")) || (tokenText.equals(TEXTS[1])) || (tokenText.equals(TEXTS[0])))
			{
				tokenIsNotStringLiteral = false;
			}
			nextToken();
			if (tokenType == STRING_LITERAL)
			{
				if (!tokenIsNotStringLiteral)
				{
					throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, tokenType, tokenText);
				}
				else
				{
					nextToken();
					return;
				}
			}
			// A right side that is not a literal is parsed as arithmetic.
			parseSum();
			return;
		}
		else if (tokenType == IS)
		{
			parseIs();
			return;
		}
		else
		{
			// NOT here only qualifies IN or LIKE; "a NOT = 1" fails at '=' in the final else.
			if (tokenType == NOT)
			{
				nextToken();
			}
		}
		if (tokenType == IN)
		{
			parseIn();
			return;
		}
		else if (tokenType == LIKE)
		{
			parseLike();
			return;
		}
		else
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, tokenType, tokenText);
		}
	}

	public void parseValue() throws SyntaxeErrorException
	{
		// Accepts an optional sign, then an INTEGER, an IDENTIFIER or a parenthesised value;
		// APPROXIMATE_NUMBER tokens, such as "1E" or a stray character, are rejected here.
		if (tokenType == SIGN)
		{
			nextToken();
		}
		if (tokenType == LEFT_PAREN)
		{
			nextToken();
			parseValue();
			if (tokenType != RIGHT_PAREN)
			{
				throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, RIGHT_PAREN, tokenType, tokenText);
			}
			nextToken();
			return;
		}
		else if (tokenType == INTEGER)
		{
			nextToken();
			return;
		}
		else if (tokenType == IDENTIFIER)
		{
			nextToken();
			return;
		}
		else
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, tokenType, tokenText);
		}
	}

	public void parseSum() throws SyntaxeErrorException
	{
		parseValue();
		// Binary operators are SIGN or SLASH_OR_STAR (18) between values, with no precedence among
		// them; since parseValue allows its own sign, "a - -1" parses.
		while (tokenType == SIGN || tokenType == 18)
		{
			nextToken();
			parseValue();
		}
		return;
	}

	public void parseIn() throws SyntaxeErrorException
	{
		if (tokenType != IN)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, IN, tokenType, tokenText);
		}
		nextToken();
		if (tokenType != LEFT_PAREN)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, LEFT_PAREN, tokenType, tokenText);
		}
		// The do-while reads the token after '(' and after each comma, so the list holds one or
		// more string literals and nothing else; "()" fails expecting STRING_LITERAL.
		do
		{
			nextToken();
			if (tokenType != STRING_LITERAL)
			{
				throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, STRING_LITERAL, tokenType, tokenText);
			}
			nextToken();
		}
		while (tokenType == COMMA);
		if (tokenType != RIGHT_PAREN)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, RIGHT_PAREN, tokenType, tokenText);
		}
		nextToken();
		return;
	}

	public void parseLike() throws SyntaxeErrorException
	{
		if (tokenType != LIKE)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, LIKE, tokenType, tokenText);
		}
		nextToken();
		if (tokenType != STRING_LITERAL)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, STRING_LITERAL, tokenType, tokenText);
		}
		nextToken();
		// The ESCAPE clause is optional, but when present it needs a string literal.
		if (tokenType == ESCAPE)
		{
			nextToken();
			if (tokenType != STRING_LITERAL)
			{
				throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, STRING_LITERAL, tokenType, tokenText);
			}
			nextToken();
		}
		return;
	}

	public void parseIs() throws SyntaxeErrorException
	{
		// Accepts IS, an optional NOT, then NULL; the first check fails only when called with a
		// current token other than IS.
		if (tokenType != IS)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, 7, tokenType, tokenText);
		}
		nextToken();
		if (tokenType == NOT)
		{
			nextToken();
		}
		if (tokenType != 11)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, NULL, tokenType, tokenText);
		}
		nextToken();
		return;
	}

	public int parseIdentifier() throws SyntaxeErrorException
	{
		// Returns IDENTIFIER whenever it does not throw; parseComparison ignores the value.
		if (tokenType != IDENTIFIER)
		{
			throw new SyntaxeErrorException(tokenStart, tokenStart + tokenText.length(), line, 5, tokenType, tokenText);
		}
		nextToken();
		return (IDENTIFIER);
	}

	public char advance()
	{
		try
		{
			// pos grows on every call, even past the end; the exception from charAt is how end of
			// input is detected.
			currentChar = input.charAt(pos++);
		}
		catch (IndexOutOfBoundsException e)
		{
			atEnd = true;
			currentChar = '#';
		}
		// Newlines are counted as they are read, so line includes one held in the lookahead.
		if (currentChar == '\n')
		{
			line++;
		}
		return (currentChar);
	}

	public char getCurrentChar()
	{
		return (currentChar);
	}

	public int nextToken()
	{
		// The '#' placed at end is not whitespace, so the skip stops there and the atEnd test
		// decides.
		while (Character.isWhitespace(currentChar) || currentChar == '\n')
		{
			advance();
		}
		tokenStart = pos;
		// Text is empty at end of input, so an error here gets end equal to start.
		if (atEnd)
		{
			tokenText = "";
			tokenType = END_OF_INPUT;
		}

		else

		{
			if (currentChar == '(')
			{
				// Single-character punctuation gets empty text, so its error range has zero
				// length: end is tokenStart plus 0.
				tokenText = "";
				tokenType = LEFT_PAREN;
				advance();
			}

			else if (currentChar == ')')
			{
				tokenText = "";
				tokenType = RIGHT_PAREN;
				advance();
			}

			else if (currentChar == '<')
			{
				// After '<', a following '>' or '=' makes a two-character operator whose text
				// comes from the table; a bare '<' keeps empty text.
				tokenText = "";
				tokenType = COMPARISON;
				advance();
				if (currentChar == '>')
				{
					tokenText = TEXTS[11];
					advance();
				}
				else if (currentChar == '=')
				{
					tokenText = TEXTS[4];
					advance();
				}
			}

			else if (currentChar == '>')
			{
				tokenText = "";
				tokenType = COMPARISON;
				advance();
				if (currentChar == '=')
				{
					tokenText = TEXTS[5];
					advance();
				}
			}

			else if (currentChar == '=')
			{
				tokenText = "";
				tokenType = COMPARISON;
				advance();
			}

			else if (currentChar == ',')
			{
				tokenType = COMMA;
				tokenText = "";
				advance();
			}

			else if (currentChar == '-' || currentChar == '+')
			{
				tokenType = SIGN;
				tokenText = "" + currentChar;
				advance();
			}

			else if (currentChar == '/' || currentChar == '*')
			{
				tokenType = SLASH_OR_STAR;
				tokenText = "" + currentChar;
				advance();
			}
			else if (Character.isDigit(currentChar))
			{

				// Digits, at most one '.' and at most one 'E' form a number, and an 'E' also
				// blocks any later '.'. "12.5" and "1E5" stay INTEGER, while "1E" at the end, or
				// "1E-5" stopping at '-', becomes APPROXIMATE_NUMBER, which parseValue rejects.
				boolean hasExp = false;
				boolean hasDecimalSep = false;
				// set right after 'E' until a further digit follows
				boolean expWithoutDigits = false;

				tokenType = INTEGER;
				tokenText = "" + currentChar;

				while (true)
				{
					advance();
					if (atEnd)
					{
						if (expWithoutDigits)
						{
							tokenType = APPROXIMATE_NUMBER;
						}
						break;
					}
					if ((!hasExp) && (currentChar == 'E'))
					{
						hasExp = true;
						hasDecimalSep = true;
						expWithoutDigits = true;
						tokenText += "" + currentChar;
						continue;
					}
					else if ((!hasDecimalSep) && (currentChar == '.'))
					{
						hasDecimalSep = true;
						expWithoutDigits = false;
						tokenText += "" + currentChar;
						continue;
					}
					else if (Character.isDigit(currentChar))
					{
						expWithoutDigits = false;
						tokenText += "" + currentChar;
						continue;
					}
					else if (expWithoutDigits)
					{
						tokenType = APPROXIMATE_NUMBER;
					}
					break;
				}

			}
			else if (currentChar == '\'')
			{
				// Characters after the opening quote are collected until a lone closing quote; the
				// extra advance then leaves the character after the literal in currentChar for the
				// next token.
				tokenText = "";
				while (true)
				{
					advance();
					if (currentChar == '\'')
					{
						// a doubled quote stays inside the literal
						tokenText += "";
						advance();
						if (currentChar != '\'')
						{
							tokenType = STRING_LITERAL;
							return (tokenType);
						}
					}
					else if (currentChar != '\n' && !atEnd)
					{
						tokenText += "" + currentChar;
					}
					if (currentChar == '\n' || atEnd)
					{
						// unterminated literal: the previous token type is kept
						currentChar = (char) 16;
						break;
					}
				}
			}
			else if (Character.isJavaIdentifierStart(currentChar))
			{
				// Identifier characters follow Java's rules; the upper-cased text is compared
				// against table entries to pick a keyword type, so keywords match in any letter
				// case, and any other word is an IDENTIFIER.
				tokenText = "" + currentChar;
				advance();
				while (Character.isJavaIdentifierPart(currentChar))
				{
					tokenText += currentChar;
					advance();
				}
				if (tokenText.toUpperCase().equals(TEXTS[2]))
				{
					tokenType = AND;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[7]))
				{
					tokenType = OR;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[12]))
				{
					tokenType = NOT;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[8]))
				{
					tokenType = IS;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[9]))
				{
					tokenType = IN;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[6]))
				{
					tokenType = LIKE;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[13]))
				{
					tokenType = BETWEEN;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[3]))
				{
					tokenType = NULL;
				}
				else if (tokenText.toUpperCase().equals(TEXTS[10]))
				{
					tokenType = ESCAPE;
				}
				else
				{
					tokenType = IDENTIFIER;
				}
			}
			else
			{
				// Any other character becomes a one-character APPROXIMATE_NUMBER token; because
				// tokenName shows the text of such tokens, an error names the character itself.
				tokenType = APPROXIMATE_NUMBER;
				tokenText = "" + currentChar;
				advance();
			}
		}
		return (tokenType);
	}

	public void saveState()
	{
		// Copies every scanner field, since tokens are scanned on demand and rewinding needs the
		// position, lookahead and current token together.
		backups.addLast(new BackupState(pos, tokenStart, line, currentChar, tokenText, tokenType, atEnd));
	}

	public void restoreState()
	{
		// Pops the latest snapshot; it must follow a matching saveState, else removeLast throws
		// NoSuchElementException.
		BackupState backup = backups.removeLast();
		pos = backup.getPos();
		tokenStart = backup.getTokenStart();
		line = backup.getLine();
		currentChar = backup.getCurrentChar();
		tokenText = backup.getTokenText();
		tokenType = backup.getTokenType();
		atEnd = backup.getAtEnd();
	}

	public void discardState()
	{
		// Drops the snapshot after a successful try so the stack does not grow.
		backups.removeLast();
	}

	/**
	 * Carries the offending token's range, the newline count and the expected and found types; as
	 * a non-static inner class it can read the enclosing parser's tokenNames.
	 */
	class SyntaxeErrorException extends Exception
	{
		private static final long serialVersionUID = 1L;

		int start;

		int end;

		int line;

		int expected;

		int found;

		String text;

		private static final String[] MESSAGES;

		static
		{
			// The step variable walks slots 0 to 4 in order, filling each once before the array is
			// published as MESSAGES.
			String[] texts = new String[5];
			int index = 0;
			String encoded = "";
			int step = -1;
			decoding: while (true)
			{
				// each entry is XOR-decoded with a five-value key
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int charIndex = 0;
				// decodeNext starts true only for one-character entries; otherwise the inner loop
				// checks the bound and then sets the flag, so each character from index 0 to
				// length minus 1 is transformed once.
				boolean decodeNext = length == 1;
				while (true)
				{
					if (decodeNext)
					{
						int key;
						switch (charIndex % 5)
						{
						case 0:
							key = 108;
							break;
						case 1:
							key = 101;
							break;
						case 2:
							key = 124;
							break;
						case 3:
							key = 23;
							break;
						default:
							key = 79;
							break;
						}
						chars[charIndex] = (char) (chars[charIndex] ^ key);
						charIndex++;
						decodeNext = false;
						continue;
					}
					if (length <= charIndex)
					{
						break;
					}
					decodeNext = true;
				}
				texts[index] = new String(chars).intern();
				// The default case runs only after slot 0, while step is still -1; each later case
				// picks the next slot and its text.
				switch (step)
				{
				case 0:
					index = 2;
					encoded = "";
					step = 1;
					continue decoding;
				case 1:
					index = 3;
					encoded = "";
					step = 2;
					continue decoding;
				case 2:
					index = 4;
					encoded = "";
					step = 3;
					continue decoding;
				case 3:
					MESSAGES = texts;
					break decoding;
				default:
					index = 1;
					encoded = "";
					step = 0;
					continue decoding;
				}
			}
		}

		public SyntaxeErrorException(int start, int end, int line, int expected, int found, String text)
		{
			this.start = start;
			this.end = end;
			this.line = line;
			this.expected = expected;
			this.found = found;
			this.text = text;
		}

		/**
		 * Used when no particular token was expected; expected becomes END_OF_INPUT, which
		 * toString treats as that case.
		 */
		public SyntaxeErrorException(int start, int end, int line, int found, String text)
		{
			this.start = start;
			this.end = end;
			this.line = line;
			this.expected = END_OF_INPUT;
			this.found = found;
			this.text = text;
		}

		public int getStart()
		{
			return (start);
		}

		public int getEnd()
		{
			return (end);
		}

		public int getLine()
		{
			return (line);
		}

		public String tokenName(int token)
		{
			return (tokenName(token, true));
		}

		public String tokenName(int token, boolean lookAtValue)
		{
			// With lookAtValue, identifiers and APPROXIMATE_NUMBER tokens are named by their own
			// text; other types use tokenNames at type plus one, so SIGN (17) reads slot 18.
			if (lookAtValue && (token == IDENTIFIER || token == APPROXIMATE_NUMBER))
			{
				return (text);
			}
			else
			{
				return (tokenNames[token + 1]);
			}
		}

		@Override
		public String toString()
		{
			// Table fragments surround the line number; with no expected type the found token is
			// named, otherwise the expected type by name only and then the found token.
			String result = MESSAGES[3] + line + MESSAGES[2];
			if (expected == END_OF_INPUT)
			{
				result += "" + (tokenName(found)) + MESSAGES[0];
			}
			else
			{
				result += "" + (tokenName(expected, false)) + MESSAGES[4] + (tokenName(found)) + MESSAGES[1];
			}
			return (result);
		}
	}

	/**
	 * Plain holder for the seven scanner fields that saveState copies and restoreState writes
	 * back.
	 */
	class BackupState
	{

		int pos;

		int tokenStart;

		int line = 0;

		char currentChar;

		String tokenText;

		int tokenType;

		boolean atEnd = false;

		public BackupState(int pos, int tokenStart, int line, char currentChar, String tokenText, int tokenType, boolean atEnd)
		{
			this.pos = pos;
			this.tokenStart = tokenStart;
			this.line = line;
			this.currentChar = currentChar;
			this.tokenText = tokenText;
			this.tokenType = tokenType;
			this.atEnd = atEnd;
		}

		public int getPos()
		{
			return (pos);
		}

		public int getTokenStart()
		{
			return (tokenStart);
		}

		public int getLine()
		{
			return (line);
		}

		public char getCurrentChar()
		{
			return (currentChar);
		}

		public String getTokenText()
		{
			return (tokenText);
		}

		public int getTokenType()
		{
			return (tokenType);
		}

		public boolean getAtEnd()
		{
			return (atEnd);
		}

	}

	/**
	 * Static text table read by the scanner, the tooltip and tokenNames, filled by the static
	 * block below before any Parser exists.
	 */
	private static final String[] TEXTS;

	static
	{
		// The first pass fills slot 0 with step -1, the default case moves on to slot 1, and each
		// case n moves to slot n plus 2 until case 31 publishes all 33 entries as TEXTS; intern
		// makes equal results share one instance.
		String[] texts = new String[33];
		int index = 0;
		String encoded = "";
		int step = -1;
		decoding: while (true)
		{
			// each entry is XOR-decoded with a five-value key
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int charIndex = 0;
			boolean decodeNext = length == 1;
			while (true)
			{
				if (decodeNext)
				{
					int key;
					switch (charIndex % 5)
					{
					case 0:
						key = 90;
						break;
					case 1:
						key = 54;
						break;
					case 2:
						key = 96;
						break;
					case 3:
						key = 92;
						break;
					default:
						key = 59;
						break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ key);
					charIndex++;
					decodeNext = false;
					continue;
				}
				if (length <= charIndex)
				{
					break;
				}
				decodeNext = true;
			}
			texts[index] = new String(chars).intern();
			switch (step)
			{
			case 0:
				index = 2;
				encoded = "";
				step = 1;
				continue decoding;
			case 1:
				index = 3;
				encoded = "";
				step = 2;
				continue decoding;
			case 2:
				index = 4;
				encoded = "";
				step = 3;
				continue decoding;
			case 3:
				index = 5;
				encoded = "";
				step = 4;
				continue decoding;
			case 4:
				index = 6;
				encoded = "";
				step = 5;
				continue decoding;
			case 5:
				index = 7;
				encoded = "";
				step = 6;
				continue decoding;
			case 6:
				index = 8;
				encoded = "";
				step = 7;
				continue decoding;
			case 7:
				index = 9;
				encoded = "";
				step = 8;
				continue decoding;
			case 8:
				index = 10;
				encoded = "";
				step = 9;
				continue decoding;
			case 9:
				index = 11;
				encoded = "";
				step = 10;
				continue decoding;
			case 10:
				index = 12;
				encoded = "";
				step = 11;
				continue decoding;
			case 11:
				index = 13;
				encoded = "";
				step = 12;
				continue decoding;
			case 12:
				index = 14;
				encoded = "";
				step = 13;
				continue decoding;
			case 13:
				index = 15;
				encoded = "";
				step = 14;
				continue decoding;
			case 14:
				index = 16;
				encoded = "";
				step = 15;
				continue decoding;
			case 15:
				index = 17;
				encoded = "";
				step = 16;
				continue decoding;
			case 16:
				index = 18;
				encoded = "";
				step = 17;
				continue decoding;
			case 17:
				index = 19;
				encoded = "";
				step = 18;
				continue decoding;
			case 18:
				index = 20;
				encoded = "";
				step = 19;
				continue decoding;
			case 19:
				index = 21;
				encoded = "";
				step = 20;
				continue decoding;
			case 20:
				index = 22;
				encoded = "";
				step = 21;
				continue decoding;
			case 21:
				index = 23;
				encoded = "";
				step = 22;
				continue decoding;
			case 22:
				index = 24;
				encoded = "";
				step = 23;
				continue decoding;
			case 23:
				index = 25;
				encoded = "";
				step = 24;
				continue decoding;
			case 24:
				index = 26;
				encoded = "";
				step = 25;
				continue decoding;
			case 25:
				index = 27;
				encoded = "";
				step = 26;
				continue decoding;
			case 26:
				index = 28;
				encoded = "";
				step = 27;
				continue decoding;
			case 27:
				index = 29;
				encoded = "";
				step = 28;
				continue decoding;
			case 28:
				index = 30;
				encoded = "";
				step = 29;
				continue decoding;
			case 29:
				index = 31;
				encoded = "";
				step = 30;
				continue decoding;
			case 30:
				index = 32;
				encoded = "";
				step = 31;
				continue decoding;
			case 31:
				TEXTS = texts;
				break decoding;
			default:
				index = 1;
				encoded = "";
				step = 0;
				continue decoding;
			}
		}
	}
}
