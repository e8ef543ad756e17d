/*
 * Checks how DataBase.parseStatements splits an SQL script into statements. It splits at
 * semicolons outside quotes, comments and dollar-quoted bodies, and checks the leading keywords.
 * It also applies driver-specific quoting, a single-statement flag and a count limit, and throws
 * SQLException on any violation.
 */
package com.velbelix.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DataBaseTest {

	@Test
	void splitsAtSemicolonsOutsideQuotesAndComments() throws SQLException {
		// The line comment is dropped whole, the doubled quote stays inside its string, the empty
		// statement from ";;" disappears, and keywords match regardless of case.
		String script = "-- setup; not a statement\n"
				+ "insert into t values ('a;b', 'it''s');\n"
				+ "/* block; comment */ update t set x = \"c;d\";;\n"
				+ "delete from t";
		assertArrayEquals(new String[] { "insert into t values ('a;b', 'it''s')", "update t set x = \"c;d\"", "delete from t" },
				DataBase.parseStatements(script, new String[] { "INSERT", "update", "Delete" }, null, false, -1));
	}

	@Test
	void backslashEscapesQuoteOnlyForMySql() throws SQLException {
		// With the org.mariadb driver the backslash escapes the quote; with the org.postgresql
		// driver the quote closes the string early, leaving an unterminated one, which fails.
		String script = "insert into t values ('x\\';y'); select 1";
		assertArrayEquals(new String[] { "insert into t values ('x\\';y')", "select 1" },
				DataBase.parseStatements(script, null, "org.mariadb.jdbc.Driver", false, -1));
		assertThrows(SQLException.class, () -> DataBase.parseStatements(script, null, "org.postgresql.Driver", false, -1));
	}

	@Test
	void dollarQuotedBodyStaysOneStatementForPostgreSql() throws SQLException {
		// The semicolons between the $b$ markers belong to the function body and do not split it.
		String body = "create function f() returns int as $b$ begin return 1; end; $b$ language plpgsql";
		assertArrayEquals(new String[] { body, "select f()" },
				DataBase.parseStatements(body + "; select f()", null, "org.postgresql.Driver", false, -1));
	}

	@Test
	void rejectsWrongKeywordsAndCounts() {
		// A keyword must stand as a whole word, so "selectx" does not count as select.
		assertThrows(SQLException.class,
				() -> DataBase.parseStatements("selectx from t", new String[] { "select" }, null, false, -1));
		assertThrows(SQLException.class,
				() -> DataBase.parseStatements("select 1; select 2", new String[] { "select" }, null, true, -1));
		assertThrows(SQLException.class, () -> DataBase.parseStatements("select 1; select 2", null, null, false, 1));
		// An unclosed block comment is an error, not the end of the script.
		assertThrows(SQLException.class, () -> DataBase.parseStatements("select 1 /* open", null, null, false, -1));
	}
}
