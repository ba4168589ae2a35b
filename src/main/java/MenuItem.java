/*
 * Holds one menu entry: its label, an optional message for the select keys, another for when the
 * cursor moves onto it or cycles to it, and flag bits read by MenuScreen layout and navigation.
 */
import javax.microedition.lcdui.Image;

public class MenuItem {

    private String text = null;
    private Image icon = null;
    private ScreenMessage selectMessage = null;
    private ScreenMessage activateMessage = null;
    private byte flags = 0;

    /**
     * A message id of 0 stores null, meaning no message. Ids and data are cast to short, so 0xfffd
     * becomes -3; flags are cast to byte.
     */
    public MenuItem(String text, int selectMessage, int selectData, int activateMessage, int activateData, int flags) {
        this.text = text;

        if (selectMessage != 0) {
            this.selectMessage = new ScreenMessage((short) selectMessage, (short) selectData);
        }

        if (activateMessage != 0) {
            this.activateMessage = new ScreenMessage((short) activateMessage, (short) activateData);
        }

        this.flags = (byte) flags;
    }

    public String getText() {
        return text;
    }

    public ScreenMessage getSelectMessage() {
        return selectMessage;
    }

    public ScreenMessage getActivateMessage() {
        return activateMessage;
    }

    /**
     * Bit 2 keeps the cursor off this item; bit 1 below makes layout and findNextItem skip it.
     */
    public boolean isSelectable() {
        return ((flags & 2) == 0);
    }

    public boolean isEnabled() {
        return ((flags & 1) == 0);
    }

    public void setText(String text) {
        this.text = text;
    }
}
