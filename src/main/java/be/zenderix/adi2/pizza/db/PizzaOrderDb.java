/*
 * Stores and reads the pizza lines of an order. A line is identified by the order id plus a
 * number, pcNum, that counts up within that order. Its toppings are rows of PizzaCommandeGarniture
 * that carry the same two keys. insert works out the next number, writes the line, then writes one
 * topping row per topping. Reading fetches the lines first, then each line's toppings through
 * ToppingDb.
 */
package be.zenderix.adi2.pizza.db;

import be.zenderix.adi2.pizza.dto.PizzaOrderDto;
import be.zenderix.adi2.pizza.dto.ToppingDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class PizzaOrderDb {
    /**
     * Adds a line to its order and returns the number the line received; a null argument does
     * nothing and returns 0.
     */
    public static int insert(PizzaOrderDto pizza) throws PizzaDbException {
        int num = 0;
        if (pizza != null) {
            int orderId = pizza.getOrderId();
            // The line number is computed before the insert, so an order whose lines are 1 and 2
            // gets 3.
            num = PizzaOrderDb.getNextNum(orderId);
            try {
                Connection connexion = DBManager.getConnection();
                String query = "Insert into PizzaCommande(pcNumCom, pcNum, pcNom, pcPrix, pcQuant)"
                        + " values(?, ?, ?, ?, ?)";

                try (PreparedStatement insert = connexion.prepareStatement(query)) {
                    insert.setInt(1, orderId);
                    insert.setInt(2, num);
                    insert.setString(3, pizza.getName());
                    insert.setDouble(4, pizza.getPrice());
                    insert.setInt(5, pizza.getQuantity());
                    insert.executeUpdate();
                }

                query = "Insert into PizzaCommandeGarniture(pcgNumCom, pcgNum, pcgGar) values(?, ?, ?)";
                // One prepared statement is reused for every topping, with its three parameters
                // rebound each time; a pizza with no toppings inserts only the line.
                try (PreparedStatement insert = connexion.prepareStatement(query)) {
                    for (ToppingDto topping : pizza.getToppings()) {
                        insert.setInt(1, orderId);
                        insert.setInt(2, num);
                        insert.setInt(3, topping.getId());
                        insert.executeUpdate();
                    }
                }
            } catch (PizzaDbException | SQLException ex) {
                // A PizzaDbException from the connection lookup is rewrapped with the same prefix
                // as an SQL error.
                throw new PizzaDbException("PizzaCommande: ajout impossible\n" + ex.getMessage());
            }
        }
        return num;
    }
    /**
     * Returns all lines of an order with their toppings, or an empty list if the order has none;
     * each line adds one topping query.
     */
    public static Collection<PizzaOrderDto> getPizzaOrders(int orderId) throws PizzaDbException {
        Collection<PizzaOrderDto> al = new ArrayList<>();
        try {
            String query = "select pcNum, pcNom, pcPrix, pcQuant FROM PizzaCommande where pcNumCom = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, orderId);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                while (rs.next()) {
                    int num = rs.getInt(1);
                    String name = rs.getString(2);
                    double price = rs.getDouble(3);
                    int quantity = rs.getInt(4);
                    al.add(new PizzaOrderDto(orderId, num, name, ToppingDb.getToppingsPizzaOrder(orderId, num), price,
                            quantity));
                }
                return al;
            }
        } catch (SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection d'historiques impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }

    /**
     * Returns the highest line number of the order plus one. For an order with no lines, MAX
     * yields SQL NULL, getInt reads it as 0 and the result is 1; existing numbers 1, 2 and 4 give
     * 5.
     */
    private static int getNextNum(int orderId) throws PizzaDbException {
        int num = 1;
        try {
            String query = "select MAX(pcNum) FROM PizzaCommande where pcNumCom = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, orderId);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                if(rs.next()) {
                    num = rs.getInt(1)+1;
                }
                return num;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Récupération du numéro de pizza suivant impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }
}
