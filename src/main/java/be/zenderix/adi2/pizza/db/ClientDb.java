/*
 * Reads and writes rows of the Client table over the shared DBManager connection, turning each row
 * into a ClientDto. Each method prepares its statement in try-with-resources, so the statement is
 * closed on return or on failure. Any SQLException is turned into a PizzaDbException that carries
 * the driver message. Lookups by id or email return null or 0 when no row matches, rather than
 * throwing. saveClient takes its key from SequenceDB before inserting, so the id it returns is the
 * one stored.
 */
package be.zenderix.adi2.pizza.db;

import be.zenderix.adi2.pizza.dto.ClientDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientDb {
    /**
     * Returns every client in the order the database yields them, since the query has no ORDER BY;
     * an empty table gives an empty list, never null.
     */
    public static Collection<ClientDto> getClients() throws PizzaDbException {
        Collection<ClientDto> al = new ArrayList<>();
        try {
            String query = "SELECT cliId, cliNom, cliEmail, cliAdresse FROM Client";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat
                while (rs.next()) {
                    // Columns are read by their position in the SELECT list: 1 is the id, 2 the
                    // name, 3 the email and 4 the address. The address is fetched before the
                    // email, but each comes from its own index, and the constructor takes the
                    // email before the address.
                    int clientId = rs.getInt(1);
                    String clientName = rs.getString(2);
                    String clientAdresse = rs.getString(4);
                    String clientEmail = rs.getString(3);
                    // Création d'un nouvel objet ClientDto et ajout à la collection de résultats
                    al.add(new ClientDto(clientId, clientName, clientEmail, clientAdresse));
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de clients impossible:\nSQLException: " + eSQL.getMessage());
        }
    }
    /**
     * Looks up one client by primary key, reading only the first row; it returns null when no
     * client has that id, so callers must check for null.
     */
    public static ClientDto getClient(int clientId) throws PizzaDbException {
        ClientDto client = null;
        try {
            String query = "SELECT cliNom, cliEmail, cliAdresse FROM Client where cliId = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt (1, clientId);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                if(rs.next()) {
                    String clientName = rs.getString(1);
                    String clientEmail = rs.getString(2);
                    String clientAdresse = rs.getString(3);
                    // Création d'un nouvel objet ClientDto
                    client = new ClientDto(clientId, clientName, clientEmail, clientAdresse);
                }
                return client;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'un client impossible:\nSQLException: " + eSQL.getMessage());
        }
    }
    /**
     * Same lookup keyed on email; if several rows share the email, only the first row the database
     * returns is used, and null is returned when none matches.
     */
    public static ClientDto getClient(String clientEmail) throws PizzaDbException {
        ClientDto client = null;
        try {
            String query = "SELECT cliId, cliNom, cliAdresse FROM Client where cliEmail = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setString(1, clientEmail);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                if(rs.next()) {
                    int clientId = rs.getInt(1);
                    String clientName = rs.getString(2);
                    String clientAdresse = rs.getString(3);
                    // Création d'un nouvel objet ClientDto
                    client = new ClientDto(clientId, clientName, clientEmail, clientAdresse);
                }
                return client;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'un client impossible:\nSQLException: " + eSQL.getMessage());
        }
    }
    /**
     * Returns 0 when no client has that email, so a caller cannot tell a missing client from one
     * whose id is 0.
     */
    public static int getClientId(String clientEmail) throws PizzaDbException {
        int clientId = 0;
        try {
            String query = "SELECT cliId FROM Client where cliEmail = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setString(1, clientEmail);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                if(rs.next()) {
                    clientId = rs.getInt(1);
                }
                return clientId;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de clients impossible:\nSQLException: " + eSQL.getMessage());
        }
    }

    /**
     * Inserts a new client and returns its id, which is drawn from the Client sequence before the
     * insert runs, inside the same try block.
     */
    public static int saveClient(String clientName, String clientEmail, String clientAdresse) throws PizzaDbException {
        int id = 0;
        try {
            id = SequenceDB.getNextId(SequenceDB.CLIENT);
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement insert = connexion.prepareStatement("INSERT INTO Client(cliId, cliNom, cliEmail, cliAdresse) VALUES(?, ?, ?, ?)")) {
                insert.setInt(1,id);
                insert.setString(2, clientName);
                insert.setString(3, clientEmail);
                insert.setString(4, clientAdresse);
                insert.execute();
                return id;
            }
        } catch (Exception ex) {
            // Catches Exception, so a PizzaDbException from SequenceDB or DBManager, an
            // SQLException or a runtime error is rewrapped, with its message added after the
            // prefix.
            throw new PizzaDbException("Ajout de client impossible:\n"+ex.getMessage());
        }
    }
}
