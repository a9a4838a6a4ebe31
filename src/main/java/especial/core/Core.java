package especial.core;

/**
 * Names shared by the apps built on the especial core.
 */
public class Core {

    /**
     * The Google Analytics trackers the application keeps, one per name: app events and
     * e-commerce hits.
     */
    public enum TrackerName {
        APP_TRACKER,
        ECOMMERCE_TRACKER
    }
}
