package unnamed;

/**
 * Result of fitting a widget card: how many message lines (or checklist rows) to show, and in
 * previewHeight the image preview height in dp.
 */
public final class TextFit {
    public final int lines;
    public final int previewHeight;

    public TextFit(int lines, int previewHeight) {
        this.lines = lines;
        this.previewHeight = previewHeight;
    }
}
