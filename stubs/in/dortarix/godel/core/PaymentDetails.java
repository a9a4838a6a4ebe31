// Stand-in for the payment SDK's payment details (in.dortarix.godel.core): the card brand and bank
// of the payment a browser fragment shows, from its arguments.
package in.dortarix.godel.core;

import android.os.Bundle;

public class PaymentDetails {
    private final String cardBrand;
    private final String bank;

    public PaymentDetails(Bundle arguments) {
        cardBrand = arguments == null ? null : arguments.getString("cardBrand");
        bank = arguments == null ? null : arguments.getString("bank");
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getBank() {
        return bank;
    }
}
