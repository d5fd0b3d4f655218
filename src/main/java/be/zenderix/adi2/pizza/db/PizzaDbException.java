/*
 * Checked exception that every db class throws, carrying a message built from the underlying
 * error.
 */
package be.zenderix.adi2.pizza.db;

public class PizzaDbException extends Exception {
    public PizzaDbException() {
    }
    public PizzaDbException(String msg) {
        super(msg);
    }
}
