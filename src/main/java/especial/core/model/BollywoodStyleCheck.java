package especial.core.model;

/**
 * Style-check posts shown among the feed's items; the feed list tells them by their BSCData type.
 */
public class BollywoodStyleCheck {

    public static class BSCData implements ProductList.FeedItem {
    }
}
