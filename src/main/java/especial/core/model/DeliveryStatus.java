package especial.core.model;

import java.io.Serializable;

/**
 * The answer to a pincode delivery check of a product.
 */
public class DeliveryStatus implements Serializable {

    private DeliveryStatusData delivery_status_data;

    public DeliveryStatusData getDelivery_status_data() {
        return delivery_status_data;
    }

    /**
     * Whether the product can be delivered to zipcode, with cash on delivery, and in how many
     * days (min to max).
     */
    public static class DeliveryStatusData implements Serializable {

        private String zipcode;
        private boolean delivery;
        private boolean cod;
        private int min_delivery_time;
        private int max_delivery_time;

        public String getZipcode() {
            return zipcode;
        }

        public boolean isDelivery() {
            return delivery;
        }

        public boolean isCod() {
            return cod;
        }

        public int getMin_delivery_time() {
            return min_delivery_time;
        }

        public int getMax_delivery_time() {
            return max_delivery_time;
        }
    }
}
