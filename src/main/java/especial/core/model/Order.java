package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's orders as the order list gives them.
 */
public class Order implements Serializable {

    private List<Object> allmyorders;

    public List<Object> getAllmyorders() {
        return allmyorders;
    }
}
