/*
 * Shows a splash screen. The first update loads the two splash images and the next one switches to
 * the running state. From then on, each update lowers a 2000 ms countdown by the frame time and
 * advances a frame counter whose remainders choose the animation offsets used by render. Once the
 * countdown drops below zero it asks the main canvas for screen edge 1, and while paused, update
 * does nothing, which also freezes the countdown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartupLoop implements Loop {

    @Override
    public void start(Object param1, int param2) {

    }

    private Image splashAnim;
    private Image splashLogo;
    private int frameWidth;

    private int countdown = 2000;
    private int elapsed = 0;
    private int delay = 100;
    private int phaseA = 0;
    private int phaseB = 0;
    private int phaseC = 0;
    private int frameCounter = 0;
    private byte state = 2;
    private boolean paused = false;

    public StartupLoop() {
        state = 0;
    }

    public void update() {

        if (paused) {
            return;
        }
        SystemData.mainCanvas.clearSoftKeys();

        switch (state) {
        case 0:
            try {
                splashAnim = Image.createImage("/splash_anim.png");
                splashLogo = Image.createImage("/splash_logo.png");
            } catch (Exception ex) {

            }

            // Frames are treated as square, with the strip's height as their side.
            frameWidth = splashAnim.getHeight();
            state = 1;
            break;

        case 1:
            state = 2;
            break;

        case 2:
            countdown -= SystemData.frameTime;

            frameCounter++;
            // phaseA and phaseC cycle through 0..3 and phaseB through 0..1; at frameCounter 6 they
            // are 2, 0 and 2.
            phaseA = frameCounter % 4;
            phaseB = frameCounter % 2;
            phaseC = frameCounter % 4;

            // once the count down has finished, continue to the next screen
            if (countdown < 0){
            // Requested again on every update until this loop is replaced, because countdown keeps
            // falling.
            SystemData.mainCanvas.requestScreen(1, null, -1);
            }
            break;

        default:
            break;

        }
    }

    public void render(Graphics g) {

        switch (state) {
        case 0:
            break;

        case 1:
        case 2:
            g.setColor(0x000000);
            g.fillRect(0,0,176,189);

            try {
                g.setClip(0, 0, 176, 189);

                g.drawImage(splashLogo, 88, 94, Graphics.HCENTER | Graphics.VCENTER);

                int y = 47;
                int ox = 88;


                // With frameWidth 16, xCenter is 88+16+8 = 112, xLeft is 72 and step is 4.
                int xCenter = ox + frameWidth + (frameWidth >> 1);
                int xLeft   = ox - frameWidth;


                int step = frameWidth >> 2;


                // Each draw clips to one frame-sized window and shifts the whole strip so that the
                // wanted frame lands inside it; phaseC moves the first strip by step pixels per
                // frame.
                g.setClip(0, y - frameWidth, 68, splashAnim.getHeight());
                g.drawImage(splashAnim, ox - (frameWidth >> 1) + step * phaseC + (-20), y, Graphics.BOTTOM |
                        Graphics.RIGHT);

                int a = ox - 2 * frameWidth - frameWidth * phaseA;
                g.setClip((ox-(frameWidth >> 1) + (-20)), y - frameWidth, frameWidth, frameWidth);
                g.drawImage(splashAnim, a - (frameWidth >> 1) + (-20), y, Graphics.BOTTOM |
                        Graphics.LEFT);

                int b = xCenter - 0 * frameWidth - frameWidth * phaseB;
                g.setClip((xCenter-(frameWidth >> 1) + (-20)), y - frameWidth, frameWidth, frameWidth);
                g.drawImage(splashAnim, b - (frameWidth >> 1) + (-20), y, Graphics.BOTTOM |
                        Graphics.LEFT);



            } catch (Exception ex) {

            }
            break;
            default:
                break;

        }
    }

    /**
     * Called in order to get the screen de activated
     */
    public void onPause() {
        paused = true;
    }

    /**
     * Called in order to get the screen activated
     */
    public void onResume() {
        paused = false;
    }

}
