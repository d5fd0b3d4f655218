/*
 * Checked exception that the business layer throws with a descriptive message.
 */
package be.zenderix.adi2.pizza.business;

public class PizzaBusinessException extends Exception {

  public PizzaBusinessException() {
    super();
  }

  public PizzaBusinessException(String msg) {
    super(msg);
  }
}
