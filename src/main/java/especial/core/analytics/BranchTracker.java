package especial.core.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;

import org.json.JSONObject;

/**
 * Reports the shop's events to Branch as completed actions, each with its details as metadata.
 */
public class BranchTracker {

    private static BranchTracker instance = null;

    private BranchTracker() {
    }

    public static BranchTracker getInstance() {
        if (instance == null) {
            instance = new BranchTracker();
        }
        return instance;
    }

    public void event(String name) {
        Branch.getInstance().userCompletedAction(name);
    }

    public void event(String name, String label, String category) {
        send(name, "label", label, "category", category);
    }

    public void categoryViewed(String categoryId) {
        send("Category Viewed", "category_id", categoryId);
    }

    public void initiateCheckout(String key, String value) {
        send("Initiate Checkout", key, value);
    }

    public void addToCart(String price, String productId, String originalPrice) {
        send("Add To Cart", "price", price, "product_id", productId, "original_price", originalPrice);
    }

    public void addtoWishlist(String contentType, String contentId) {
        send("Add To Wishlist", "content_type", contentType, "content_id", contentId);
    }

    public void pdpViewed(int productId, String category, String url) {
        send("PDP Viewed", "product_id", String.valueOf(productId), "category", category, "url", url);
    }

    public void search(String term) {
        send("Search", "term", term);
    }

    /**
     * keyValues holds key, value, key, value...; null values are left out.
     */
    private void send(String action, String... keyValues) {
        Map<String, String> metadata = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null && keyValues[i + 1] != null) {
                metadata.put(keyValues[i], keyValues[i + 1]);
            }
        }
        Branch.getInstance().userCompletedAction(action, new JSONObject(metadata));
    }
}
