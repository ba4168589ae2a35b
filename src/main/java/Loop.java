/*
 * Contract for a screen that MainCanvas creates, starts, updates, renders, pauses and resumes.
 */
import javax.microedition.lcdui.Graphics;

public interface Loop {
    public void start(Object param, int arg);

    public void update();

    public void render(Graphics g);

    public void onResume();

    public void onPause();
}
