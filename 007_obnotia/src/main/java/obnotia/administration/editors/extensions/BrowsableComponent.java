package obnotia.administration.editors.extensions;

/**
 * A browser that a properties dialog opens to let the user pick a URL (an image, a link target,
 * a background picture or sound) instead of its own file chooser.
 */
public interface BrowsableComponent {

    /**
     * Shows the browser and returns once the user has chosen a location or cancelled.
     */
    void show();

    /**
     * True when the last show ended without a choice.
     */
    boolean isActionCancelled();

    /**
     * The URL chosen in the last show.
     */
    String getResultingURL();
}
