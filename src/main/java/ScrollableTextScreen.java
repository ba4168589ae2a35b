import java.util.Vector;

/**
 * A read-only page of text, such as a help topic. The first line is the title; the others are
 * wrapped into rows that cannot be selected, so MenuScreen shows them in its display-only mode,
 * where up and down scroll the page.
 */
public class ScrollableTextScreen extends MenuScreen {

    /**
     * Characters per row: the widest text that fits the 176-pixel screen beside MenuScreen's
     * 12 pixels of margin and 6 of scroll bar. The 8-pixel font gives 19.
     */
    private static final int rowLength = (176 - 18) / TextWriter.cellWidth(0);

    public ScrollableTextScreen(String[] lines, int backMessage, int backMessageData) {
        super(lines[0], wrap(lines), backMessage, backMessageData);
    }

    /**
     * Breaks each line at the last space that fits, or inside a word longer than a row. The
     * second line is left out: it is the blank line under the title, and the title bar already
     * separates the two.
     */
    private static MenuItem[][] wrap(String[] lines) {
        Vector rows = new Vector();

        for (int i = 2; i < lines.length; i++) {
            String text = lines[i];

            while (text.length() > rowLength) {
                int cut = text.lastIndexOf(' ', rowLength);
                if (cut <= 0) {
                    cut = rowLength;
                }
                rows.addElement(text.substring(0, cut));
                text = text.substring(cut).trim();
            }
            rows.addElement(text);
        }

        MenuItem items[][] = new MenuItem[rows.size()][];

        for (int i = 0; i < items.length; i++) {
            // Flag 2: the row cannot be selected.
            items[i] = new MenuItem[] { new MenuItem((String) rows.elementAt(i), 0, 0, 0, 0, 2) };
        }
        return items;
    }
}
