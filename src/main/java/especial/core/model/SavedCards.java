package especial.core.model;

import java.io.Serializable;

/**
 * Cards saved for payment (the cart lists them under stored_cards).
 */
public class SavedCards implements Serializable {

    /**
     * A card saved with the payment provider; selected is the choice on the payment screen.
     */
    public static class SavedCard implements Serializable {

        private String card_token;
        private String card_number;
        private String card_brand;
        private String card_issuer;
        private transient boolean selected;

        public String getCard_token() {
            return card_token;
        }

        public String getCard_number() {
            return card_number;
        }

        public String getCard_brand() {
            return card_brand;
        }

        public String getCard_issuer() {
            return card_issuer;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
