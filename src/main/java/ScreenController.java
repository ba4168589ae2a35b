import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a stack of menu screens. Opening a screen pushes its id and going back pops it, so Back
 * on a help page returns to the help list and from there to the menu that opened it. Messages
 * below 0 are handled here; all others go to the listener.
 */
public class ScreenController {

    private ScreenListener listener;
    private Screenable current;
    /** Ids of the open screens, the current one last. */
    private Vector ids = new Vector();

    public ScreenController(ScreenListener listener, int startId) {
        this.listener = listener;
        switchTo(startId);
    }

    public int getCurrentId() {
        return ((Integer) ids.lastElement()).intValue();
    }

    public Screenable getCurrent() {
        return current;
    }

    /**
     * Opens the screen with the given id on top of the current one.
     */
    public void switchTo(int screenId) {
        ids.addElement(new Integer(screenId));
        openCurrent();
    }

    /**
     * Builds the screen whose id is on top of the stack afresh, so it also sets its soft keys
     * again, and handles its enter message (the UPDATE_* ids fill in its rows).
     */
    private void openCurrent() {
        if (current != null) {
            handle(current.onExit());
        }
        current = listener.createScreen(getCurrentId());
        handle(current.onEnter());
    }

    /**
     * Called once per update: handles the current screen's update message, then the message for
     * the keys pressed this frame.
     */
    public void processMessage() {
        handle(current.onUpdate());
        handle(current.onPoll());
    }

    /**
     * -2 goes back to the previous screen, -3 opens screen data, -4 and -5 switch sound and
     * vibration on (data 1) or off, and -6 quits the program.
     */
    private void handle(ScreenMessage message) {
        if (message == null) {
            return;
        }
        switch (message.id) {
            case -2:
                ids.removeElementAt(ids.size() - 1);
                openCurrent();
                break;
            case -3:
                switchTo(message.data);
                break;
            case -4:
                SystemData.soundEngine.setSoundEnabled(message.data == 1);
                break;
            case -5:
                SystemData.soundEngine.setVibrationEnabled(message.data == 1);
                break;
            case -6:
                // Edge 3 of the menu loop leads to 255, which ends the MIDlet.
                SystemData.mainCanvas.requestScreen(3, null, -1);
                break;
            default:
                listener.onMessage(current, message);
        }
    }

    public void paint(Graphics g) {
        current.paint(g);
    }
}
