package com.velbelix.database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database helpers.
 */
public class DataBase {

	private DataBase() {
	}

	/**
	 * Splits an SQL script into its statements at each semicolon that stands outside a quoted text
	 * or identifier and outside a comment. Comments (-- to the end of the line, and slash-star
	 * blocks) are removed, each statement is trimmed and empty statements are dropped. For MySQL
	 * and MariaDB drivers a backslash escapes the next character inside quotes; for PostgreSQL
	 * dollar-quoted text ($$...$$, $tag$...$tag$) is quoted text too.
	 *
	 * @param script the SQL text
	 * @param allowedKeywords the words one of which each statement must begin with (case does not
	 *            matter); null allows any statement
	 * @param driver the JDBC driver (or its class name) the statements are meant for
	 * @param singleStatement whether the script must hold exactly one statement
	 * @param maxStatements the most statements allowed; negative for no limit
	 * @return the statements, without their terminating semicolons
	 * @throws SQLException if a quote or comment is not closed, a statement begins with a word that
	 *             is not allowed, or there are more statements than allowed
	 */
	public static String[] parseStatements(String script, String[] allowedKeywords, Object driver,
			boolean singleStatement, int maxStatements) throws SQLException {
		String driverName = driver == null ? "" : (driver instanceof String ? (String) driver : driver.getClass().getName());
		driverName = driverName.toLowerCase();
		// With a null driver the name is empty, so neither backslash escapes nor dollar quotes
		// apply.
		boolean backslashEscapes = driverName.contains("mysql") || driverName.contains("mariadb");
		// A '$' right after an identifier character, as in a$b$, never opens a dollar quote.
		boolean dollarQuotes = driverName.contains("postgresql");
		// The tag must begin exactly at the '$' being looked at; find(i) alone could match further
		// on.
		java.util.regex.Matcher dollarTag = java.util.regex.Pattern.compile("\\$([A-Za-z_][A-Za-z_0-9]*)?\\$").matcher(script == null ? "" : script);

		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int n = script == null ? 0 : script.length();
		int i = 0;
		while (i < n) {
			char c = script.charAt(i);
			if (c == '\'' || c == '"' || c == '`') {
				int end = i + 1;
				while (true) {
					if (end >= n)
						throw new SQLException("Unclosed quote starting at position " + i);
					char e = script.charAt(end);
					// The escaped character is skipped too; a backslash at the very end makes end
					// pass n and reports the quote as unclosed.
					if (backslashEscapes && e == '\\') {
						end += 2;
						continue;
					}
					if (e == c) {
						// A doubled quote stays inside the text, e.g. 'it''s' is one quoted text.
						if (end + 1 < n && script.charAt(end + 1) == c) { // doubled quote
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				current.append(script, i, end + 1);
				i = end + 1;
			} else if (dollarQuotes && c == '$' && (i == 0 || !Character.isJavaIdentifierPart(script.charAt(i - 1)))
					&& dollarTag.find(i) && dollarTag.start() == i) {
				// PostgreSQL dollar-quoted text ($$...$$ or $tag$...$tag$), e.g. a function body
				int end = script.indexOf(dollarTag.group(), dollarTag.end());
				if (end < 0)
					throw new SQLException("Unclosed quote starting at position " + i);
				// Moves past the closing tag, e.g. four characters for $fn$.
				end += dollarTag.group().length();
				current.append(script, i, end);
				i = end;
			} else if (c == '-' && i + 1 < n && script.charAt(i + 1) == '-') {
				int end = script.indexOf('\n', i);
				// The newline itself is kept, so the words before and after the comment stay
				// apart.
				i = end < 0 ? n : end;
			} else if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*') {
				int end = script.indexOf("*/", i + 2);
				if (end < 0)
					throw new SQLException("Unclosed comment starting at position " + i);
				current.append(' ');
				i = end + 2;
			} else if (c == ';') {
				addStatement(statements, current);
				i++;
			} else {
				current.append(c);
				i++;
			}
		}
		// The last statement needs no terminating semicolon.
		addStatement(statements, current);

		// Counts are taken after empty statements are dropped, so ";;" holds no statements and
		// fails a single-statement check.
		if (singleStatement && statements.size() != 1)
			throw new SQLException("Exactly one statement expected, found " + statements.size());
		if (maxStatements >= 0 && statements.size() > maxStatements)
			throw new SQLException("At most " + maxStatements + " statements allowed, found " + statements.size());
		if (allowedKeywords != null) {
			for (String statement : statements) {
				if (!startsWithKeyword(statement, allowedKeywords))
					throw new SQLException("Statement not allowed here: " + statement);
			}
		}
		return statements.toArray(new String[statements.size()]);
	}

	private static void addStatement(List<String> statements, StringBuilder current) {
		String statement = current.toString().trim();
		if (statement.length() > 0)
			statements.add(statement);
		current.setLength(0);
	}

	/** Whether the statement begins with one of the keywords as a whole word, ignoring case. */
	private static boolean startsWithKeyword(String statement, String[] keywords) {
		for (String keyword : keywords) {
			if (keyword == null)
				continue;
			int len = keyword.length();
			if (!statement.regionMatches(true, 0, keyword, 0, len))
				continue;
			// The keyword must end at a word boundary: "SELECT" matches "select *" but not
			// "selection". A keyword ending in a non-alphanumeric character, or an empty one,
			// matches any continuation.
			if (len == 0 || len == statement.length() || !Character.isLetterOrDigit(keyword.charAt(len - 1))
					|| !Character.isLetterOrDigit(statement.charAt(len)))
				return true;
		}
		return false;
	}
}
