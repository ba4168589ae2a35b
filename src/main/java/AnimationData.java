/*
 * Holds one sprite strip's image, position, frame size and motion state, and draws a single frame
 * by clipping to a frame-sized box and shifting the strip left so only that frame shows through.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationData {

    public Image image;
    public short tickX;
    public short tickY;
    public short divX;
    public short divY;
    public short posX;
    public short posY;
    public short frameWidth;
    public short frameHeight;
    public short frameCount;
    public int pivotX;
    public int pivotY;
    public boolean looping;

    public void draw(Graphics g, int step) {
        if (image == null) {
            return;
        }

        int dx = 0;
        if (frameCount > 1) {
            // Example: 13-pixel frames, 3 frames and step 7 give frame 7 % 3 = 1, so dx is 13.
            dx = frameWidth * (step % frameCount);
        }

        g.setClip(posX - (frameWidth * pivotX / 2), posY - (frameHeight * pivotY / 2), frameWidth, frameHeight);
        g.drawImage(image, posX - dx - (frameWidth * pivotX / 2), posY - (frameHeight * pivotY / 2), Graphics.LEFT | Graphics.TOP);
    }

}// end class AnimationData
