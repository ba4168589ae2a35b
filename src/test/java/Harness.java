import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MIDlet in MicroEmulator, one per JVM (surefire forks a JVM per test class), and
 * drives it the way a user does: real key codes into the canvas, real frames on the game thread.
 */
public final class Harness {
    /** Key codes of MicroEmulator's default device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            STAR = 42, POUND = 35;

    public interface Cond {
        boolean ok() throws Exception;
    }

    private Harness() {
    }

    public static synchronized void boot() {
        if (SystemData.mainCanvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                MsPacman.class.getName()});
        }
    }

    public static Object get(Object o, String name) {
        try {
            return field(o, name).get(o instanceof Class ? null : o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o instanceof Class ? null : o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object o, String name) {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The running loop (MainCanvas.screen); null during a switch or after the exit. */
    public static Loop loop() {
        return (Loop) get(SystemData.mainCanvas, "screen");
    }

    public static void waitFor(String what, long ms, Cond cond) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!cond.ok()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out after " + ms + " ms waiting for: " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits for n more painted frames. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            final Object last = get(SystemData.mainCanvas, "lastPaintTime");
            waitFor("a frame", 3000, () -> !last.equals(get(SystemData.mainCanvas, "lastPaintTime")));
        }
    }

    /** Presses and releases each key, and waits until a frame has handled it. */
    public static void press(int... keys) {
        for (int key : keys) {
            waitFor("loading done", 10000, () -> MainCanvas.loadProgress < 0);
            SystemData.mainCanvas.keyPressed(key);
            SystemData.mainCanvas.keyReleased(key);
            waitFor("key " + key + " taken", 3000, () -> (Integer) get(SystemData.mainCanvas, "pressedKeys") == 0);
            frames(1);
        }
    }

    public static <T> T loopAs(Class<T> type, long ms) {
        waitFor(type.getName(), ms, () -> type.isInstance(loop()));
        return type.cast(loop());
    }

    /** The ScreenController of the running MenuLoop. */
    public static ScreenController menu() {
        MenuLoop m = loopAs(MenuLoop.class, 5000);
        waitFor("menu controller", 2000, () -> get(m, "screenController") != null);
        return (ScreenController) get(m, "screenController");
    }

    public static void waitMenu(int id) {
        waitFor("menu screen " + id, 5000, () -> loop() instanceof MenuLoop && get(loop(), "screenController") != null
                && ((ScreenController) get(loop(), "screenController")).getCurrentId() == id);
    }

    public static MenuScreen menuScreen() {
        return (MenuScreen) menu().getCurrent();
    }

    /** Back to a fresh title screen, along the program's own graph edges. */
    public static TitleScreenLoop toTitle() {
        boot();
        waitFor("the title", 15000, () -> {
            Loop l = loop();
            if (l instanceof TitleScreenLoop && !(Boolean) get(SystemData.mainCanvas, "switchPending")) {
                if (!(Boolean) get(l, "menuOpen")) {
                    return true;
                }
                SystemData.mainCanvas.requestScreen(1, null, -1);
                frames(1);
            }
            if (l instanceof GameLoop || l instanceof MenuLoop || l instanceof CoffeebreakLoop || l instanceof AttractModeLoop) {
                SystemData.mainCanvas.requestScreen(l instanceof GameLoop ? 1 : 2, null, -1);
                frames(1);
            }
            return false;
        });
        return (TitleScreenLoop) loop();
    }

    public static GameSettings settings() {
        waitFor("a game", 10000, () -> loop() instanceof GameLoop && ((GameLoop) loop()).settings != null);
        return ((GameLoop) loop()).settings;
    }

    /** From the title, NEW GAME -> PLAY with the menu's keys; returns once play has begun. */
    public static GameSettings newGame() {
        return newGame(0);
    }

    /** As newGame(), choosing the 0-based starting level in the NEW GAME level row. */
    public static GameSettings newGame(int level) {
        SystemData.maxLevelReached = Math.max(SystemData.maxLevelReached, level + 1);
        toTitle();
        press(FIRE);
        waitMenu(0);
        press(FIRE);
        waitMenu(MenuLoop.NEW_GAME_MENU);
        if (level > 0) {
            press(DOWN, DOWN);
            for (int i = 0; i < level; i++) {
                press(RIGHT);
            }
            press(DOWN);
        }
        press(FIRE);
        GameSettings s = settings();
        waitFor("play", 10000, () -> s.state == 3);
        return s;
    }

    /** Stops the ghosts where they are: every speed mask cleared. */
    public static void calmGhosts(GameSettings s) {
        for (GhostAI g : s.ghosts) {
            g.baseMask = g.scaredMask = g.tunnelMask = g.boost2Mask = g.boost1Mask = 0;
        }
    }

    /** The key for a maze direction: 0 -x (screen right), 1 +y, 2 +x (screen left), 3 -y. */
    public static final int[] KEY_FOR_DIRECTION = {RIGHT, DOWN, LEFT, UP};

    public static boolean open(GameSettings s, int tileX, int tileY) {
        return s.tileFlags[s.player.maze.cellIndex(tileX, tileY)] < 192;
    }

    /** Stops the player, sets her on a tile centre, presses the key for direction d, lets her go. */
    public static void go(GameSettings s, int tileX, int tileY, int d) {
        int normal = s.player.normalMask, frightened = s.player.frightenedMask;
        s.player.normalMask = s.player.frightenedMask = 0;
        frames(1);
        s.player.posX = tileX * 8 + 4;
        s.player.posY = tileY * 8 + 4;
        s.player.tileX = tileX;
        s.player.tileY = tileY;
        press(KEY_FOR_DIRECTION[d]);
        s.player.normalMask = normal;
        s.player.frightenedMask = frightened;
    }

    /** Sends the player into the given cell from an open neighbour. */
    public static void approach(GameSettings s, int tileX, int tileY) {
        for (int d = 0; d < 4; d++) {
            int fromX = tileX - Maze.directionOffsets[d][0], fromY = tileY - Maze.directionOffsets[d][1];
            if (open(s, fromX, fromY)) {
                go(s, fromX, fromY, d);
                return;
            }
        }
        throw new AssertionError("no way into " + tileX + "," + tileY);
    }

    /** Sets a ghost on the centre of a tile, about to choose its way from there. */
    public static void put(GhostAI g, int tileX, int tileY) {
        g.stepX = g.stepY = g.nextStepX = g.nextStepY = 0;
        g.tileX = g.mapX = tileX;
        g.tileY = g.mapY = tileY;
        g.xPos = tileX * 8 + 4;
        g.yPos = tileY * 8 + 4;
    }

    /** Keeps ghost i on the player's cell until a frame has seen them meet. */
    public static void meet(GameSettings s, int i) {
        waitFor("ghost " + i + " meets the player", 3000, () -> {
            if (s.caughtGhost == i + 1 || s.player.mode == 1) {
                return true;
            }
            put(s.ghosts[i], s.player.tileX, s.player.tileY);
            return false;
        });
        frames(1); // that frame's update runs on past the contact
    }

    /** Lets every ghost out of the house (the release the dot counters make) and waits till all are out. */
    public static void releaseGhosts(GameSettings s) {
        for (int i = 1; i < 4; i++) {
            if (s.ghosts[i].phase == 0) {
                s.ghosts[i].phase = i == 1 ? 2 : 3;
            }
        }
        waitFor("all ghosts out", 5000, () -> {
            for (GhostAI g : s.ghosts) {
                if (g.phase != 1) {
                    return false;
                }
            }
            return true;
        });
    }

    public static int count(int[] cells, int value) {
        int n = 0;
        for (int c : cells) {
            n += c == value ? 1 : 0;
        }
        return n;
    }

    /** The emulator's screen as the canvas last painted it. */
    public static BufferedImage screen() {
        EmulatorContext ctx = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        return (BufferedImage) ((J2SEMutableImage) ctx.getDisplayComponent().getDisplayImage()).getImage();
    }

    public static int pixel(int x, int y) {
        return screen().getRGB(x, y) & 0xFFFFFF;
    }

    /** The flat colour of a placeholder picture. */
    public static int colour(Image img) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static List<Integer> sounds, vibrations;

    /** Every sound the game asks for from now on (the real engine still plays it). */
    public static synchronized List<Integer> sounds() {
        if (sounds == null) {
            sounds = new Vector<Integer>();
            SystemData.soundEngine = new SoundEngine() {
                public void playSound(int num) {
                    sounds.add(num);
                    super.playSound(num);
                }
            };
        }
        sounds.clear();
        return sounds;
    }

    /** Every vibration the host is asked for from now on (the real device still gets it). */
    public static synchronized List<Integer> vibrations() {
        if (vibrations == null) {
            vibrations = new Vector<Integer>();
            Device device = DeviceFactory.getDevice();
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Harness.class.getClassLoader(), new Class<?>[] {Device.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("vibrate")) {
                            vibrations.add((Integer) args[0]);
                        }
                        return method.invoke(device, args);
                    }));
        }
        vibrations.clear();
        return vibrations;
    }

    /** The MIDlet's one record store. */
    public static RecordStore store() throws Exception {
        String[] names = RecordStore.listRecordStores();
        assertEquals(1, names.length);
        return RecordStore.openRecordStore(names[0], false);
    }

    /** Reads the stored record back as a new start of the MIDlet would (DataStorage over RMS). */
    public static void restart() {
        SystemData.soundOn = !SystemData.soundOn;
        SystemData.vibrationOn = !SystemData.vibrationOn;
        SystemData.originalHighScore = SystemData.normalHighScore = SystemData.easyHighScore = -1;
        SystemData.maxLevelReached = -1;
        new DataStorage().load();
    }
}
