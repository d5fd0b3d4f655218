/*
 * Integration tests that start a Derby network server, build the pizza database from the classpath
 * script, then drive PizzaFacade end to end. All tests share that one database for the whole
 * class, so each works with its own client email. Only the seeded menu and toppings are counted
 * exactly. The last test swaps DBManager's connection for a recording proxy and restores it
 * afterwards.
 */
package be.zenderix.adi2.pizza.business;

import be.zenderix.adi2.pizza.db.DBManager;
import be.zenderix.adi2.pizza.db.OrderDb;
import be.zenderix.adi2.pizza.db.ToppingDb;
import be.zenderix.adi2.pizza.dto.ClientDto;
import be.zenderix.adi2.pizza.dto.OrderDto;
import be.zenderix.adi2.pizza.dto.PizzaDto;
import be.zenderix.adi2.pizza.dto.PizzaOrderDto;
import be.zenderix.adi2.pizza.dto.ToppingDto;
import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Passe par PizzaFacade contre un serveur réseau Derby lancé ici sur localhost:1527,
 * avec la base pizza créée par src/main/resources/pizza.sql.
 */
class PizzaFacadeTest {

    /**
     * Started in startDerby and shut down in stopDerby, once for the whole class.
     */
    private static NetworkServerControl server;

    @BeforeAll
    static void startDerby() throws Exception {
        // Wipes the previous run's Derby home so create=true builds a fresh database; reverse path
        // order deletes files before the directories holding them, since File.delete fails on a
        // non-empty directory.
        Path home = Path.of("target", "derby-test");
        if (Files.exists(home))
            Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        // Must be set before the server starts, because Derby reads it to decide where database
        // directories go.
        System.setProperty("derby.system.home", home.toAbsolutePath().toString());
        server = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
        server.start(null);
        // Retries ping every 200 ms; the 51st failure (i == 50) rethrows, giving the server
        // roughly ten seconds to come up.
        for (int i = 0; ; i++) {
            try {
                server.ping();
                break;
            } catch (Exception ex) {
                if (i == 50) throw ex;
                Thread.sleep(200);
            }
        }
        // create=true makes the pizza database if it does not exist; the script is read from the
        // classpath root.
        try (Connection con = DriverManager.getConnection("jdbc:derby://localhost:1527/pizza;create=true", "app", "app");
             InputStream sql = PizzaFacadeTest.class.getResourceAsStream("/pizza.sql")) {
            // runScript returns the number of statements that failed, so 0 means all of pizza.sql
            // ran; its output is discarded.
            assertEquals(0, ij.runScript(con, sql, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
        }
    }

    @AfterAll
    static void stopDerby() throws Exception {
        server.shutdown();
    }

    @Test
    void clientsAreListedAndFound() throws Exception {
        int id = PizzaFacade.saveIfNotExistClient("Anne", "anne@test.be", "Rue A 1");
        assertTrue(PizzaFacade.getClients().stream().anyMatch(c -> c.getId() == id));
        ClientDto client = PizzaFacade.getClient(id);
        assertEquals("anne@test.be", client.getEmail());
        assertEquals("Rue A 1", client.getAddress());
        assertEquals("Anne", PizzaFacade.getClient("anne@test.be").getClientName());
        assertEquals(id, PizzaFacade.getClientId("anne@test.be"));
        // An unknown email gives id 0 from getClientId but null from getClient.
        assertEquals(0, PizzaFacade.getClientId("personne@test.be"));
        assertNull(PizzaFacade.getClient("personne@test.be"));
    }

    @Test
    void clientIsSavedOnlyWhenItsEmailIsNew() throws Exception {
        // The stored id is not known yet, so 0 is passed and the real id is looked up by email.
        PizzaFacade.saveClient(new ClientDto(0, "Bob", "bob@test.be", "Rue B 2"));
        int id = PizzaFacade.getClientId("bob@test.be");
        assertNotEquals(0, id);
        // The same email with another name and address returns the existing id, and the stored
        // name stays Bob, so nothing is overwritten.
        assertEquals(id, PizzaFacade.saveIfNotExistClient("Robert", "bob@test.be", "ailleurs"));
        assertEquals("Bob", PizzaFacade.getClient(id).getClientName());
    }

    @Test
    void menuHasPizzasWithToppingsAndPrice() throws Exception {
        // Counts come from the rows seeded by pizza.sql: three pizzas and six toppings; pizza 2
        // has four toppings and pizza 1 has two.
        assertEquals(3, PizzaFacade.getPizza().size());
        PizzaDto prosciutto = PizzaFacade.getPizza(2);
        assertEquals("Prosciutto", prosciutto.getName());
        assertEquals(4, prosciutto.getToppings().size());
        assertEquals(PizzaDto.BASE_PRICE + 0.5 + 1 + 1.5 + 1, prosciutto.getPrice());
        assertEquals(6, PizzaFacade.getToppings().size());
        assertEquals(2, PizzaFacade.getToppings(1).size());
        // An unknown pizza id yields null.
        assertNull(PizzaFacade.getPizza(99));
    }

    @Test
    void pizzaOrdersGoIntoThePendingOrder() throws Exception {
        int clientId = PizzaFacade.saveIfNotExistClient("Carl", "carl@test.be", "Rue C 3");
        assertNull(PizzaFacade.getPendingOrder(clientId));
        // savePizzaOrder returns the pizza's position within the pending order: 1 for the first, 2
        // for the second.
        assertEquals(1, PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(1), 2));
        PizzaDto perso = new PizzaDto("perso");
        // Adds all of pizza 3's toppings, four of them, to the custom pizza.
        perso.add(PizzaFacade.getToppings(3));
        assertEquals(2, PizzaFacade.savePizzaOrder(clientId, perso, 1));

        OrderDto order = PizzaFacade.getPendingOrder(clientId);
        assertTrue(order.isPending());
        // With an order already pending, saveIfNotExistOrder returns its id instead of opening
        // another.
        assertEquals(order.getId(), PizzaFacade.saveIfNotExistOrder(clientId));
        List<PizzaOrderDto> pizzas = new ArrayList<>(order.getPizzaOrders());
        assertEquals(2, pizzas.size());
        assertEquals(4, pizzas.get(1).getToppings().size());
        assertEquals(2, PizzaFacade.getToppingsPizzaOrder(order.getId(), 1).size());
        // The total sums price times quantity per line: pizza 1 at 4.5 ordered twice gives 9, plus
        // the custom pizza at 6.5, giving 15.5.
        assertEquals(4.5 * 2 + 6.5, order.getTotalAmount());
    }

    @Test
    void customPizzaPriceFollowsItsToppings() throws Exception {
        List<ToppingDto> toppings = new ArrayList<>(PizzaFacade.getToppings());
        PizzaDto perso = new PizzaDto("perso");
        perso.add(toppings.get(2));
        // Adding the same topping twice keeps it once, so the count is 2 and its price is counted
        // once.
        perso.add(toppings.get(2));
        perso.add(toppings.get(3));
        assertEquals(2, perso.getToppings().size());
        assertEquals(PizzaDto.BASE_PRICE + 1.5 + 1, perso.getPrice());
        // remove takes a topping id, not a ToppingDto.
        perso.remove(toppings.get(2).getId());
        assertEquals(1, perso.getToppings().size());
        assertEquals(PizzaDto.BASE_PRICE + 1, perso.getPrice());
    }

    @Test
    void ordersOfAClientByIdAndEmail() throws Exception {
        int clientId = PizzaFacade.saveIfNotExistClient("Dora", "dora@test.be", "Rue D 4");
        PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(1), 1);
        // Closing the first order makes the next savePizzaOrder open a second one, leaving one
        // closed and one pending order.
        PizzaFacade.setNotPending(clientId);
        PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(2), 1);
        assertEquals(2, PizzaFacade.getOrders(clientId).size());
        assertEquals(2, PizzaFacade.getOrders("dora@test.be").size());
        // An unknown email gives an empty collection, not null.
        assertTrue(PizzaFacade.getOrders("personne@test.be").isEmpty());
    }

    @Test
    void closedOrderIsNotPendingAndTheNextOrderOpensANewOne() throws Exception {
        int clientId = PizzaFacade.saveIfNotExistClient("Emile", "emile@test.be", "Rue E 5");
        // Closing when nothing is pending is an error.
        assertThrows(PizzaBusinessException.class, () -> PizzaFacade.setNotPending(clientId));
        PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(3), 1);
        int firstId = PizzaFacade.getPendingOrder(clientId).getId();
        PizzaFacade.setNotPending(clientId);
        assertNull(PizzaFacade.getPendingOrder(clientId));
        // The order still exists after closing; only its pending flag changed.
        assertFalse(OrderDb.getOrder(firstId).isPending());
        List<OrderDto> closed = new ArrayList<>(PizzaFacade.getNotPendingOrders(clientId));
        assertEquals(1, closed.size());
        assertEquals(firstId, closed.get(0).getId());
        // Pizza 3 once, at 6.5.
        assertEquals(6.5, closed.get(0).getTotalAmount());

        // Numbering restarts at 1 because a new pending order with a different id is opened.
        assertEquals(1, PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(1), 1));
        assertNotEquals(firstId, PizzaFacade.getPendingOrder(clientId).getId());
    }

    @Test
    void pizzaOrderWithoutPizzaIsRefused() {
        // A null pizza is refused with this exact message.
        PizzaBusinessException ex = assertThrows(PizzaBusinessException.class,
                () -> PizzaFacade.savePizzaOrder(1, null, 1));
        assertEquals("Pas de pizza !", ex.getMessage());
    }

    @Test
    void everyCallClosesItsStatements() throws Exception {
        // Kept so the proxy can delegate to it and so it can be restored.
        Connection real = DBManager.getConnection();
        List<Statement> statements = new ArrayList<>();
        // Each Connection call is forwarded to the real connection, and any Statement it returns
        // is recorded.
        DBManager.setConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, (proxy, method, args) -> {
                    try {
                        Object result = method.invoke(real, args);
                        if (result instanceof Statement) statements.add((Statement) result);
                        return result;
                    } catch (InvocationTargetException ex) {
                        // Unwraps the reflection wrapper so callers see the original exception,
                        // such as an SQLException, rather than an InvocationTargetException.
                        throw ex.getCause();
                    }
                }));
        // The calls cover client, menu, topping and order reads and writes, so statements from
        // each pass through the proxy.
        try {
            int clientId = PizzaFacade.saveIfNotExistClient("Fanny", "fanny@test.be", "Rue F 6");
            PizzaFacade.getClients();
            PizzaFacade.getClient(clientId);
            PizzaFacade.getClient("fanny@test.be");
            PizzaFacade.getPizza();
            PizzaFacade.getToppings();
            ToppingDb.getTopping(1);
            PizzaFacade.savePizzaOrder(clientId, PizzaFacade.getPizza(1), 1);
            int orderId = PizzaFacade.getPendingOrder(clientId).getId();
            PizzaFacade.getToppingsPizzaOrder(orderId, 1);
            PizzaFacade.setNotPending(clientId);
            OrderDb.getOrder(orderId);
            PizzaFacade.getOrders(clientId);
            PizzaFacade.getNotPendingOrders(clientId);
        } finally {
            // Restoring in finally keeps a failing call from leaving the proxy in place for the
            // other tests.
            DBManager.setConnection(real);
        }
        // Guards against a vacuous pass: with nothing recorded, the loop below would check
        // nothing.
        assertFalse(statements.isEmpty());
        // Each recorded statement must already be closed once the call that opened it has
        // returned.
        for (Statement statement : statements)
            assertTrue(statement.isClosed());
    }
}
