import javax.microedition.lcdui.Graphics;

/**
 * A screen run by ScreenController. Each on* method returns the message to handle, or null.
 */
public interface Screenable {
    public void paint(Graphics g);

    /**
     * Sets the messages that onEnter, onUpdate and onExit return, and returns this screen.
     */
    public Screenable setMessages(int enter, int update, int exit);

    public ScreenMessage onEnter();

    public ScreenMessage onUpdate();

    public ScreenMessage onExit();

    /**
     * Reads the keys pressed this frame.
     */
    public ScreenMessage onPoll();
}
