/*
 * Exposes the business operations on clients, pizzas, toppings and orders as static methods, each
 * wrapping one or more DB-layer calls between DBManager.startTransaction and
 * DBManager.valideTransaction. When a DB call throws PizzaDbException, the method calls
 * DBManager.annuleTransaction and then always throws a PizzaBusinessException. Its message names
 * the failed operation and carries the DB message, preceded by the rollback error if the rollback
 * also failed. Some methods call other facade methods inside their own transaction, so transaction
 * calls nest: getOrders(String) uses getClientId, and savePizzaOrder uses saveIfNotExistOrder. The
 * facade has no fields and hands all transaction handling to DBManager's static calls.
 */
package be.zenderix.adi2.pizza.business;

import be.zenderix.adi2.pizza.db.ClientDb;
import be.zenderix.adi2.pizza.db.DBManager;
import be.zenderix.adi2.pizza.db.OrderDb;
import be.zenderix.adi2.pizza.db.PizzaDb;
import be.zenderix.adi2.pizza.db.PizzaDbException;
import be.zenderix.adi2.pizza.db.PizzaOrderDb;
import be.zenderix.adi2.pizza.db.ToppingDb;
import be.zenderix.adi2.pizza.dto.ClientDto;
import be.zenderix.adi2.pizza.dto.OrderDto;
import be.zenderix.adi2.pizza.dto.PizzaDto;
import be.zenderix.adi2.pizza.dto.PizzaOrderDto;
import be.zenderix.adi2.pizza.dto.ToppingDto;

import java.util.Collection;

public class PizzaFacade {

    /**
     * Constructeur du service business.
     */
    public PizzaFacade() {
        // Every method is static, so the facade can be used without creating an instance.
        super();
    }

    /**
     * Retourne la liste des clients.
     *
     * @return Collection
     * @throws PizzaBusinessException
     */
    public static Collection<ClientDto> getClients()
            throws PizzaBusinessException {
        // Start, query, commit: the collection is returned only after valideTransaction succeeds,
        // and a commit that throws PizzaDbException is handled by the same catch as a failed
        // query.
        try {
            DBManager.startTransaction();
            Collection<ClientDto> col = ClientDb.getClients();
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            // The original DB message is captured first so it is still reported if the rollback
            // below fails too.
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                // When the rollback also fails, both messages are kept with the rollback error
                // first, so the text reads rollback message, newline, then query message.
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                // Thrown from finally, so the business exception is raised whether the rollback
                // succeeded or not; callers never receive the PizzaDbException itself, only its
                // message text.
                throw new PizzaBusinessException("Liste des clients inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne le client.
     *
     * @param clientId
     * @return ClientDto
     * @throws PizzaBusinessException
     */
    public static ClientDto getClient(int clientId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // The numeric id is repeated in the error message so a failed lookup can be traced to
            // the client that was asked for.
            ClientDto client = ClientDb.getClient(clientId);
            DBManager.valideTransaction();
            return client;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Client d'identifiant " + clientId + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne le client avec son adresse email.
     *
     * @param clientEmail
     * @return ClientDto
     * @throws PizzaBusinessException
     */
    public static ClientDto getClient(String clientEmail)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // Same lookup as getClient(int) but keyed by email, and the email goes into the error
            // message instead of an id.
            ClientDto client = ClientDb.getClient(clientEmail);
            DBManager.valideTransaction();
            return client;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Client avec l'email " + clientEmail + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne l'identifiant du client.
     *
     * @param clientEmail
     * @return
     * @throws PizzaBusinessException
     */
    public static int getClientId(String clientEmail)
            throws PizzaBusinessException {
        int clientId = 0;
        try {
            DBManager.startTransaction();
            // The id comes straight from ClientDb; saveIfNotExistClient treats a result of 0 as no
            // client with that email.
            clientId = ClientDb.getClientId(clientEmail);
            DBManager.valideTransaction();
            return clientId;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Client inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Sauvegarde le client.
     *
     * @param client
     * @throws PizzaBusinessException
     */
    public static void saveClient(ClientDto client)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // Only the name, email and address of the DTO are passed on, and the int that
            // ClientDb.saveClient returns is discarded here.
            ClientDb.saveClient(client.getClientName(), client.getEmail(), client.getAddress());
            DBManager.valideTransaction();
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Impossible de sauver le client! \n" + msg);
            }
        }
    }

    /**
     * Sauvegarde si nécessaire le client.
     *
     * @param clientName
     * @param clientEmail
     * @param clientAddress
     * @return
     * @throws PizzaBusinessException
     */
    public static int saveIfNotExistClient(String clientName,
            String clientEmail, String clientAddress)
            throws PizzaBusinessException {
        int clientId = 0;
        try {
            DBManager.startTransaction();
            // Lookup and insert share one transaction, so a failed insert is rolled back together
            // with the lookup.
            clientId = ClientDb.getClientId(clientEmail);
            // Zero means no client has this email: with an existing client whose id is 7 the
            // method returns 7 and inserts nothing, otherwise the id returned by saveClient
            // becomes the result.
            if (clientId == 0) {
                clientId = ClientDb.saveClient(clientName, clientEmail, clientAddress);
            }
            DBManager.valideTransaction();
            return clientId;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Impossible de sauver, si nécessaire, un client! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste de pizzas.
     *
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<PizzaDto> getPizza()
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // The list of all pizzas comes from PizzaDb; only the transaction and the error
            // wrapping are added here.
            Collection<PizzaDto> col = PizzaDb.getPizza();
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des pizzas inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la pizza.
     *
     * @param pizzaId
     * @return
     * @throws PizzaBusinessException
     */
    public static PizzaDto getPizza(int pizzaId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // The pizza id goes into the error message so the failing pizza can be identified.
            PizzaDto pizza = PizzaDb.getPizza(pizzaId);
            DBManager.valideTransaction();
            return pizza;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Pizza d'identifiant " + pizzaId + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste de garnitures.
     *
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<ToppingDto> getToppings()
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // Overload without an argument returns the full topping list, while getToppings(int)
            // below restricts it to one pizza.
            Collection<ToppingDto> col = ToppingDb.getToppings();
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des garnitures inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste de garnitures d'une pizza.
     *
     * @param pizzaId
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<ToppingDto> getToppings(int pizzaId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // The pizza id narrows the toppings, but the error message is the same as for the full
            // list, so it does not say which pizza failed.
            Collection<ToppingDto> col = ToppingDb.getToppings(pizzaId);
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des garnitures inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste de garnitures.
     *
     * @param orderId
     * @param num
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<ToppingDto> getToppingsPizzaOrder(int orderId, int num)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // orderId and num together select one ordered pizza; savePizzaOrder returns a number
            // of this kind from PizzaOrderDb.insert.
            Collection<ToppingDto> col = ToppingDb.getToppingsPizzaOrder(orderId, num);
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des garnitures inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste des commandes d'un client.
     *
     * @param clientId
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<OrderDto> getOrders(int clientId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // The orders come back exactly as OrderDb returns them for this client id.
            Collection<OrderDto> col = OrderDb.getOrders(clientId);
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des commandes de " + clientId + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Ajoute les pizzas de la commande.
     *
     * @param order
     * @throws PizzaBusinessException
     */
    private static void setPizzaOrders(OrderDto order)
            throws PizzaBusinessException {
        try {
            // A null order returns at once, without opening a transaction.
            if (order != null) {
                DBManager.startTransaction();
                // The fetched pizza lines are added to the given order object itself, and each
                // call runs in its own transaction.
                order.add(PizzaOrderDb.getPizzaOrders(order.getId()));
                DBManager.valideTransaction();
            }
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                // order cannot be null here, because the only code that can throw runs inside the
                // null check above.
                throw new PizzaBusinessException("Liste des pizzas commandées de " + order.getId() + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Ajoute les pizzas des commandes.
     *
     * @param orders
     * @throws PizzaBusinessException
     */
    private static void setPizzaOrders(Collection<OrderDto> orders)
            throws PizzaBusinessException {
        // Each order is filled in its own transaction. A failure stops the loop with a
        // PizzaBusinessException, and orders earlier in the iteration keep the pizza lines already
        // added.
        if (orders != null) {
            for (OrderDto order : orders) {
                setPizzaOrders(order);
            }
        }
    }

    /**
     * Retourne la liste des commandes d'un client.
     *
     * @param clientEmail
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<OrderDto> getOrders(String clientEmail)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // getClientId runs its own start and commit inside this outer transaction, and a
            // PizzaBusinessException it throws is not matched by the PizzaDbException handler
            // below, so it reaches the caller unchanged.
            int clientId = PizzaFacade.getClientId(clientEmail);
            // The email is first resolved to an id, so this lists orders for whatever id
            // getClientId returns.
            Collection<OrderDto> col = OrderDb.getOrders(clientId);
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des commandes de " + clientEmail + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Retourne la liste des commandes non en attente d'un client.
     *
     * @param clientId
     * @return
     * @throws PizzaBusinessException
     */
    public static Collection<OrderDto> getNotPendingOrders(int clientId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // Only the OrderDb query differs from getOrders(int); the selection of orders that are
            // not pending is done there.
            Collection<OrderDto> col = OrderDb.getNotPendingOrders(clientId);
            DBManager.valideTransaction();
            return col;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Liste des commandes de " + clientId + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Change le statut de la commande en attente pour pending=false.
     *
     * @param clientId
     * @throws PizzaBusinessException
     */
    public static void setNotPending(int clientId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            OrderDto order = OrderDb.getPendingOrder(clientId);
            // A missing pending order is a business error, not a DB failure.
            if (order == null) {
                // This PizzaBusinessException is not caught by the PizzaDbException handler below,
                // so it reaches the caller directly with its own message and the commit is not
                // reached.
                throw new PizzaBusinessException("Il n'y a pas de commande en attente pour " + clientId + " ! \n");
            } else {
                // The status change is applied by order id, using the id of the pending order
                // found for this client in the same transaction.
                OrderDb.setNotPending(order.getId());
                DBManager.valideTransaction();
            }
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Pas possible de changer le statut de la commande en attente de " + clientId + " ! \n" + msg);
            }
        }
    }

    /**
     * Retourne la commande en attente du client.
     *
     * @param clientId
     * @return
     * @throws PizzaBusinessException
     */
    public static OrderDto getPendingOrder(int clientId)
            throws PizzaBusinessException {
        try {
            DBManager.startTransaction();
            // A null result is returned as is, so callers must handle a client with no pending
            // order; unlike setNotPending, it is not treated as an error here.
            OrderDto order = OrderDb.getPendingOrder(clientId);
            DBManager.valideTransaction();
            return order;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Commande en attente de " + clientId + " inaccessible! \n" + msg);
            }
        }
    }

    /**
     * Sauvegarde si nécessaire la commande.
     *
     * @param clientId
     * @return
     * @throws PizzaBusinessException
     */
    public static int saveIfNotExistOrder(int clientId)
            throws PizzaBusinessException {
        try {
            // orderId is declared inside the try because it is only needed on the success path.
            int orderId = 0;
            DBManager.startTransaction();
            OrderDto order = OrderDb.getPendingOrder(clientId);
            // With no pending order a new one is inserted and its id used, so for a client with
            // pending order 12 the result is 12, and otherwise it is the id returned by
            // OrderDb.insert.
            if (order == null) {
                orderId = OrderDb.insert(clientId);
            } else {
                orderId = order.getId();
            }
            // The lookup and the possible insert commit together, so an insert failure rolls back
            // within the same transaction.
            DBManager.valideTransaction();
            return orderId;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                throw new PizzaBusinessException("Impossible de créer, si nécessaire, la commande ! \n" + msg);
            }
        }
    }

    /**
     * Sauvegarde la pizza commandée.
     *
     * @param clientId
     * @param pizza
     * @param quantity
     * @return
     * @throws PizzaBusinessException
     */
    public static int savePizzaOrder(int clientId, PizzaDto pizza, int quantity)
            throws PizzaBusinessException {
        // Checked before any transaction is started, so a null pizza needs no rollback.
        if (pizza == null) {
            throw new PizzaBusinessException("Pas de pizza !");
        }
        try {
            DBManager.startTransaction();
            // saveIfNotExistOrder opens and commits its own transaction inside this one. A
            // PizzaBusinessException from it bypasses the PizzaDbException handler and reaches the
            // caller unchanged.
            int orderId = PizzaFacade.saveIfNotExistOrder(clientId);
            // The ordered pizza is built from the pizza's current name, toppings and price plus
            // the quantity, and the orderId links it to the client's pending order. Quantity is
            // not checked here.
            PizzaOrderDto pizzaOrder = new PizzaOrderDto(orderId,
                    pizza.getName(), pizza.getToppings(), pizza.getPrice(), quantity);
            // The number returned by PizzaOrderDb.insert for the new ordered pizza is the method's
            // result.
            int pizzaOrderNum = PizzaOrderDb.insert(pizzaOrder);
            DBManager.valideTransaction();
            return pizzaOrderNum;
        } catch (PizzaDbException eDB) {
            String msg = eDB.getMessage();
            try {
                DBManager.annuleTransaction();
            } catch (PizzaDbException ex) {
                msg = ex.getMessage() + "\n" + msg;
            } finally {
                // Covers failures of PizzaOrderDb.insert and of the commit. Failures inside
                // saveIfNotExistOrder arrive here already as PizzaBusinessException and are not
                // rewrapped.
                throw new PizzaBusinessException("Impossible de sauver la pizza ! \n" + msg);
            }
        }
    }
}
