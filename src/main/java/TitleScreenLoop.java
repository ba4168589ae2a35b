import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreenLoop implements Loop {

    public static Image titleImage;

    public static Image copyrightImage;

    public static Image pressStartImage;

    private Screenable screen = null;

    private int idleTime = 0;

    private int blinkTimer = 0;

    private boolean menuOpen = false;

    private boolean paused = false;

    private boolean blinkOn = false;

    public TitleScreenLoop() {
        try {
            SystemData.mainCanvas.setSoftKeys("Menu", null);
            // Clears gameLoaded, so no game counts as resumable once the title is shown.
            SystemData.gameLoaded=false;
            try {
                titleImage = Image.createImage("/title.png");
                copyrightImage = Image.createImage("/copyright.png");
                pressStartImage = Image.createImage("/press_to_start_8x12.png");
            } catch (Exception ex) {
            }

            SystemData.bufferImage = Image.createImage(176,189);
            render(SystemData.bufferImage.getGraphics());
        } catch (Exception e) {
        }
    }

    /**
     * Update logic.
     */
    public void update() {
        try {
            if (paused) {
                return;
            }

            // check if menu opened and there was some lastKeyPressed
            if(menuOpen && SystemData.lastKey != 0) {
                // While the menu is open, the first key leaves through edge 3 and returns before
                // the idle, blink and key handling below.
                SystemData.mainCanvas.requestScreen(
                    3,
                    new Integer(1),
                    -1);

                menuOpen = false;
                return;
            }

            if( !menuOpen ) {
                // check idle time: any key starts it again
                idleTime = (SystemData.lastKey != 0) ? 0 : idleTime + (int) SystemData.frameTime;

                // increase blinking timer
                blinkTimer += SystemData.frameTime;

                // check to see if time for next blink
                if( blinkTimer >= 500 ) {
                    // The press-start image shows for 500 ms, then hides for 500 ms.
                    blinkOn = !blinkOn;
                    blinkTimer = 0;
                }

                if(idleTime >= 7500) {
                    SystemData.mainCanvas.requestScreen(2, null, -1 );
                }

            }
            handleKey(SystemData.lastKey);

        } catch (Exception e) {
        }

    }

    /**
     * Send key information to the loop so that it can handle the key events.
     *
     * @param key Key event.
     * @return Always 0.
     */
    public int handleKey(int key) {

         // Either bit 0x100000 or 0x20 requests edge 1. The toggles compare lastKey exactly, so
         // they fire only when that value alone is held, and each one saves the new flag.
         if( (key & 0x100000) != 0 || (key & 0x20) != 0 ){
             SystemData.mainCanvas.requestScreen(1, null, -1);
         }else if(SystemData.lastKey == 0x80000) {
            SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationOn);
        }else if(SystemData.lastKey == 0x40000) {
            SystemData.soundEngine.setSoundEnabled(!SystemData.soundOn);
        }

         return 0;
    }

    /**
     * Render display.
     */
    public void render(Graphics g) {
        try {
            // title starts after 31 px
            int titleY = 31;
            if(titleY <= 0) titleY = 1;

            g.setClip(0, 0, 176,189);
            // clear screen
            g.setColor(0);
            g.fillRect(0, 0, 176,189);

            g.drawImage(
                titleImage,
                (176 - titleImage.getWidth()) / 2,
                titleY, Graphics.TOP | Graphics.LEFT);

            int copyrightH = copyrightImage.getHeight();
            int y = (189 - copyrightH) - 1;
            g.drawImage(
                copyrightImage,
                (176 - copyrightImage.getWidth()) / 2,
                (y), Graphics.TOP | Graphics.LEFT);

            if(menuOpen) {
                // screen is only set by start, so the menu paints only after start has run with
                // Integer 1.
                screen.paint(g);
            }

            if( blinkOn ) {
                int startBoxH = (189 - titleY) - titleImage.getHeight() - copyrightImage.getHeight()-1;

                int pressStartY = titleY + titleImage.getHeight() + (startBoxH / 2) + (pressStartImage.getHeight() / 2);

                g.drawImage(
                    pressStartImage,
                    (176/2),
                    pressStartY, Graphics.BOTTOM | Graphics.HCENTER);


            }
        } catch (Exception e) {}
    }


    public void onPause() {
        paused = true;
    }

    /**
     * Called in order to get the screen activated
     */
    public void onResume() {
        paused = false;
    }


    public void start(Object param1, int param2) {
        if (param1 instanceof Integer) {
          if(((Integer)param1).intValue() == 1){
            menuOpen = true;
            screen = new MenuData().createScreen(24);
          }
        }
    }
}
