/*
 * Manages orders in the Commande table and builds each OrderDto with its pizza lines, which
 * PizzaOrderDb loads and which in turn get their toppings from ToppingDb. The pending flag is
 * stored as the string "1" for pending and "0" for not pending. insert creates orders as pending,
 * setNotPending changes them to "0", and the readers turn the column back into a boolean. All
 * queries run on the shared DBManager connection, so they join any transaction started there.
 * Loading one order costs one query for the order, one for its lines and one per line for
 * toppings.
 */
package be.zenderix.adi2.pizza.db;

import be.zenderix.adi2.pizza.dto.OrderDto;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class OrderDb {
    /**
     * Creates a pending order for the client, dated with the current day, and returns its new id
     * from the Commande sequence.
     */
    public static int insert(int clientId) throws PizzaDbException {
        int id = 0;
        try {
            id = SequenceDB.getNextId(SequenceDB.COMMANDE);
            Connection connexion = DBManager.getConnection();
            String query = "Insert into Commande(comId, comDate, comClient, comEnAttente) values(?, ?, ?, ?)";
            try (PreparedStatement insert = connexion.prepareStatement(query)) {
                insert.setInt(1, id);
                // Wraps the current time in milliseconds as a java.sql.Date for the comDate
                // column.
                insert.setDate(2, new Date(new java.util.Date().getTime()));
                insert.setInt(3, clientId);
                // "1" marks the new order as pending.
                insert.setString(4, "1");
                insert.executeUpdate();
                return id;
            }
        } catch (PizzaDbException | SQLException ex) {
            throw new PizzaDbException("Commande: ajout impossible\n"+ex.getMessage());
        }
    }
    /**
     * Returns the client's pending order, or null if there is none; if more than one is pending,
     * only the first row the database returns is used.
     */
    public static OrderDto getPendingOrder(int clientId) throws PizzaDbException {
        OrderDto order = null;
        try {
            String query = "select comId, comDate FROM Commande where comClient = ? AND comEnAttente = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt (1, clientId);
                stmt.setString (2, "1");
                ResultSet rs = stmt.executeQuery();
                if(rs.next()) {
                    int id = rs.getInt(1);
                    Date comDate = rs.getDate(2);
                    // pending is set to true without being read, because the WHERE clause already
                    // requires "1".
                    order = new OrderDto(id, clientId, comDate, true);
                    // Adds the order's pizza lines; a failure there throws a PizzaDbException,
                    // which passes through unchanged because only SQLException is caught here.
                    order.add(PizzaOrderDb.getPizzaOrders(id));
                }
                return order;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une commande impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }
    /**
     * Loads any order by id, pending or not, with its lines; returns null when no such order
     * exists.
     */
    public static OrderDto getOrder(int orderId) throws PizzaDbException {
        OrderDto order = null;
        try {
            String query = "select comClient, comDate, comEnAttente FROM Commande where comId = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt (1, orderId);
                ResultSet rs = stmt.executeQuery();
                if(rs.next()) {
                    int clientId = rs.getInt(1);
                    Date comDate = rs.getDate(2);
                    // Only the exact string "1" counts as pending; "0" or any other value gives
                    // false.
                    boolean pending = rs.getString(3).equals("1");
                    order = new OrderDto(orderId, clientId, comDate, pending);
                    order.add(PizzaOrderDb.getPizzaOrders(orderId));
                }
                return order;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une commande impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }
    /**
     * Returns all of a client's orders, pending or not, each with its lines; the list is empty if
     * there are none.
     */
    public static Collection<OrderDto> getOrders(int clientId) throws PizzaDbException {
        Collection<OrderDto> al = new ArrayList<>();
        try {
            String query = "select comId, comDate, comEnAttente FROM Commande where comClient = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, clientId);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                while (rs.next()) {
                    int id = rs.getInt(1);
                    Date comDate = rs.getDate(2);
                    boolean pending = rs.getString(3).equals("1");
                    OrderDto order = new OrderDto(id, clientId, comDate, pending);
                    order.add(PizzaOrderDb.getPizzaOrders(id));
                    al.add(order);
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de commandes impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }
    /**
     * Keeps only orders whose flag is "0", so an order still in progress is left out.
     */
    public static Collection<OrderDto> getNotPendingOrders(int clientId) throws PizzaDbException {
        Collection<OrderDto> al = new ArrayList<>();
        try {
            String query = "select comId, comDate, comEnAttente FROM Commande where comClient = ? AND comEnAttente = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, clientId);
                stmt.setString(2, "0");
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                while (rs.next()) {
                    int id = rs.getInt(1);
                    Date comDate = rs.getDate(2);
                    OrderDto order = new OrderDto(id, clientId, comDate, false);
                    order.add(PizzaOrderDb.getPizzaOrders(id));
                    al.add(order);
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de commandes impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }

    /**
     * Marks the order as no longer pending; an unknown id updates no row and raises no error.
     */
    public static void setNotPending(int orderId) throws PizzaDbException {
        try {
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement update = connexion.prepareStatement("Update Commande set comEnAttente=? where comId= ?")) {
                update.setString(1, "0");
                update.setInt(2, orderId);
                update.executeUpdate();
            }
        } catch (SQLException eSQL) {
            throw new PizzaDbException("Commande, changement de en attente impossible:\n" + eSQL.getMessage());
        }
    }
}
