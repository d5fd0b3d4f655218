/*
 * Reads toppings from the Garniture table in four scopes: the whole catalogue, a single topping,
 * the toppings a catalogue pizza holds through the Contient table, and the toppings chosen for one
 * ordered pizza through PizzaCommandeGarniture. Each result row becomes a ToppingDto made of id,
 * name and price. A query that matches nothing gives an empty list, or null for the single lookup.
 * SQL errors become a PizzaDbException whose message names the ids involved.
 */
package be.zenderix.adi2.pizza.db;

import be.zenderix.adi2.pizza.dto.ToppingDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ToppingDb {
    /**
     * Returns the full catalogue sorted by id, or an empty list if the table is empty.
     */
    public static Collection<ToppingDto> getToppings() throws PizzaDbException {
        Collection<ToppingDto> al = new ArrayList<>();
        try {
            String query = "SELECT gId, gNom, gPrix FROM Garniture ORDER BY gId";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    int toppingId = rs.getInt(1);
                    String toppingName = rs.getString(2);
                    // getFloat reads the price as a float that Java then widens to double, so the
                    // value keeps float precision; 1.1 becomes about 1.100000023841858.
                    double toppingPrice = rs.getFloat(3);
                    al.add(new ToppingDto(toppingId, toppingName, toppingPrice));
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation la collection de toutes les garnitures impossible:\nSQLException: "
                    + eSQL.getMessage());
        }
    }
    /**
     * Returns null when no topping has that id; gId is selected but not read, because the argument
     * already holds it.
     */
    public static ToppingDto getTopping(int toppingId) throws PizzaDbException {
        ToppingDto topping = null;
        try {
            String query = "SELECT gId, gNom, gPrix FROM Garniture WHERE gId = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt (1, toppingId);
                ResultSet rs = stmt.executeQuery();
                if(rs.next()) {
                    String toppingName = rs.getString(2);
                    double toppingPrice = rs.getFloat(3);
                    topping = new ToppingDto(toppingId, toppingName, toppingPrice);
                }
                return topping;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une garniture impossible pour " + toppingId +
                    ":\nSQLException: " + eSQL.getMessage());
        }
    }
    /**
     * Returns the toppings of a catalogue pizza through the Contient join on cGar, in whatever
     * order the database returns them; an unknown pizza gives an empty list.
     */
    public static Collection<ToppingDto> getToppings(int pizzaId) throws PizzaDbException {
        Collection<ToppingDto> al = new ArrayList<>();
        try {
            String query = "SELECT gId, gNom, gPrix FROM Garniture INNER JOIN Contient ON gId=cGar WHERE cPizza=?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, pizzaId);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    int toppingId = rs.getInt(1);
                    String toppingName = rs.getString(2);
                    double toppingPrice = rs.getFloat(3);
                    al.add(new ToppingDto(toppingId, toppingName, toppingPrice));
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de garnitures impossible pour la pizza " +
                    pizzaId +
                    ":\nSQLException: " + eSQL.getMessage());
        }
    }

    public static Collection<ToppingDto> getToppingsPizzaOrder(int orderId, int num) throws PizzaDbException {
        Collection<ToppingDto> al = new ArrayList<>();
        try {
            String query = "SELECT gId, gNom, gPrix FROM Garniture INNER JOIN PizzaCommandeGarniture ON gId=pcgGar WHERE pcgNumCom=? AND pcgNum=?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt(1, orderId);
                stmt.setInt(2, num);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    int toppingId = rs.getInt(1);
                    String toppingName = rs.getString(2);
                    double toppingPrice = rs.getFloat(3);
                    al.add(new ToppingDto(toppingId, toppingName, toppingPrice));
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de garnitures impossible pour " +
                    orderId + "-" + num +
                    ":\nSQLException: " + eSQL.getMessage());
        }
    }
}
