/*
 * Reads the pizza catalogue from the Pizza table. Each PizzaDto is built with its toppings, which
 * ToppingDb.getToppings(pizzaId) fetches through the Contient join. Both methods use the shared
 * DBManager connection and wrap SQL errors in PizzaDbException.
 */
package be.zenderix.adi2.pizza.db;

import be.zenderix.adi2.pizza.dto.PizzaDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class PizzaDb {
    /**
     * Returns every pizza sorted by id; each row triggers one more topping query, so n pizzas cost
     * n + 1 queries.
     */
    public static Collection<PizzaDto> getPizza() throws PizzaDbException {
        Collection<PizzaDto> al = new ArrayList<>();
        try {
            String query = "SELECT pId, pNom FROM Pizza ORDER BY pId";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat
                while (rs.next()) {
                    int pizzaId = rs.getInt(1);
                    String pizzaName = rs.getString(2);
                    // A failure while loading toppings arrives as a PizzaDbException from
                    // ToppingDb, which this method's catch does not rewrap.
                    al.add(new PizzaDto(pizzaId, pizzaName, ToppingDb.getToppings(pizzaId)));
                }
                return al;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une collection de pizzas impossible:\nSQLException: " + eSQL.getMessage());
        }
    }
    /**
     * Returns one pizza by id with its toppings, or null when the id is unknown; pId is selected,
     * but the id passed in is the one used.
     */
    public static PizzaDto getPizza(int pizzaId) throws PizzaDbException {
        PizzaDto pizza = null;
        try {
            String query = "SELECT pId, pNom FROM Pizza where pId = ?";
            Connection connexion = DBManager.getConnection();
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setInt (1, pizzaId);
                ResultSet rs = stmt.executeQuery();
                // Extraction des données du résultat de la requête
                if(rs.next()) {
                    String pizzaName = rs.getString (2);
                    pizza = new PizzaDto(pizzaId, pizzaName, ToppingDb.getToppings(pizzaId));
                }
                return pizza;
            }
        } catch(SQLException eSQL) {
            throw new PizzaDbException("Instanciation d'une pizza impossible:\nSQLException: " + eSQL.getMessage());
        }
    }
}
