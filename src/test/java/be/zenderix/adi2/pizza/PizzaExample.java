/*
 * Runs a sample session against the pizza database. It prints the menu, then registers or finds a
 * client and orders two of the first menu pizza plus one custom pizza built from two toppings. It
 * then prints the pending order, closes it and prints the client's closed orders.
 */
package be.zenderix.adi2.pizza;

import be.zenderix.adi2.pizza.business.PizzaBusinessException;
import be.zenderix.adi2.pizza.business.PizzaFacade;
import be.zenderix.adi2.pizza.dto.PizzaDto;
import be.zenderix.adi2.pizza.dto.ToppingDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Exemple d'un client de la librairie, contre la base pizza du serveur Derby lancé.
 */
public class PizzaExample {

    public static void main(String[] args) throws PizzaBusinessException {
        System.out.println("La carte :");
        // Copied into a List so pizzas can be picked by index; get(0) below needs a non-empty
        // menu.
        List<PizzaDto> menu = new ArrayList<>(PizzaFacade.getPizza());
        for (PizzaDto pizza : menu)
            System.out.println(pizza);

        int clientId = PizzaFacade.saveIfNotExistClient("Jean Dupont", "jean.dupont@exemple.be", "Rue de la Gare 1, Liège");
        System.out.println("\nClient : " + PizzaFacade.getClient(clientId));

        PizzaFacade.savePizzaOrder(clientId, menu.get(0), 2);
        PizzaDto perso = new PizzaDto("perso");
        List<ToppingDto> toppings = new ArrayList<>(PizzaFacade.getToppings());
        // Needs at least three toppings for get(2).
        perso.add(toppings.get(0));
        perso.add(toppings.get(2));
        PizzaFacade.savePizzaOrder(clientId, perso, 1);

        System.out.println("\nCommande en attente :" + PizzaFacade.getPendingOrder(clientId));
        // Closing the pending order moves it into the list printed next.
        PizzaFacade.setNotPending(clientId);
        System.out.println("\nCommandes passées :" + PizzaFacade.getNotPendingOrders(clientId));
    }
}
