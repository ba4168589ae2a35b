/*
 * Hosts the active screen loop on a full-screen canvas and drives it at a fixed frame rate. run
 * repeats updateFrame, repaint and serviceRepaints, then sleeps out the rest of a 50 ms frame.
 * updateFrame either performs a queued screen switch or latches the key bits gathered by
 * keyPressed and keyReleased into SystemData and calls the screen's update. requestScreen only
 * queues a switch; switchScreen resolves it through SystemData.graphEdges, where 255 ends the
 * MIDlet. paint draws either a progress bar while loadProgress is 0..100 or the screen, followed
 * by the soft-key strip below row 189.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas implements Runnable {
    private Display display;

    /**
     * Argument handed to the next screen's start once the queued switch runs.
     */
    private Object startData;

    private Loop screen;

    /**
     * Column index into SystemData.graphEdges for the current screen, not a screen id; it stays -1
     * until requestScreen sets it.
     */
    private int nextScreenId = -1;

    private int nextArg = -1;

    private int screenId;

    /**
     * Bits gathered by the key callbacks between frames; updateFrame reads and clears both under
     * the same lock.
     */
    private int pressedKeys, releasedKeys;

    /**
     * Cleared by every updateFrame and set after a render, so paint renders the screen at most
     * once per frame.
     */
    private boolean needsRepaint = false;

    private boolean switchPending = false;
    
    /**
     * True while switchScreen runs; paint sleeps 250 ms while it is set.
     */
    private boolean runningSwitch = false;
    
    public boolean exitRequested = false;

    /**
     * When true, paint skips its built-in progress bar; it is cleared once loading reaches 100.
     */
    public boolean loadingScreen = false;

    /**
     * Records whether pauseApp has already been issued, so each visibility change calls pauseApp
     * or startApp exactly once.
     */
    private boolean paused = false;
    
    private long lastPaintTime = 0;

    private String leftSoftText, rightSoftText;

    /**
     * The last labels other than blanks, restored by setLoadProgress(100).
     */
    private String pendingLeftText = null, pendingRightText = null;

    /**
     * Percent 0..100 while loading and -1 otherwise; while it is 0 or more, screen updates and
     * renders are skipped.
     */
    public static int loadProgress = -1;

    public MainCanvas(int screenId) {
        SystemData.textWriter = new TextWriter();

        this.display = Display.getDisplay(SystemData.midlet);
        this.screenId = screenId;

        // The first screen is created here, but its start method is not called, unlike in
        // switchScreen.
        this.screen = SystemData.createLoop(this.screenId);

        this.display.setCurrent(this);
        this.setFullScreenMode(true);
    }

    /**
     * Maps a key code to one bit and ORs it into pressedKeys. Game actions are mapped first (UP 1,
     * DOWN 2, LEFT 4, RIGHT 8, FIRE 1048576), then specific codes override them; for example, '5'
     * always gives 8192.
     */
    public synchronized void keyPressed(int key) {
        int mapped;
        
        if (-10 == key) {
        } else {
            // Soft keys -6 and -7 become a synthetic press and release of codes 10000001 and
            // 10000002, which map to bits 32 and 64 below.
            if (key == -6) {
                keyPressed(10000001);
                keyReleased(10000001);
            } else if (key == -7) {
                keyPressed(10000002);
                keyReleased(10000002);
            } else {
                mapped = -1;

                int act = 0;

                // getGameAction throws for codes with no game action, such as the synthetic
                // soft-key codes; act then stays 0 and only the key-code switch can set a bit.
                try {
                    act = this.getGameAction(key);
                } catch (Exception e) {
                }

                switch (act) {
                    case 1:
                        mapped = 1;
                        break;

                    case 2:
                        mapped = 4;
                        break;

                    case 5:
                        mapped = 8;
                        break;

                    case 6:
                        mapped = 2;
                        break;

                    case 8:
                        mapped = 1048576;
                        break;
                }

                switch (key) {
                    case 35:
                        mapped = 524288;
                        break;

                    case 42:
                        mapped = 262144;
                        break;

                    case 48 /* '0' */:
                        mapped = 256;
                        break;

                    case 49 /* '1' */:
                        mapped = 512;
                        break;

                    case 50 /* '2' */:
                        mapped = 1024;
                        break;

                    case 51 /* '3' */:
                        mapped = 2048;
                        break;

                    case 52 /* '4' */:
                        mapped = 4096;
                        break;

                    case 53 /* '5' */:
                        mapped = 8192;
                        break;

                    case 54 /* '6' */:
                        mapped = 16384;
                        break;

                    case 55 /* '7' */:
                        mapped = 32768;
                        break;

                    case 56 /* '8' */:
                        mapped = 65536;
                        break;

                    case 57 /* '9' */:
                        mapped = 131072;
                        break;

                    case 10000001:
                        mapped = 32;
                        break;

                    case 10000002:
                        mapped = 64;
                        break;
                }

                // mapped stays -1 for unmapped keys, so nothing is recorded.
                if (mapped >= 0) {
                    this.pressedKeys |= mapped;
                }
            }
        }
    }

    /**
     * Uses the same mapping as keyPressed but records into releasedKeys. A press and release in
     * one frame still show in lastKey, while the held bit is cleared.
     */
    public synchronized void keyReleased(int key) {
        if (-10 == key) {
        } else {
            int act = -1;

            int gameAction = 0;

            try {
                gameAction = this.getGameAction(key);
            } catch (Exception e) {
            }

            switch (gameAction) {
                case 1:
                    act = 1;
                    break;

                case 2:
                    act = 4;
                    break;

                case 5:
                    act = 8;
                    break;

                case 6:
                    act = 2;
                    break;

                case 8:
                    act = 1048576;
                    break;
            }

            switch (key) {
                case 35:
                    act = 524288;
                    break;

                case 42:
                    act = 262144;
                    break;

                case 48 /* '0' */:
                    act = 256;
                    break;

                case 49 /* '1' */:
                    act = 512;
                    break;

                case 50 /* '2' */:
                    act = 1024;
                    break;

                case 51 /* '3' */:
                    act = 2048;
                    break;

                case 52 /* '4' */:
                    act = 4096;
                    break;

                case 53 /* '5' */:
                    act = 8192;
                    break;

                case 54 /* '6' */:
                    act = 16384;
                    break;

                case 55 /* '7' */:
                    act = 32768;
                    break;

                case 56 /* '8' */:
                    act = 65536;
                    break;

                case 57 /* '9' */:
                    act = 131072;
                    break;

                case 10000001:
                    act = 32;
                    break;

                case 10000002:
                    act = 64;
                    break;
            }

            if (act >= 0) {
                this.releasedKeys |= act;
            }
        }
    }
    
    /**
     * If called while runningSwitch is set, it performs one switchScreen and then blocks in join
     * on its own thread; otherwise it runs the main frame loop until exitRequested.
     */
    public void run() {
        if (this.runningSwitch) {
            this.runningSwitch = false;
            switchScreen(this.nextScreenId, this.startData, this.nextArg);

            try {
                Thread.currentThread().join();
            } catch (Exception e) {
            }

            return;
        }

        while (!this.exitRequested) {
            long now = System.currentTimeMillis();

            updateFrame();
            repaint();
            serviceRepaints();

            // Sleeps out the rest of a 50 ms frame, so 12 ms of work leaves 38 ms. While loading
            // it sleeps 250 ms instead, and it does not sleep at all once a frame reaches 50 ms.
            long sleep = 50L - (int) (System.currentTimeMillis() - now);

            if (sleep > 0L) {
                try {
                    if (loadProgress >= 0) {
                        Thread.sleep(250L);
                    } else {
                        Thread.sleep(sleep);
                    }
                } catch (Exception e) {
                }
            }

            // frameTime includes the sleep; updateFrame skips the screen update once it reaches
            // 500 ms.
            SystemData.frameTime = System.currentTimeMillis() - now;
        }

        try {
            Thread.currentThread().join();
        } catch (Exception e) {
        }
    }

    private void updateFrame() {
        try {
            this.needsRepaint = false;

            // Mirrors canvas visibility into the MIDlet's pause and resume calls.
            if (!this.isShown() && !this.paused) {
                SystemData.midlet.pauseApp();
                this.paused = true;
            } else if (this.isShown() && this.paused) {
                SystemData.midlet.startApp();
                this.paused = false;
            }
            
            // A queued switch uses the whole frame, so neither the key latch nor the screen update
            // runs.
            if (this.switchPending) {
                try {
                    this.runningSwitch = true;
                    switchScreen(this.nextScreenId, this.startData, this.nextArg);
                    this.runningSwitch = false;
                } catch (Exception ignored) {
                }
            } else {
                // Locked like keyPressed and keyReleased, so no key event falls between the read
                // and the reset.
                synchronized (this) {
                    // lastKey holds only this frame's new presses, while heldKeys keeps each bit
                    // until its release arrives.
                    SystemData.lastKey = this.pressedKeys;
                    SystemData.heldKeys = (SystemData.heldKeys | this.pressedKeys) & (~this.releasedKeys);
                    this.pressedKeys = 0;
                    this.releasedKeys = 0;
                }

                // The screen update is skipped while suspended, after a frame of 500 ms or more,
                // or while loading.
                if (!SystemData.suspended && SystemData.frameTime < 500L
                        && this.screen != null && loadProgress < 0) {
                    try {
                        this.screen.update();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception | Error ignored) {
        }
    }
    
    /**
     * A value of 0 blanks both soft keys, and 100 restores the labels saved by setSoftKeys.
     */
    public void setLoadProgress(int percent) {
        MainCanvas.loadProgress = percent;

        if (MainCanvas.loadProgress == 0) {
            setSoftKeys(" ", " ");
        } else if (MainCanvas.loadProgress == 100) {
            setSoftKeys(this.pendingLeftText, this.pendingRightText);
        }

        this.repaint();
    }

    public void paint(Graphics g) {
        // If more than a second has passed since the last paint while the game state is 2 or 3,
        // the screen is paused and then immediately resumed.
        if(this.lastPaintTime != 0 && System.currentTimeMillis() - this.lastPaintTime > 1000 && this.screen != null && this.screen instanceof GameLoop && (((GameLoop)this.screen).settings.state == 3 || ((GameLoop)this.screen).settings.state == 2)) {
            this.pauseScreen();
            this.resumeScreen();
        }
        
        this.lastPaintTime = System.currentTimeMillis();
        
        // The 150 px bar starts at (176 - 150) / 2 = 13; at 40 percent the red fill is 150 * 40 /
        // 100 = 60 px wide.
        if (loadProgress >= 0 && loadProgress <= 100 && !this.loadingScreen) {
            try {
                int progressWidth = 150;
                int progressHeight = 20;
                int y = 15;
                int totalWidth = 100;

                g.setColor(0);
                g.fillRect(0, 0, 176, 189);

                g.setColor(16777215);
                g.fillRect((176 - progressWidth) / 2, 94, progressWidth, progressHeight);
                g.drawString("Now Loading...", 88, 92 - g.getFont().getHeight(), 17);

                g.setColor(16711680);
                g.fillRect((176 - progressWidth) / 2, 94, progressWidth * loadProgress / totalWidth, progressHeight);

                drawSoftKeys(g);
            } catch (Exception ignored) {
            }
        }

        // An exception during render blanks the 176x189 play area, and Errors are swallowed.
        if (!this.needsRepaint && this.screen != null && loadProgress < 0) {
            try {
                this.screen.render(g);
                drawSoftKeys(g);
            } catch (Exception e) {
                g.setColor(0);
                g.fillRect(0, 0, 176, 189);
            } catch (Error e) {
            }

            this.needsRepaint = true;
        }

        // Reaching 100 ends loading: loadProgress returns to -1 and the area is cleared.
        if (loadProgress >= 100) {
            loadProgress = -1;
            this.loadingScreen = false;

            g.setColor(0);
            g.fillRect(0, 0, 176, 189);
        }

        if (this.runningSwitch) {
            try {
                Thread.currentThread();
                Thread.sleep(250L);
            } catch (Exception ignored) {
            }
        }
    }

    public void clearSoftKeys() {
        this.leftSoftText = null;
        this.rightSoftText = null;
    }

    public void setSoftKeys(String left, String right) {
        clearSoftKeys();

        // The " " literal used for blanking is not stored, so the pending labels survive a load.
        if (left != " " && right != " ") {
            this.pendingLeftText = left;
            this.pendingRightText = right;
        }

        this.leftSoftText = left;
        this.rightSoftText = right;
    }

    /**
     * Only queues the switch; it runs at the start of the next updateFrame.
     */
    public void requestScreen(int id, Object data, int arg) {
        this.switchPending = true;
        this.nextScreenId = id;
        this.startData = data;
        this.nextArg = arg;
    }

    private void switchScreen(int target, Object data, int arg) {
        this.switchPending = false;
        // The new id is read from the current screen's row of the transition table, so
        // graphEdges[2][1] is the screen reached from 2 by edge 1.
        this.screenId = SystemData.graphEdges[this.screenId][target];

        this.screen = null;
        setSoftKeys(" ", " ");

        // 255 marks exit: the display is released and the MIDlet is destroyed.
        if (this.screenId == 255) {
            this.display.setCurrent(null);
            SystemData.midlet.notifyDestroyed();
            return;
        }

        this.screen = SystemData.createLoop(this.screenId);
        this.screen.start(data, arg);

        // Clearing the key state keeps input meant for the old screen from reaching the new one.
        SystemData.lastKey = 0;
        SystemData.heldKeys = 0;
    }

    /**
     * Exceptions from the screen, including a null screen, are swallowed.
     */
    public void pauseScreen() {
        try {
            this.screen.onPause();
        } catch (Exception e) {
        }
    }

    public void resumeScreen() {
        try {
            this.screen.onResume();
        } catch (Exception e) {
        }
    }

    /**
     * Undoes any translation so the strip always lands at y 189..238, draws the labels at the
     * top-left and top-right, then restores the 176x189 clip.
     */
    private final void drawSoftKeys(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 189, 176, 50);
        g.setColor(16777215);
        g.fillRect(0, 189, 176, 50);
        g.setColor(0);
        g.setFont(TextWriter.getFont(-2));

        if (this.leftSoftText != null) {
            g.drawString(this.leftSoftText, 2, 191, 16 | 4);
        }

        if (this.rightSoftText != null) {
            g.drawString(this.rightSoftText, 174, 191, 16 | 8);
        }

        g.setClip(0, 0, 176, 189);
    }
}
