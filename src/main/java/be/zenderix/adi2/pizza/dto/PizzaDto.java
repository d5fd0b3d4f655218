/*
 * Models a pizza whose price is the base price plus the price of each topping, kept in the price
 * field. The constructors compute that sum once, and add, remove and removeAll then adjust it step
 * by step. The field stays equal to what calcPrice would return only while toppings change through
 * these methods. An id of 0 marks a custom pizza in toString.
 */
package be.zenderix.adi2.pizza.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class PizzaDto implements Serializable {

    /**
     * Public and not final, so a change affects prices computed afterwards but not prices already
     * stored in existing pizzas.
     */
    public static double BASE_PRICE = 3;
    private int id;
    private String name;
    private Collection<ToppingDto> toppings;
    private double price;

    public PizzaDto(int id, String name, Collection<ToppingDto> toppings) {
        this.id = id;
        this.name = name;
        this.toppings = toppings;
        this.price = calcPrice();
    }

    public PizzaDto(String name, Collection<ToppingDto> toppings) {
        this(0, name, toppings);
    }

    public PizzaDto(String name) {
        id = 0;
        this.name = name;
        price = BASE_PRICE;
        toppings = new ArrayList<>();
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

    public Collection<ToppingDto> getToppings() {
        return toppings;
    }

    public void add(ToppingDto topping) {
        // Skips null toppings and any topping whose id is already present, so a duplicate is
        // neither listed twice nor charged twice.
        if (toppings != null && topping != null && getTopping(topping.getId()) == null) {
            toppings.add(topping);
            price += topping.getPrice();
        }

    }

    public void add(Collection<ToppingDto> tops) {
        if (tops != null)
            for (ToppingDto topping : tops)
                add(topping);
    }

    public void remove(int toppingId) {
        ToppingDto topping = getTopping(toppingId);
        if (topping != null) {
            toppings.remove(topping);
            price -= topping.getPrice();
        }
    }

    public void removeAll() {
        toppings = new ArrayList<>();
        price = BASE_PRICE;
    }

    @Override
    public String toString() {
        String str = "Pizza" + (id == 0 ? " perso" : "") + "{ " +
                "nom=" + name + ", prix=" + price + "}";
        if (toppings != null)
            for (ToppingDto p : toppings)
                str = str + "\n  " + p;
        str = str + " Prix : " + this.getPrice();
        return str;
    }

    /**
     * With two toppings at 1.5 and 2, this returns 3 + 1.5 + 2 = 6.5.
     */
    private double calcPrice() {
        double p = BASE_PRICE;
        if (toppings != null)
            for (ToppingDto topping : toppings)
                p += topping.getPrice();
        return p;
    }

    /**
     * Searches linearly by id and returns null when the id is absent or toppings is null.
     */
    private ToppingDto getTopping(int toppingId) {
        ToppingDto topping = null;
        if (toppings != null) {
            int i = 0;
            ArrayList<ToppingDto> tops = (ArrayList<ToppingDto>) toppings;
            while (i < toppings.size() && tops.get(i).getId() != toppingId)
                i++;
            if (i < toppings.size())
                topping = tops.get(i);
        }
        return topping;
    }

}
