package com.util.sql.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wrapper utility class to handle JDBC Calls.
 */
public class JdbcQueryHandler {

        /** Logger instance. */
        private static Logger log = Logger.getLogger("JdbcQueryHandler");

        /**
         * Loads and instantiates a JDBC class (driver).
         * @param       className The name of the JDBC class (driver) you want to load.
         * @return The loaded JDBC class (driver) instance.
         * @throws JdbcException
         */
        public static Object loadJdbcClass(String className) throws JdbcException {
                Object instance = null;
                try {
                        // newInstance runs the class's static initializer and its no-argument
                        // constructor, which is where a JDBC driver registers itself with
                        // DriverManager. Any Throwable, including linkage errors, becomes a
                        // JdbcException.
                        instance = Class.forName(className).newInstance();
                        log.fine("Loaded class " + className + ".");
                } catch (Throwable t) {
                        throw new JdbcException("Failed to load class: " + className + ".", t);
                }
                return instance;
        }

        /**
         * Connects to a JDBC database and returns a connection.
         * @param       databaseUrl The connect string to the database.
         * @param       props Connection properties for the database, usually user and password.
         * @return The connection object allowing you to start a query.
         * @throws JdbcException
         */
        public static Connection connect(String databaseUrl, Properties props) throws JdbcException {

                Connection connection = null;
                
                try {
                        // Null or empty props fall back to the URL-only overload, so any
                        // credentials then have to come from the URL itself.
                        if (props != null && props.size() > 0) {
                                // only the property names are logged, values may hold credentials
                                log.finer("Connecting to: " + databaseUrl + " with connection properties: " + props.keySet().toString());
                                connection = DriverManager.getConnection(databaseUrl, props);
                        } else {
                                connection = DriverManager.getConnection(databaseUrl);
                        }
                        log.fine("Connected to: " + databaseUrl);
                } catch (SQLException e) {
                        throw new JdbcException("Failed to open connection to: " + databaseUrl + ".", e);
                }

                // The version is read only for logging. A failure here is ignored, and the open
                // connection is still returned.
                try {
                        DatabaseMetaData databaseMetaData = connection.getMetaData();
                        if (databaseMetaData != null) {
                                String databaseProductVersion = databaseMetaData.getDatabaseProductVersion();
                                if (databaseProductVersion != null && !databaseProductVersion.equals("")) {
                                        log.fine("Database Version: " + databaseProductVersion);
                                }
                        }
                } catch (SQLException e) {
                        // If we can't log this, hey, no big deal. It's just JDBC trying to
                        // be helpful.
                }

                return connection;
        }

        /**
         * Executes the supplied query on the given connection.
         *
         * @see #connect(String,Properties)
         *
         * @param       connection The connection to run the query on.
         * @param       sqlQuery SQL query to be executed.
         * @return A ResultSet instance with the results of the query.
         * @throws JdbcException
         */
        public static ResultSet query(Connection connection, String sqlQuery)
                                throws JdbcException {

                PreparedStatement statement = null;
                ResultSet resultSet = null;

                try {
                        // No parameters are bound, so sqlQuery has to be a complete statement
                        // without '?' placeholders.
                        statement = connection.prepareStatement(sqlQuery);
                        log.finer("Successfully compiled SQL query: " + sqlQuery + ".");
                } catch (SQLException e) {
                        throw new JdbcException("Failed to compile SQL query: " + sqlQuery + ".", e);
                }

                try {
                        resultSet = statement.executeQuery();
                        log.finer("Successfully executed SQL query: " + sqlQuery + ".");
                } catch (SQLException e) {
                        try {
                                statement.close();
                        } catch (SQLException ce) {
                        }
                        throw new JdbcException("Failed to execute SQL query: " + sqlQuery + ".", e);
                }
                // The statement stays open behind the returned ResultSet. Callers release it with
                // closeQuery(ResultSet), not by closing the connection alone.
                return resultSet;
        }


        /**
         * Closes the statement of the query.  This is essentially
         * the same as disconnecting from the ResultSet.
         *
         * @param       resultSet The result set created from the query.  This is closed as
         *              necessary after processing.
         */
        public static void closeQuery(ResultSet resultSet) {

                // Failures to close are only logged, not thrown.
                try {
                        if (resultSet != null) {
                                // Closing the statement also closes the result set created from
                                // it, as JDBC specifies.
                                resultSet.getStatement().close();
                        }
                } catch (SQLException e) {
                        log.info("Failed to close statement: " + e.getMessage());
                }
        }


        /**
         * Disconnects from the JDBC database.  If the connection is already closed,
         * nothing happens.  If the system for any reason does not allow the connection
         * to be closed, a JdbcException is thrown.
         */
        public static void disconnect(Connection connection)
                throws JdbcException {

                try {
                        if (connection != null && !connection.isClosed()) {
                                connection.close();
                        }
                        // This message is logged even when connection was null or already closed.
                        log.fine("Database connection closed.");
                } catch (SQLException e) {
                        throw new JdbcException(e);
                }
        }
}
