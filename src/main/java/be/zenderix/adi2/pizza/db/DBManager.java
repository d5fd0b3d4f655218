/*
 * Holds one lazily opened JDBC connection that every db class shares, and controls transactions on
 * it. The first call to getConnection loads the Apache Derby client driver and connects; later
 * calls return the same object. Transactions turn auto-commit off on that shared connection and
 * back on after commit or rollback, so any statement a caller runs in between belongs to the same
 * transaction.
 */
package be.zenderix.adi2.pizza.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBManager {

    /**
     * Null until the first successful getConnection call or a setConnection call.
     */
    private static Connection connection = null;

    /**
     * Replaces the shared connection; passing null makes the next getConnection open a new one.
     */
    public static void setConnection(Connection con) {
        connection = con;
    }

    public static Connection getConnection() throws PizzaDbException {
        if (connection == null) {
            try {
                // Loads the driver class before connecting, and a missing class or a refused
                // connection both become a PizzaDbException.
                Class.forName("org.apache.derby.jdbc.ClientDriver");
                connection =
                        DriverManager.getConnection(
                                "jdbc:derby://localhost:1527/pizza", "app", "app");
            } catch (Exception ex) {
                throw new PizzaDbException(
                        "Connexion impossible:\n"
                        + ex.getMessage());
            }
        }
        return connection;
    }

    public static void startTransaction()
            throws PizzaDbException {
        try {
            getConnection().setAutoCommit(false);
        } catch (SQLException ex) {
            throw new PizzaDbException("Impossible de d&eacute;marrer une transaction");
        }
    }

    /**
     * Maps isolationLevel 0 to 3 onto read uncommitted, read committed, repeatable read and
     * serializable, so 2 selects TRANSACTION_REPEATABLE_READ; any other value throws.
     */
    public static void startTransaction(int isolationLevel)
            throws PizzaDbException {
        try {
            getConnection().setAutoCommit(false);
            int isol = 0;
            switch (isolationLevel) {
                case 0:
                    isol = Connection.TRANSACTION_READ_UNCOMMITTED;
                    break;
                case 1:
                    isol = Connection.TRANSACTION_READ_COMMITTED;
                    break;
                case 2:
                    isol = Connection.TRANSACTION_REPEATABLE_READ;
                    break;
                case 3:
                    isol = Connection.TRANSACTION_SERIALIZABLE;
                    break;
                default:
                    throw new PizzaDbException(
                            "Degr&eacute; d'isolation inexistant!");
            }
            getConnection().setTransactionIsolation(isol);
        } catch (SQLException ex) {
            throw new PizzaDbException("Impossible de d&eacute;marrer une transaction");
        }
    }

    /**
     * Commits, then turns auto-commit back on so later statements are committed one at a time
     * again.
     */
    public static void valideTransaction() throws PizzaDbException {
        try {
            DBManager.getConnection().commit();
            DBManager.getConnection().setAutoCommit(true);
        } catch (SQLException ex) {
            throw new PizzaDbException("Impossible de valider la transaction");
        }
    }

    /**
     * Rolls back everything done since startTransaction, then turns auto-commit back on.
     */
    public static void annuleTransaction() throws PizzaDbException {
        try {
            DBManager.getConnection().rollback();
            DBManager.getConnection().setAutoCommit(true);
        } catch (SQLException ex) {
            throw new PizzaDbException("Impossible d'annuler la transaction");
        }
    }
}
