package com.util.sql.jdbc;

import java.sql.SQLException;

/**
 * Extension of <code>SQLException</code> used by the JDBC wrapper.
 */
public class JdbcException 
		extends SQLException {

	/**
	 * Constructor to set error message for the jdbc wrapper exception.
	 * @param	inMesg The message to insert.
	 */
	public JdbcException(String inMesg) {
		super(inMesg);
	}

	/**
	 * Constructor to set jdbc wrapper exception from throwable entity.
	 * @param	e The throwable entity.
	 */
	public JdbcException(Throwable e) {
		// Only the message of e is kept. Its stack trace and SQL state are not carried over.
		super(e.getMessage());
	}

	/**
	 * Constructor to append a message to a jdbc throwable exception.
	 * @param	inMesg The message to insert.
	 * @param	e The throwable entity.
	 */
	public JdbcException(String inMesg, Throwable e) {
		// The cause's message follows the given message after a blank line.
		super(inMesg + "\n\nException: " + e.getMessage());
	}

}
