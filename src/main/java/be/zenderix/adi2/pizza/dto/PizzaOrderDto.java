/*
 * Records one pizza line of an order: the name, the toppings, the unit price and the quantity
 * exactly as passed to the constructor. The price is never recomputed from the toppings. OrderDto
 * multiplies price by quantity to build its order total.
 */
package be.zenderix.adi2.pizza.dto;

import java.util.Collection;

public class PizzaOrderDto {
    private int orderId, num, quantity;
    private String name;
    private double price;
    private Collection<ToppingDto> toppings;


    public PizzaOrderDto(int orderId, int num, String name, Collection<ToppingDto> toppings, double price, int quantity) {
        this.orderId = orderId;
        this.num = num;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.toppings = toppings;
    }

    public PizzaOrderDto(int orderId, String name, Collection<ToppingDto> toppings, double price, int quantity) {
        // Sets num to 0 for lines that have no number yet.
        this(orderId, 0, name, toppings, price, quantity);
    }

    public int getOrderId() {
        return orderId;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public Collection<ToppingDto> getToppings() {
        return toppings;
    }

    @Override
    public String toString() {
        String str = "\nPizza commandée" + "{ " +
                "commande = " + orderId + ", num = " + num + ", nom = " + name;

        // The line total is quantity times unit price, for example 3 × 7.5 = 22.5.
        str = str + ", prix = " + price + ", quantité = " + quantity + ", total = " + (quantity * price) + '}';


        if (toppings != null)
            for (ToppingDto p : toppings)
                str = str + "\n  " + p;
        return str;
    }
}
