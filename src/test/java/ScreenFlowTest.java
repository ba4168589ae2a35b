/*
 * Follows the game's screens on one running MIDlet: splash to title, the title's blinking prompt
 * and key toggles, the idle drop into attract mode and its demo game, intermissions between
 * levels, the victory sequence, pausing while the host hides the canvas, and settings kept in the
 * record store. Tests run in name order, so each one starts from the loop and stored data the
 * previous one left. Fields of game objects are read and set by name through Harness.get and
 * Harness.set, for example to push a timer past its end. The last tests check resource loading
 * through streams that return short reads, and the Task countdown.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screen flow, storage and host events, on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreenFlowTest {

    @Test
    public void a_launchShowsSplashThenTitleWithBlinkingPrompt() {
        Harness.boot();
        // Right after boot the splash loop runs, and the time until the title loop appears must
        // fall between 1.5 and 5 s.
        assertTrue("the splash comes first", Harness.loop() instanceof StartupLoop);
        long start = System.currentTimeMillis();
        TitleScreenLoop title = Harness.loopAs(TitleScreenLoop.class, 6000);
        long splash = System.currentTimeMillis() - start;
        assertTrue("splash ran " + splash + " ms", splash > 1500 && splash < 5000);

        // One sample of the screen is taken with the prompt on and one with it off. frames(2) lets
        // each state be drawn first, and the band read is the full 176-pixel width from y 120 to
        // 179.
        Harness.waitFor("prompt shown", 2000, () -> (Boolean) Harness.get(title, "blinkOn"));
        Harness.frames(2);
        int[] on = Harness.screen().getRGB(0, 120, 176, 60, null, 0, 176);
        Harness.waitFor("prompt hidden", 2000, () -> !(Boolean) Harness.get(title, "blinkOn"));
        Harness.frames(2);
        int[] off = Harness.screen().getRGB(0, 120, 176, 60, null, 0, 176);
        assertFalse("the prompt blinks on the screen", java.util.Arrays.equals(on, off));
    }

    @Test
    public void b_firstStartStoresOneRecordOfDefaults() throws Exception {
        // This runs right after the launch test, so the store still holds only what the first
        // start wrote: one record.
        Harness.boot();
        RecordStore rs = Harness.store();
        assertEquals(1, rs.getNumRecords());
        // The store is closed before the restart reads it back into SystemData.
        rs.closeRecordStore();
        Harness.restart();
        assertFalse(SystemData.soundOn);
        assertTrue(SystemData.vibrationOn);
        assertEquals(1000, SystemData.originalHighScore);
        assertEquals(1000, SystemData.normalHighScore);
        assertEquals(1000, SystemData.easyHighScore);
        assertEquals(1, SystemData.maxLevelReached);
    }

    @Test
    public void c_titleTogglesSavesOpensMenuAndIdlesIntoAttract() {
        // Opening the main menu and backing out with SOFT_RIGHT returns to the title loop.
        Harness.toTitle();
        Harness.press(Harness.FIRE);
        Harness.waitMenu(MenuLoop.MAIN_MENU);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.loopAs(TitleScreenLoop.class, 3000);

        Harness.frames(40); // the keys come well after the title began: they must restart its idle time
        boolean sound = SystemData.soundOn, vibration = SystemData.vibrationOn;
        // STAR toggles sound and POUND toggles vibration straight from the title. The time of the
        // last key is where the idle count must start.
        Harness.press(Harness.STAR, Harness.POUND);
        long lastKey = System.currentTimeMillis();
        assertEquals(!sound, SystemData.soundOn);
        assertEquals(!vibration, SystemData.vibrationOn);
        Harness.restart();
        assertEquals("sound saved", !sound, SystemData.soundOn);
        assertEquals("vibration saved", !vibration, SystemData.vibrationOn);

        // Attract mode must arrive more than 7 s after the last key, not 7 s after the title began
        // 40 frames earlier.
        Harness.loopAs(AttractModeLoop.class, 11000);
        long idle = System.currentTimeMillis() - lastKey;
        assertTrue("attract after " + idle + " ms without a key", idle > 7000);
    }

    /** The title's idle path into the attract mode, as the title itself takes it. */
    private static AttractModeLoop attract() {
        Harness.toTitle();
        SystemData.mainCanvas.requestScreen(2, null, -1);
        return Harness.loopAs(AttractModeLoop.class, 5000);
    }

    /** Runs the attract timeline to its end and returns the demo game it starts. */
    private static GameSettings demo() {
        AttractModeLoop a = attract();
        // Setting elapsed to 1 << 30 (1,073,741,824) puts the attract timeline past its end, so it
        // hands over to a demo game with a single life.
        Harness.set(a, "elapsed", 1 << 30);
        GameSettings s = Harness.settings();
        assertTrue("the demo game", s.demo);
        assertEquals(1, s.lives);
        Harness.waitFor("demo play", 8000, () -> s.state == 3);
        return s;
    }

    @Test
    public void d_attractPlaysLeavesToMenuThenDemoReturnsToTitle() {
        AttractModeLoop a = attract();
        // Waiting for stage 1 makes FIRE land mid-intro, and there FIRE opens the main menu.
        Harness.waitFor("the intro moves to its next stage", 4000, () -> (Byte) Harness.get(a, "stage") >= 1);
        Harness.press(Harness.FIRE);
        Harness.waitMenu(MenuLoop.MAIN_MENU);

        // Three demos, each left a different way (SOFT_LEFT, FIRE, and losing the only life
        // through meet), and each returns to the title.
        demo();
        Harness.press(Harness.SOFT_LEFT);
        Harness.loopAs(TitleScreenLoop.class, 3000);

        demo();
        Harness.press(Harness.FIRE);
        Harness.loopAs(TitleScreenLoop.class, 3000);

        GameSettings s = demo();
        Harness.meet(s, 0);
        Harness.loopAs(TitleScreenLoop.class, 8000);
    }

    @Test
    public void e_intermissionPlaysForTheLevelThenNextLevel() {
        GameSettings s = Harness.newGame(1);
        // Marking every dot eaten finishes level 1 and leads into the intermission loop.
        s.dotsEaten = s.dotTotal;
        CoffeebreakLoop cb = Harness.loopAs(CoffeebreakLoop.class, 10000);
        assertEquals("the stage for level 1", (byte) 0, Harness.get(cb, "stage"));
        Harness.waitFor("the stage plays", 3000, () -> (Byte) Harness.get(cb, "phase") >= 1);
        // A phaseTime of 1 << 30 runs the current phase out at once so the flow moves on.
        Harness.set(cb, "phaseTime", 1 << 30);
        assertSame("play goes on with the same game", s, Harness.settings());
        Harness.waitFor("next level in play", 10000, () -> s.state == 3);
        assertEquals(2, s.level);
        assertEquals("level 2 has its own maze", 1, s.mazeIndex);
        // The eaten dots plus the tiles holding flag value 16 or 20 must add up to dotTotal, so
        // level 2 starts with its full set of dots.
        assertEquals("a full maze of dots", s.dotTotal,
                s.dotsEaten + Harness.count(s.tileFlags, 16) + Harness.count(s.tileFlags, 20));
    }

    @Test
    public void f_victoryBoxThenAllThreeCoffeeBreaksThenTitle() {
        GameSettings s = Harness.newGame();
        // Finishing level 255 leads to the title with the victory box instead of to the next
        // level.
        s.level = 255;
        s.dotsEaten = s.dotTotal;
        TitleScreenLoop title = Harness.loopAs(TitleScreenLoop.class, 10000);
        Harness.waitFor("victory box", 2000, () -> (Boolean) Harness.get(title, "menuOpen"));
        assertTrue(Harness.get(title, "screen") instanceof TextBoxScreen);

        Harness.press(Harness.FIRE);
        CoffeebreakLoop cb = Harness.loopAs(CoffeebreakLoop.class, 5000);
        Harness.waitFor("stage 0 plays", 3000, () -> (Byte) Harness.get(cb, "phase") >= 1);
        Harness.set(cb, "phaseTime", 1 << 30);
        // stages starts with "0" for the stage already seen. Each poll appends the intermission's
        // stage when it differs from the last one appended, so "012" means stages 0, 1 and 2 each
        // played once, in that order.
        StringBuilder stages = new StringBuilder("0");
        Harness.waitFor("back to the title", 10000, () -> {
            if (Harness.loop() == cb) {
                String st = String.valueOf(Harness.get(cb, "stage"));
                if (!stages.toString().endsWith(st)) {
                    stages.append(st);
                }
            }
            return Harness.loop() instanceof TitleScreenLoop;
        });
        assertEquals("012", stages.toString());
    }

    @Test
    public void g_hostHidingPausesAndShowingResumes() throws Exception {
        GameSettings s = Harness.newGame();
        Harness.calmGhosts(s);
        Display display = Display.getDisplay(SystemData.midlet);
        // Making a Form current hides the game canvas; the game must then stop frame updates
        // (suspended) and pause.
        display.setCurrent(new Form("call"));
        Harness.waitFor("updates stop and the game pauses", 3000, () -> SystemData.suspended && s.paused);
        int ticks = s.mouthTimer;
        int x = s.player.posX;
        // Over 500 ms, neither mouthTimer nor the player's x position may change.
        Thread.sleep(500);
        assertEquals("no frame update while hidden", ticks, s.mouthTimer);
        assertEquals(x, s.player.posX);

        // Showing the canvas again resumes frame updates, but the game stays paused until
        // SOFT_RIGHT, after which mouthTimer moves again.
        display.setCurrent(SystemData.mainCanvas);
        Harness.waitFor("updates go on", 3000, () -> !SystemData.suspended);
        Harness.frames(5);
        assertTrue("still paused until the player resumes", s.paused);
        Harness.press(Harness.SOFT_RIGHT);
        assertFalse(s.paused);
        Harness.waitFor("play runs again", 2000, () -> s.mouthTimer != ticks);
    }

    @Test
    public void h_settingsScoresAndLevelsSurviveARestart() throws Exception {
        Harness.toTitle();
        // These values are set directly, and the STAR and POUND saves are expected to write them
        // to the record as well, since the restart reads them back.
        SystemData.originalHighScore = 111;
        SystemData.normalHighScore = 222;
        SystemData.easyHighScore = 333;
        SystemData.maxLevelReached = 7;
        boolean sound = SystemData.soundOn, vibration = SystemData.vibrationOn;
        Harness.press(Harness.STAR);
        Harness.press(Harness.POUND);
        Harness.restart();
        assertEquals(!sound, SystemData.soundOn);
        assertEquals(!vibration, SystemData.vibrationOn);
        assertEquals(111, SystemData.originalHighScore);
        assertEquals(222, SystemData.normalHighScore);
        assertEquals(333, SystemData.easyHighScore);
        assertEquals(7, SystemData.maxLevelReached);
        RecordStore rs = Harness.store();
        // The store still holds one record, so each save rewrites it rather than adding another.
        assertEquals("saves update the one record", 1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    /** The named class of the game, in a loader whose resource streams hand over at most 100 bytes a read. */
    private static Class<?> inPieces(String name) throws Exception {
        // Only the named class is defined here, from target/classes, so that class's own
        // getResourceAsStream calls come to this loader; every other class comes from the parent.
        // findLoadedClass returns a class already defined, because defining the same name twice in
        // one loader fails.
        ClassLoader parent = ScreenFlowTest.class.getClassLoader();
        return new ClassLoader(parent) {
            protected synchronized Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.equals(name)) {
                    return super.loadClass(n, resolve);
                }
                Class<?> c = findLoadedClass(n);
                if (c != null) {
                    return c;
                }
                try {
                    byte[] b = Files.readAllBytes(Paths.get("target/classes", n + ".class"));
                    return defineClass(n, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(n, e);
                }
            }

            // Each read hands over at most 100 bytes, so a resource reader must keep reading until
            // it has the whole resource; 250 bytes take at least three calls.
            public InputStream getResourceAsStream(String r) {
                return new FilterInputStream(parent.getResourceAsStream(r)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        }.loadClass(name);
    }

    @Test
    public void resourcesLoadWholeFromStreamsThatHandThemOverInPieces() throws Exception {
        Harness.toTitle();
        // Creating the sound engine from the class loaded in pieces reads sounds.dat, and its
        // recorded length must equal the file's size.
        Object sounds = inPieces("SoundEngine").newInstance();
        assertEquals(Files.size(Paths.get("target/classes/sounds.dat")), (long) (Integer) Harness.get(sounds, "soundDataLength"));

        // allocateInstance creates the game's MIDlet from the class loaded in pieces without
        // running any constructor, and loadSprites then runs with that object as
        // SystemData.midlet.
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Object u = Harness.get(unsafe, "theUnsafe");
        GameMIDlet midlet = SystemData.midlet;
        SystemData.midlet = (GameMIDlet) unsafe.getMethod("allocateInstance", Class.class).invoke(u, inPieces("MsPacman"));
        try {
            SystemData.loadSprites(2);
        } finally {
            SystemData.midlet = midlet;
        }
        assertEquals(Files.size(Paths.get("target/classes/game_sprites.dat")), (long) (Integer) Harness.get(SystemData.class, "spriteDataLength"));
    }

    @Test
    public void taskRunsOutAtItsTimeAndStaysDone() {
        // Task(7, 100): a tick of 60 leaves 40, so it is not done; a tick of 40 reaches zero and
        // returns true; a further tick of 50 still returns true, so a finished task stays
        // finished.
        Task t = new Task(7, 100);
        assertFalse(t.tick(60));
        assertTrue("reaching zero ends it", t.tick(40));
        assertTrue(t.tick(50));
        assertEquals(7, t.getId());
    }
}
