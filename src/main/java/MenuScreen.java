/*
 * Shows a titled, scrolling menu where each row is a section of items with one chosen at a time:
 * bits 2 and 1 of the key state move the cursor between selectable rows, bits 4 and 8 cycle the
 * chosen item in the cursor's row, and select or back keys yield messages. Three vectors hold the
 * state: sections (item vectors), sectionItemIndexes (the chosen index of each section, kept
 * parallel to it) and visibleSections (indexes of sections with an enabled item, one per row). The
 * cursor and topIndex count rows, so after any change to sections layout must run before paint or
 * input, since only layout rebuilds visibleSections and the sizes derived from it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BGScreen {

    private TextWriter textWriter;
    private String title;
    private short titleHeight;
    private ScreenMessage backMessage;
    public Vector sections;
    public Vector sectionItemIndexes;
    public Vector visibleSections;
    private int scrollBarY, scrollBarX, scrollBarWidth, scrollBarHeight, thumbHeight, scrollSteps;
    private boolean scrollable;
    public short cursor = 0;
    public short topIndex = 0;
    public short visibleRows;
    /**
     * Five quarters of the cell height, computed as times 5 shifted right 2: a cell height of 12
     * gives 15.
     */
    public static final short rowHeight = (short) ((TextWriter.cellHeight(0) * 5) >> 2);

    /**
     * The title is set before the sections because setSections calls layout, which reads
     * titleHeight. An exception leaves the fields set so far and is swallowed.
     */
    public MenuScreen(String title, MenuItem items[][], int backMessage, int backMessageData) {

        try {
            this.textWriter = SystemData.textWriter;
            setTitle(title);
            setBackMessage(backMessage, backMessageData);
            background = SystemData.bufferImage;
            setSections(items);
        } catch (Exception e) {
        }
    }

    /**
     * A zero id is replaced with message -2, the same default messageForState falls back to.
     */
    public void setBackMessage(int backMessage, int backMessageData) {

        if (backMessage != 0) {
            this.backMessage = new ScreenMessage(backMessage, backMessageData);
        } else {
            this.backMessage = new ScreenMessage(-2, 0);
        }
        background = SystemData.bufferImage;
    }

    /**
     * Keeps sections and sectionItemIndexes parallel by inserting into both at the same place,
     * appending when block is past the end. Rows are unchanged until layout runs.
     */
    public void insertSection(int block, MenuItem items[]) {
        Vector section = new Vector(items.length);

        for (int j = 0; j < items.length; j++) {
            section.addElement(items[j]);
        }

        if (block >= sections.size()) {
            sections.addElement(section);
            sectionItemIndexes.addElement(new Short((short) 0));
        } else {
            sections.insertElementAt(section, block);
            sectionItemIndexes.insertElementAt(new Short((short) 0), block);
        }
    }

    public void addSection(MenuItem items[]) {
        insertSection(sections.size(), items);
    }

    /**
     * Steps around the rows from the cursor, wrapping at either end, and returns the first whose
     * chosen item is selectable. At most one full lap is taken, so with 3 rows and the cursor on
     * row 2, going forward tests rows 0, 1 and 2. If none qualifies the cursor is returned
     * unchanged; with the cursor at -1, forward starts at row 0.
     */
    public short findNextSection(boolean forward) {
        int nextRow = cursor;

        for (int i = 0; i < visibleSections.size(); i++) {
            if (forward) {
                nextRow++;
                if (nextRow == visibleSections.size()) {
                    nextRow = 0;
                }
            } else {
                nextRow--;
                if (nextRow < 0) {
                    nextRow = visibleSections.size() - 1;
                }
            }
            MenuItem item = getVisibleItem(nextRow);
            if (item.isSelectable()) {
                return (short) nextRow;
            }
        }
        return cursor;
    }

    /**
     * Same circular walk over the items of the cursor's section, skipping any that are disabled or
     * unselectable. With two items and index 1, forward tries index 0 first. When no item
     * qualifies, the full lap ends back at the starting index, which is returned.
     */
    public short findNextItem(boolean forward) {
        Vector section = getSection(getSectionIndex(cursor));
        short nextItem = getItemIndexAt(cursor);

        for (int i = 0; i < section.size(); i++) {
            if (forward) {
                nextItem++;
                if (nextItem == section.size()) {
                    nextItem = 0;
                }
            } else {
                nextItem--;
                if (nextItem < 0) {
                    nextItem = (short) (section.size() - 1);
                }
            }
            if (((MenuItem) section.elementAt(nextItem)).isEnabled()
                && ((MenuItem) section.elementAt(nextItem)).isSelectable()) {
                return nextItem;
            }
        }
        return nextItem;
    }

    public void setSections(MenuItem items[][]) {
        if (items != null) {
            this.sections = new Vector(items.length);
            this.sectionItemIndexes = new Vector(items.length);

            for (int i = 0; i < items.length; i++) {
                insertSection(i, items[i]);
            }
            layout();
        } else {
            // With no items the sections vectors stay null and the panel is laid out at a fixed 12
            // by 12.
            super.setLayout(SystemData.bufferImage, null, (12), (12));
        }
    }

    public void setTitle(String title) {
        this.title = title;

        if (this.title != null) {
            // Cell height plus 9: paint draws the title 3 pixels down and a 3-pixel rule under it,
            // with further padding around it.
            this.titleHeight = (short) (TextWriter.cellHeight(0) + 6 + 3);
        } else {
            this.titleHeight = 0;
        }
    }

    private Vector getSection(int index) {
        return (Vector) sections.elementAt(index);
    }

    private short getSectionItemIndex(int itemIndex) {
        return ((Short) sectionItemIndexes.elementAt(itemIndex)).shortValue();
    }

    /**
     * Maps a row to its section and then to that section's chosen index; getItem below takes a
     * section index instead.
     */
    public short getItemIndexAt(int menuIndex) {
        return getSectionItemIndex(getSectionIndex(menuIndex));
    }

    private short getSectionIndex(int menuIndex) {
        return ((Short) visibleSections.elementAt(menuIndex)).shortValue();
    }

    public MenuItem getCurrentItem() {
        return getVisibleItem(cursor);
    }

    public MenuItem getItem(int blockIndex, int itemIndex) {
        return (MenuItem) getSection(blockIndex).elementAt(itemIndex);
    }

    public MenuItem getVisibleItem(int menuIndex) {
        short blockIndex = getSectionIndex(menuIndex);
        short itemIndex = getSectionItemIndex(blockIndex);
        return getItem(blockIndex, itemIndex);
    }

    public void setItemIndex(int menuIndex, int itemIndex) {
        sectionItemIndexes.setElementAt(new Short((short) itemIndex), getSectionIndex(menuIndex));
    }

    /**
     * The cursor is assigned first because findNextSection searches from it. The view only scrolls
     * when the new row leaves the window, and then also tries to show the next selectable row.
     * With 4 visible rows, top 0 and the cursor moving to row 4, top becomes 4 - 4 + 1 = 1. If row
     * 5 is unselectable and the next selectable row is 6, top becomes 3. Moving above the top sets
     * top to the cursor, or to that next row when it lies more than one row above.
     */
    public void setCursor(int line) {

        if (line != cursor) {
            cursor = (short) line;

            int currentTop = topIndex;
            int currentBottom = topIndex + visibleRows;
            short nextItem = findNextSection(true);

            if (cursor >= currentBottom) {
                if (nextItem > cursor + 1) {
                    topIndex = (short) (nextItem - visibleRows + 1);
                } else {
                    topIndex = (short) (cursor - visibleRows + 1);
                }
            } else if (cursor < currentTop) {
                if (nextItem < cursor - 1) {
                    topIndex = nextItem;
                } else {
                    topIndex = cursor;
                }
            }
        }
    }

    public void paint(Graphics g) {

        try {
            super.paint(g);

            int tx = 0;
            int ty = 0;

            // Right edge for centring text, kept clear of the scroll bar, which is 0 wide when not
            // scrollable.
            int rTx = innerX + innerWidth - scrollBarWidth - 6;

            Object icon = null;

            ty = innerY + 3;

            if (title != null) {
                tx = textWriter.centerX(0, title, innerX + 6 + 2, rTx);
                textWriter.drawText(0, title, g, tx, ty + 3);
                ty += titleHeight;
                g.setColor(0xff0000);
                g.fillRect(innerX, ty - 3, innerWidth, 3);
            }

            ty += 6;

            // Draws at most visibleRows rows from topIndex; the cursor row is drawn in text style
            // 1, the others in style 0.
            for (int i = topIndex; i < visibleSections.size() && i - topIndex < visibleRows; i++) {
                MenuItem item = getVisibleItem(i);

                String text = item.getText();
                tx = textWriter.centerX(0, text, innerX + 6 + 2, rTx);
                textWriter.drawText((i == cursor ? 1 : 0), text, g, tx, ty);
                ty += rowHeight;
            }

            if (scrollable) {
                int stx = scrollBarX;
                g.setColor(0xff0000);
                g.fillRect(stx, scrollBarY, 3, scrollBarHeight);
                stx += 3;
                g.setColor(0);
                g.fillRect(stx, scrollBarY, scrollBarWidth, scrollBarHeight);
                g.setColor(0xffffff);
                int sty = scrollBarY + scrollBarHeight;
                // At topIndex 0 the thumb sits at the top of the bar; otherwise it is raised
                // thumbHeight times the remaining steps above the bottom. With scrollSteps 4 and
                // thumbHeight 20 in an 80-pixel bar, topIndex 1 places it 20 pixels down and
                // topIndex 3 at the bottom.
                int thumbY = (topIndex == 0 ? scrollBarHeight : thumbHeight * (scrollSteps - topIndex));
                g.fillRect(scrollBarX + 3, sty - thumbY, scrollBarWidth, thumbHeight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first matching bit is acted on, tested in the order 0x40, select (0x100000 or
     * 0x20), 2, 1, 4, 8. A select on an item with no select message moves that row to its next
     * item and returns the new item's activate message, which is how the options rows toggle. With
     * the cursor at -1 there is no cursor: bits 2 and 1 scroll topIndex between 0 and the number
     * of rows minus visibleRows, and bits 4 and 8 step every row's index by one without wrapping.
     * Movement with a cursor returns the activate message of the newly current item, which may be
     * null.
     */
    public ScreenMessage messageForState(int keyState) {
        try {
            if (keyState == 0) {
                return null;
            }
            if ((keyState & 0x40) != 0) {
                if (backMessage == null) {
                    return new ScreenMessage(-2, 0);
                }
                return backMessage;

            } else if (((keyState & 0x100000) != 0)
                || ((keyState & 0x20) != 0)) {
                if (cursor != -1) {
                    MenuItem item = getCurrentItem();
                    if (item.getSelectMessage() == null) {
                        setItemIndex(cursor, findNextItem(true));
                        return getCurrentItem().getActivateMessage();
                    }
                    return item.getSelectMessage();
                }
                return null;
            } else if ((keyState & 2) != 0) {
                if (cursor == -1) {
                    if (topIndex < visibleSections.size() - visibleRows) {
                        topIndex++;
                    }
                    return null;
                }

                setCursor(findNextSection(true));
                return getCurrentItem().getActivateMessage();

            } else if ((keyState & 1) != 0) {
                if (cursor == -1) {
                    if (topIndex > 0) {
                        topIndex--;
                    }
                    return null;
                }

                setCursor(findNextSection(false));
                return getCurrentItem().getActivateMessage();

            } else if ((keyState & 4) != 0) {
                if (cursor == -1) {
                    for (int i = 0; i < visibleSections.size(); i++) {
                        short currentItem = getItemIndexAt(i);
                        if (currentItem > 0) {
                            setItemIndex(i, currentItem - 1);
                        }
                    }
                    return null;
                }

                setItemIndex(cursor, findNextItem(false));
                return getCurrentItem().getActivateMessage();

            } else if ((keyState & 8) != 0) {
                if (cursor == -1) {
                    for (int i = 0; i < visibleSections.size(); i++) {
                        short currentItem = getItemIndexAt(i);
                        if (currentItem + 1 < getSection(getSectionIndex(i)).size()) {
                            setItemIndex(i, currentItem + 1);
                        }
                    }
                    return null;
                }

                setItemIndex(cursor, findNextItem(true));
                return getCurrentItem().getActivateMessage();
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rebuilds the rows from the enabled items, sizes the panel and resets the cursor and top to
     * 0. Width is the widest enabled label plus 12, and 6 more when a scroll bar is needed.
     */
    public void layout() {
        short widestItem = 0;
        short layoutWidth = 0;
        visibleSections = new Vector(sections.size());

        for (int b = 0; b < sections.size(); b++) {
            boolean sectionVisible = false;
            Vector section = (Vector) sections.elementAt(b);

            for (int i = 0; i < section.size(); i++) {
                MenuItem item = (MenuItem) section.elementAt(i);
                boolean itemEnabled = item.isEnabled();

                if (itemEnabled) {
                    short width = TextWriter.stringWidth(0, item.getText());
                    if (width > widestItem) {
                        widestItem = width;
                    }
                    if (sectionVisible == false) {
                        sectionVisible = true;
                        visibleSections.addElement(new Short((short) b));
                    }
                }
            }
        }

        // This local adds 12 pixels of margin to the title height; the field is read through this
        // wherever the margin must be left out.
        short titleHeight = (short) (this.titleHeight + 12);
        layoutWidth = (short) (widestItem + 12);

        // The cursor and the top are display rows, not section indexes.
        cursor = topIndex = 0;
        // Rows that fit in 183 pixels under the title: with a cell height of 12, titleHeight 21
        // gives 33 and rowHeight 15, so (183 - 33) / 15 = 10 rows.
        visibleRows = (short) ((183 - titleHeight) / rowHeight);

        MenuItem currentItem = getVisibleItem(cursor);

        // When no row can take the cursor, -1 switches messageForState to scrolling only, and the
        // Select soft key is hidden below.
        if (findNextSection(true) == cursor && cursor == 0 && !currentItem.isSelectable()) {
            cursor = -1;
        }

        short layoutHeight;

        if (visibleSections.size() > visibleRows) {
            scrollable = true;
            layoutWidth += 6;
            // A quarter cell is taken off because the last row needs no gap after it: rowHeight is
            // the cell height plus a quarter.
            layoutHeight = (short) (titleHeight + ((visibleRows * rowHeight) - (TextWriter.cellHeight(0) >> 2)));
        } else {
            scrollable = false;
            layoutHeight = (short) (titleHeight + ((visibleSections.size() * rowHeight) - (TextWriter.cellHeight(0) >> 2)));
        }

        super.setLayout(SystemData.bufferImage, null, layoutWidth, layoutHeight);

        if (scrollable) {
            scrollBarY = innerY + this.titleHeight + 3;
            scrollBarX = innerX + innerWidth - 6 - 3;
            scrollBarWidth = 3;
            scrollBarHeight = (short) (layoutHeight - this.titleHeight - 6);
            // One step per possible top row: 8 rows with 5 visible give 4 steps, so a bar of 80
            // pixels has a thumb 20 high.
            scrollSteps = visibleSections.size() - visibleRows + 1;
            thumbHeight = (short) (scrollBarHeight / scrollSteps);
        } else {
            scrollBarY = 0;
            scrollBarX = 0;
            scrollBarWidth = 0;
            scrollBarHeight = 0;
            thumbHeight = 0;
        }

        SystemData.mainCanvas.setSoftKeys(cursor == -1 ? null : "Select", "Back");
    }
}
