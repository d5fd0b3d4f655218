/*
 * Holds one client order with its pizza lines and works out the order's total amount. The total is
 * not stored: each PizzaOrderDto carries its own unit price and quantity, and the total is summed
 * again on every call. toString lists every line and ends with that total.
 */
package be.zenderix.adi2.pizza.dto;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

public class OrderDto implements Serializable {

    private int id, clientId;
    private Date date;
    private boolean pending;
    private Collection<PizzaOrderDto> pizzaOrders;

    public OrderDto(int id, int clientId, Date date, Collection<PizzaOrderDto> pizzaOrders, boolean pending) {
        this.id = id;
        this.clientId = clientId;
        this.date = date;
        this.pending = pending;
        this.pizzaOrders = pizzaOrders;
    }

    /**
     * Starts with an empty ArrayList so that both add methods can append lines straight away.
     */
    public OrderDto(int id, int clientId, Date date, boolean pending) {
        this(id, clientId, date, new ArrayList<>(), pending);
    }

    public int getId() {
        return id;
    }

    public int getClientId() {
        return clientId;
    }

    public Date getDate() {
        // Returns a copy, so callers cannot change the stored date through the object they get
        // back.
        return (Date) date.clone();
    }

    public boolean isPending() {
        return pending;
    }

    public Collection<PizzaOrderDto> getPizzaOrders() {
        return pizzaOrders;
    }

    public void setPizzaOrders(Collection<PizzaOrderDto> pizzaOrders) {
        this.pizzaOrders = pizzaOrders;
    }


    /**
     * Adds unit price times quantity for each line. For lines at 8.5 × 2 and 10 × 1 it returns
     * 27.0, and with a null collection it returns 0.
     */
    public double getTotalAmount() {
        double price = 0;
        if (getPizzaOrders() != null)
            for (PizzaOrderDto p : pizzaOrders)
                price = price + p.getPrice() * p.getQuantity();
        return price;
    }

    public void add(PizzaOrderDto pOrder) {
        pizzaOrders.add(pOrder);
    }

    public void add(Collection<PizzaOrderDto> pOrders) {
        for (PizzaOrderDto pizza : pOrders)
            pizzaOrders.add(pizza);
    }


    @Override
    public String toString() {
        String str = "\nCommande" + "{" +
                "id=" + id + ", id client=" + clientId + ", date=" + date + ", enAttente=" + pending + "}";
        if (getPizzaOrders() != null)
            for (PizzaOrderDto p : getPizzaOrders())
                str = str + "\n  " + p;
        str = str + "\n\nMontant total de la commande : " + getTotalAmount();
        return str;
    }
}
