/*
 * Serializable carrier for one topping's id, name and price, set only through the constructor.
 */
package be.zenderix.adi2.pizza.dto;

import java.io.Serializable;

public class ToppingDto implements Serializable {

    private int id;
    private String name;
    /**
     * The tests expect a pizza's price to be PizzaDto.BASE_PRICE plus this price for each of its
     * toppings.
     */
    private double price;

    public ToppingDto(int id, String name, double price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Garniture{" + "id=" + id + ", nom=" + name + ", prix=" + price + "}";
    }
}
