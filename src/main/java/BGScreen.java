/*
 * Base for framed screens: setLayout places an optional centred background and a centred inner
 * panel, and paint draws the background or a black box, then the panel as a red frame around a
 * darker fill. Enter, update and exit messages are optional fixed objects returned by the matching
 * on methods, and onPoll passes the current key state to the subclass's messageForState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BGScreen implements Screenable {

    public short left;
    public short top;
    public short width;
    public short height;
    public short innerX;
    public short innerY;
    public short innerWidth;
    public short innerHeight;
    public Image background = null;
    public short backgroundX;
    public short backgroundY;
    public ScreenMessage enterMessage = null;
    public ScreenMessage updateMessage = null;
    public ScreenMessage exitMessage = null;

    /**
     * When bounds is null, the screen fills the whole 176x189 display at offset 0,0. The background
     * is centred inside the bounds.
     */
    public void setLayout(Image bg, short[] bounds, int iW, int iH) {
        if (bounds == null) {
            left = 0;
            top = 0;
            width = 176;
            height = 189;
        } else {
            left = bounds[0];
            top = bounds[1];
            width = bounds[2];
            height = bounds[3];
        }
        innerWidth = (short) iW;
        innerHeight = (short) iH;

        if (bg != null) {
            background = bg;
            // Example: a 100x50 background on the full display sits at (38, 69); one larger than
            // the bounds starts left of or above them.
            backgroundX = (short) (left + ((width - background.getWidth()) >> 1));
            backgroundY = (short) (top + ((height - background.getHeight()) >> 1));
        } else {
            background = null;
        }

        // The inner box is centred inside the box, like the background.
        innerX = (short) (left + ((width - innerWidth) >> 1));
        innerY = (short) (top + ((height - innerHeight) >> 1));
    }

    public ScreenMessage onEnter() {
        return enterMessage;
    }

    public ScreenMessage onUpdate() {
        return updateMessage;
    }

    public ScreenMessage onExit() {
        return exitMessage;
    }

    public Screenable setMessages(int enter, int update, int exit) {
        // A zero code leaves that message unchanged rather than clearing it; returning this allows
        // chaining.
        if (enter != 0) {
            enterMessage = new ScreenMessage(enter, 0);
        }

        if (update != 0) {
            updateMessage = new ScreenMessage(update, 0);
        }

        if (exit != 0) {
            exitMessage = new ScreenMessage(exit, 0);
        }
        return this;
    }

    public ScreenMessage onPoll() {
        return messageForState(SystemData.lastKey);
    }

    public abstract ScreenMessage messageForState(int states);

    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 189);

        if (background != null) {
            g.drawImage(background, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x000000);
            g.fillRect(left, top, width, height);
        }

        g.setColor(0xFF0000);
        g.fillRect(innerX, innerY, innerWidth, innerHeight);

        g.setColor(0x500008);
        // Inset 3 pixels to leave a red border; with an inner size of 6 or less this fill has no
        // area.
        g.fillRect(innerX + 3, innerY + 3, innerWidth - 6, innerHeight - 6);
    }
}// end class BGScreen
