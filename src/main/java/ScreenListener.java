/**
 * Builds the screens that ScreenController opens and handles their messages with an id of 0 or
 * more.
 */
public interface ScreenListener {
    public Screenable createScreen(int screenId);

    public int onMessage(Screenable screen, ScreenMessage message);
}
