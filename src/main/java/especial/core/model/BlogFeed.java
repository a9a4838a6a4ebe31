package especial.core.model;

/**
 * Blog posts shown among the feed's items; the feed list tells them by their BlogData type.
 */
public class BlogFeed {

    public static class BlogData implements ProductList.FeedItem {
    }
}
