/**
 * A message from a menu screen: what to do, and the value it needs (a screen id, an on/off
 * setting). Ids below 0 are handled by ScreenController, all others by its ScreenListener.
 */
public class ScreenMessage {

    public int id;
    public int data;

    public ScreenMessage(int id, int data) {
        this.id = id;
        this.data = data;
    }
}
