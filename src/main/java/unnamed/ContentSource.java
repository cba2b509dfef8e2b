package unnamed;

/**
 * Adds a single accessor for the content item to BaseSource.
 */
public interface ContentSource extends BaseSource {
    /**
     * @return The content item
     */
    ContentItem getContentItem();
}
