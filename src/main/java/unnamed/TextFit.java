package unnamed;

/**
 * Result of fitting a widget card: how many message lines (or checklist rows) to show, and in
 * padding the image preview height in dp.
 */
public final class TextFit {
    public final int lines;
    public final int padding;

    public TextFit(int lines, int padding) {
        this.lines = lines;
        this.padding = padding;
    }
}
