/*
 * Hands out new primary keys from a SEQUENCES table that holds one counter row per key name, each
 * name given by one of the constants. getNextId increments the row and then reads it back on the
 * shared connection. The method is synchronized, so two threads in this JVM cannot interleave
 * between the update and the read.
 */
package be.zenderix.adi2.pizza.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SequenceDB {
    // constantes
    static final String CLIENT = "Client"; // client
    static final String COMMANDE = "Commande"; // commande
    static final String PIZZA_ORDER = "PizzaCommande"; // pizza dans une commande

    // Méthode qui incrémente et retourne le numéro de séquence de la table
    static synchronized int getNextId(String sequence) throws PizzaDbException {
        try {

            Connection connexion = DBManager.getConnection();
            // Incrementing before reading means a counter at 5 returns 6, the value stored after
            // the update.
            String query = "Update SEQUENCES set valeur= valeur+1 where id=?";
            try (PreparedStatement update = connexion.prepareStatement(query)) {
                update.setString(1, sequence);
                update.execute();
            }

            query = "Select valeur FROM Sequences where id=?";
            try (PreparedStatement stmt = connexion.prepareStatement(query)) {
                stmt.setString(1, sequence);
                ResultSet rs = stmt.executeQuery();
                // If no row has that id, the update changed nothing, and the method throws instead
                // of returning.
                if (rs.next()) {
                    int nvId = rs.getInt("valeur");
                    // Retourne le nouvel ID
                    return nvId;
                }
                else
                    throw new PizzaDbException("Nouveau n° de séquence inaccessible!");
            }

        } catch(SQLException eSQL) {
            throw new PizzaDbException("Nouveau n° de séquence inaccessible!\n"+eSQL.getMessage());
        }
    }
}
