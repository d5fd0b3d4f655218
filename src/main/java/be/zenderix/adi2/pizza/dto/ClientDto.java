/*
 * Serializable carrier for one client's id, name, email and address; the values are set only
 * through the constructor and read through getters.
 */
package be.zenderix.adi2.pizza.dto;

import java.io.Serializable;

public class ClientDto implements Serializable {

    private int id;
    private String clientName, email, address;

    /**
     * Callers pass id 0 for a client not yet stored, as the tests do before saveClient.
     */
    public ClientDto(int id, String clientName, String email, String address) {
        this.id = id;
        this.clientName = clientName;
        this.email = email;
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Labels are in French.
        return "Client{" + "id=" + id + ", nom=" + clientName + ", email=" + email + ", adresse=" + address + "}";
    }
}
