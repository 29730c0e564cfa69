/*
 * Exercises JdbcQueryHandler against in-memory H2 databases. Connect, query, closeQuery and
 * disconnect run along one path, and each failing step must come back as a JdbcException whose
 * message starts with a fixed text, a blank line and the cause.
 */
package com.util.sql.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

public class JdbcQueryHandlerTest {

	@Test public void connectQueryCloseAndDisconnect() throws Exception {
		Properties props = new Properties();
		props.setProperty("user", "sa");
		props.setProperty("password", "");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, so the second connection below still sees table t with its two rows.
		Connection con = JdbcQueryHandler.connect("jdbc:h2:mem:progs;DB_CLOSE_DELAY=-1", props);
		con.createStatement().execute("CREATE TABLE t(id INT, name VARCHAR(20))");
		PreparedStatement ins = con.prepareStatement("INSERT INTO t VALUES (?, ?)");
		for (int i = 1; i <= 2; i++) {
			ins.setInt(1, i);
			ins.setString(2, "n" + i);
			ins.executeUpdate();
		}
		ResultSet rs = JdbcQueryHandler.query(con, "SELECT name FROM t ORDER BY id DESC");
		assertTrue(rs.next());
		assertEquals("n2", rs.getString(1));
		JdbcQueryHandler.closeQuery(rs);
		assertTrue(rs.isClosed());
		JdbcQueryHandler.disconnect(con);
		assertTrue(con.isClosed());
		// Null properties are accepted here; the user is given in the URL instead.
		Connection again = JdbcQueryHandler.connect("jdbc:h2:mem:progs;USER=sa", null);
		ResultSet count = JdbcQueryHandler.query(again, "SELECT COUNT(*) FROM t");
		count.next();
		assertEquals(2, count.getInt(1));
		JdbcQueryHandler.disconnect(again);
	}

	@Test public void failuresBecomeJdbcExceptions() throws Exception {
		assertTrue(JdbcQueryHandler.loadJdbcClass("org.h2.Driver") instanceof java.sql.Driver);
		// Each failure message names the failing input and ends with a full stop.
		String[] expected = {"Failed to load class: no.Such.", "Failed to open connection to: jdbc:none:x.",
				"Failed to compile SQL query: SELEC 1."};
		Connection con = JdbcQueryHandler.connect("jdbc:h2:mem:", new Properties());
		// i picks which call runs; fail is reached only when that call does not throw.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0) JdbcQueryHandler.loadJdbcClass("no.Such");
				if (i == 1) JdbcQueryHandler.connect("jdbc:none:x", null);
				if (i == 2) JdbcQueryHandler.query(con, "SELEC 1");
				fail();
			} catch (JdbcException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(expected[i] + "\n\nException: "));
			}
		}
		con.close();
	}
}
