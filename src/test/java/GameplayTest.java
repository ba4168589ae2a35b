/*
 * End-to-end tests of play on the one running MIDlet, driven through Harness with real key presses
 * and real frames. They run in name order, a_ through i_ and then the maze test. Most begin with
 * game(), so a game left in play by one test is reused by the next. Each test writes GameSettings
 * fields directly to set up a case, then polls with time limits until the game reacts. Screen
 * checks compare a pixel with the flat centre colour of the sprite that should be drawn there.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play, on one running MIDlet; the tests share a game where they can. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {

    /** The game in play, or a new one. */
    private static GameSettings game() {
        Harness.boot();
        if (Harness.loop() instanceof GameLoop) {
            GameSettings s = ((GameLoop) Harness.loop()).settings;
            // A game is reused only in play (state 3), outside the demo, with the player alive
            // (mode 0) and unpaused. Anything else, such as the title, a death or a pause, leads
            // to a new game.
            if (s != null && !s.demo && s.state == 3 && s.player.mode == 0 && !s.paused) {
                return s;
            }
        }
        // newGame walks the title and the NEW GAME menu and returns only once state is 3.
        return Harness.newGame();
    }

    private static Maze maze() {
        return (Maze) Harness.get(Harness.loop(), "maze");
    }

    private static int dotsLeft(GameSettings s) {
        // Cells still holding 16 (a dot) or 20 (a power pellet), the two values PuckmanAI.eat
        // consumes. Eaten cells hold 64, so they do not count.
        return Harness.count(s.tileFlags, 16) + Harness.count(s.tileFlags, 20);
    }

    @Test
    public void a_levelStartsWithMazeHudIntroThenPlay() {
        Harness.toTitle();
        SystemData.soundOn = true;
        // sounds() is taken before the key press: it installs the recording engine and empties the
        // list, so the start jingle (sound 7) is caught.
        List<Integer> sounds = Harness.sounds();
        Harness.press(Harness.FIRE);
        Harness.waitMenu(MenuLoop.MAIN_MENU);
        // From the main menu, these two presses open NEW GAME and choose PLAY, the same path
        // newGame follows step by step.
        Harness.press(Harness.FIRE, Harness.FIRE);
        GameSettings s = Harness.settings();
        // loadProgress below 0 means loading is done; state 2 is the intro shown before play.
        Harness.waitFor("loaded", 10000, () -> MainCanvas.loadProgress < 0 && s.state == 2);
        assertEquals(0, s.level);
        assertEquals(0, s.score);
        assertTrue("the jingle", sounds.contains(7));
        assertEquals("every dot and pellet laid", s.dotTotal, dotsLeft(s));
        for (int[] corner : maze().corners[s.mazeIndex]) {
            assertEquals("power pellet", 20, s.tileFlags[maze().cellIndex(corner[0], corner[1])]);
        }
        // Three frames give the intro time to paint the HUD before its pixels are sampled.
        Harness.frames(3);
        assertEquals("PLAYER ONE", Harness.colour(s.spriteImages[58]), Harness.pixel(88, 74));
        assertEquals("READY", Harness.colour(s.spriteImages[59]), Harness.pixel(88, 104));
        assertEquals("score", Harness.colour(s.spriteImages[57]), Harness.pixel(155, 17 - s.spriteImages[57].getHeight()));
        assertEquals("high score", Harness.colour(s.spriteImages[28]), Harness.pixel(19, 17 - (s.spriteImages[57].getHeight() >> 1) - 2));
        // The spare lives are drawn with one of the player's direction strips (35..38).
        assertEquals("spare lives", Harness.colour(s.spriteImages[37]), Harness.pixel(30, 176));
        assertEquals("level fruit", Harness.colour(s.spriteImages[s.fruit.fruitTable[0][0]]), Harness.pixel(142, 177));

        Harness.waitFor("play", 6000, () -> s.state == 3);
        Harness.waitFor("READY goes", 2000, () -> Harness.pixel(88, 104) != Harness.colour(s.spriteImages[59]));
        Maze m = maze();
        // The flag is sampled once; a change within two seconds shows the power pellets are
        // blinking.
        boolean blink = m.blinking;
        Harness.waitFor("the power pellets blink", 2000, () -> m.blinking != blink);
    }

    @Test
    public void b_movingSteersStopsAtWallsAndWrapsInTunnels() {
        GameSettings s = game();
        // With every ghost speed mask cleared, no ghost moves, so nothing can catch the player
        // during the test.
        Harness.calmGhosts(s);
        Harness.go(s, 16, 24, 2);
        Harness.press(Harness.RIGHT);
        // Direction 0 gives dirX -1. A reversal is taken between tile centres, so this happens on
        // the next moving sub-step.
        Harness.waitFor("reverses at once", 1000, () -> s.player.dirX == -1);
        // At the centre of tile 3 the cell ahead is closed, so turn() returns false and the player
        // stops there.
        Harness.waitFor("stops at the wall", 8000, () -> s.player.tileX == 3 && (s.player.posX & 7) == 4);
        int x = s.player.posX;
        Harness.frames(5);
        assertEquals("the wall holds her", x, s.player.posX);
        Harness.press('8');
        // The numeric key 8 steers down like DOWN. The turn is taken at the tile centre, so the
        // player reaches row 25.
        Harness.waitFor("down with 8", 2000, () -> s.player.tileY == 25);

        // posX wraps with & 0xFF. Heading -x from the centre of tile 1 (posX 12), posX falls to 0,
        // then 255, and 255 >> 3 gives tile 31.
        Harness.go(s, 1, 18, 0);
        Harness.waitFor("out through the tunnel", 3000, () -> s.player.tileX == 31);
        Harness.press('4');
        // Heading +x, posX climbs past 255 to 0, then to 8 and tile 1.
        Harness.waitFor("and back with 4", 3000, () -> s.player.tileX == 1);
    }

    @Test
    public void c_eatingDotsPelletsAndBlueGhosts() {
        GameSettings s = game();
        Harness.calmGhosts(s);
        Harness.releaseGhosts(s);
        Harness.go(s, 16, 24, 2);
        int score = s.score, dots = s.dotsEaten;
        // The score is kept in tens: each dot adds 1, shown as 10 points.
        Harness.waitFor("dots eaten, 10 a dot", 3000, () -> s.dotsEaten >= dots + 2 && s.score - score == s.dotsEaten - dots);

        int[] pellet = maze().corners[s.mazeIndex][1];
        int lives = s.lives;
        // At 996, a pellet's 5 gives 1001, crossing 1000 (10,000 points) for the extra life. The
        // assertion allows 1002 in case a dot is eaten in the same wait.
        s.score = 996;
        int pelletCell = maze().cellIndex(pellet[0], pellet[1]);
        Harness.approach(s, pellet[0], pellet[1]);
        Harness.waitFor("pellet eaten", 3000, () -> s.tileFlags[pelletCell] == 64 && s.ghosts[3].scared);
        // A long fright time keeps the ghosts blue through all four meetings below.
        s.frightTimer = 5000;
        assertTrue("50 a pellet: " + s.score, s.score >= 1001 && s.score <= 1002);
        assertEquals("extra life past 10,000", lives + 1, s.lives);
        for (GhostAI g : s.ghosts) {
            assertTrue("blue", g.scared);
            assertTrue("reversing", g.reversePending);
        }

        // Each ghost eaten in a row adds 20, 40, 80, then 160 (200 to 1600 points). The second
        // list holds the sprite index of each score picture.
        int[] chain = {20, 40, 80, 160}, pictures = {25, 26, 27, 24};
        for (int i = 0; i < 4; i++) {
            int before = s.score;
            Harness.meet(s, i);
            assertEquals("ghost " + i, chain[i], s.score - before);
            long eaten = System.currentTimeMillis();
            GhostAI g = s.ghosts[i];
            Harness.waitFor("the eat pause", 1000, () -> s.eatPause == 1);
            Set<Integer> flaps = new HashSet<Integer>();
            for (int f = 0; f < 3; f++) {
                flaps.add(g.animFrame);
                Harness.frames(1);
            }
            // During the eat pause no ghost animates, so three frames show a single flap frame.
            assertEquals("ghosts hold still in the pause", 1, flaps.size());
            assertEquals(pictures[i], maze().ghostScoreImage);
            int[] at = maze().toScreen(g.xPos, g.yPos);
            assertEquals("its score picture where it was caught", Harness.colour(s.spriteImages[pictures[i]]),
                    Harness.pixel(at[0] + 6, at[1]));
            // A non-zero leaveState means the eaten ghost now runs home as eyes. The pause must
            // have lasted more than 700 ms first.
            Harness.waitFor("eyes", 3000, () -> g.leaveState != 0);
            assertTrue("a short pause", System.currentTimeMillis() - eaten > 700);
        }
        // The chain adds 300 to the score, but no second extra life is given.
        assertEquals("one extra life only", lives + 1, s.lives);
        Harness.waitFor("eyes home", 10000, () -> s.ghosts[0].leaveState == 0 && !s.ghosts[0].scared);

        int[] other = maze().corners[s.mazeIndex][3];
        int otherCell = maze().cellIndex(other[0], other[1]);
        Harness.approach(s, other[0], other[1]);
        Harness.waitFor("second pellet, blue again", 3000, () -> s.tileFlags[otherCell] == 64 && s.ghosts[0].scared);
        // A short fright time makes it run out soon, so the blink before the end can be seen.
        s.frightTimer = 300;
        Set<Integer> looks = new HashSet<Integer>();
        Harness.waitFor("wears off", 8000, () -> {
            looks.add(s.ghosts[0].imageVariant);
            return !s.ghosts[0].scared && !s.player.frightened;
        });
        // Variants 17 and 18 are the two looks the ghost alternates between as the blue wears off.
        assertTrue("blinks before it wears off: " + looks, looks.contains(17) && looks.contains(18));
    }

    @Test
    public void d_ghostsLeaveChaseSlowInTunnelsAndHurryAtTheEnd() {
        GameSettings s = Harness.newGame();
        // The masks are read before calmGhosts clears them, so the tunnel and base speeds can be
        // compared later.
        int tunnelMask = s.ghosts[0].tunnelMask, baseMask = s.ghosts[0].baseMask;
        Harness.calmGhosts(s);
        assertTrue("ghost 1 leaves at once", s.ghosts[1].phase != 0);
        assertEquals(0, s.ghosts[2].phase);
        s.ghost2Dots = 29;
        Harness.waitFor("ghost 2 leaves at its dot count", 3000, () -> s.ghosts[2].phase != 0);
        // The player heads +x from the start and stops against the wall at tile 28, so no dot is
        // eaten while the idle release is timed.
        Harness.waitFor("the player stops", 5000, () -> s.player.tileX == 28);
        int dots = s.ghost3Dots;
        s.idleLimit = 3000; // 3 s of play without a dot, shorter than the level's own
        s.idleTime = 0;
        Harness.frames(1);
        s.idleTime = 0; // again, in case a sub-step running on the game thread wrote over the first
        int from = s.modeTime; // the game's clock: frameTime once a frame
        Harness.waitFor("ghost 3 leaves on the idle timer", 8000, () -> s.ghosts[3].phase != 0);
        assertEquals("no dot eaten meanwhile", dots, s.ghost3Dots);
        assertTrue("idle time counts each frame once: " + (s.modeTime - from), s.modeTime - from >= 2900);

        assertEquals(0, s.modeStep);
        // Cleared first, so seeing it true afterwards shows that the change of mode set it.
        s.ghosts[0].reversePending = false;
        // One millisecond short of the value the test treats as the end of the first scatter, so
        // the next frame passes it.
        s.modeTime = 17 * s.modeTimes[0] - 1;
        Harness.waitFor("chase follows scatter", 2000, () -> s.modeStep == 1);
        assertTrue("the ghosts turn round", s.ghosts[0].reversePending);

        assertTrue("slower in the tunnel", Integer.bitCount(tunnelMask) < Integer.bitCount(baseMask));
        // All mask bits set, so the ghost steps on every sub-step in the tunnel. Outside it,
        // baseMask is 0, so the ghost stays at 16 * 8 + 4 = 132.
        s.ghosts[0].tunnelMask = -1;
        Harness.put(s.ghosts[0], 16, 12);
        Harness.frames(5);
        assertEquals("the maze mask moves it out there", 16 * 8 + 4, s.ghosts[0].xPos);
        Harness.put(s.ghosts[0], 2, s.spawnTable[s.mazeIndex][0][2]);
        Harness.waitFor("the tunnel mask moves it in the tunnel", 2000, () -> s.ghosts[0].xPos != 2 * 8 + 4);

        // 20 dots left, the point at which speedBoost1 must turn on.
        s.dotsEaten = s.dotTotal - 20;
        Harness.frames(3);
        assertTrue("the first ghost hurries with 20 dots left", s.speedBoost1);
    }

    @Test
    public void e_fruitEntersIsEatenForItsValueAndLeaves() {
        GameSettings s = game();
        Harness.calmGhosts(s);
        // The spawn flags are cleared so the 70-dot fruit can come again even if an earlier game
        // already showed it.
        s.fruitSpawnedA = s.fruitSpawnedB = false;
        s.dotsEaten = 69;
        Harness.frames(3);
        assertEquals("no fruit before 70 dots", 0, s.fruitValue);
        s.dotsEaten = 70;
        Harness.waitFor("the fruit enters at 70", 2000, () -> s.fruitValue != 0);
        assertTrue("from a side tunnel", s.fruit.tileX <= 3 || s.fruit.tileX >= 30);
        Harness.waitFor("it moves into the maze", 4000, () -> s.fruit.mapX >= 4 && s.fruit.mapX <= 27);
        Set<Integer> flaps = new HashSet<Integer>();
        // add() returns true only for a new frame, so the wait ends once two different flap frames
        // are seen.
        Harness.waitFor("ghosts flap while a fruit is out", 1000, () -> flaps.add(s.ghosts[0].animFrame) && flaps.size() == 2);

        int score = s.score, value = s.fruitValue, normal = s.player.normalMask, frightened = s.player.frightenedMask;
        // With both masks at 0 the player never steps. move() still checks the fruit on her cell,
        // so setting the tile on each poll is enough to eat it.
        s.player.normalMask = s.player.frightenedMask = 0;
        Harness.waitFor("eaten", 3000, () -> {
            s.player.tileX = s.fruit.mapX;
            s.player.tileY = s.fruit.mapY;
            return s.fruitValue == 0;
        });
        assertEquals(6, value);
        assertEquals("100 for the first fruit", 10, s.score - score);
        int[] at = maze().toScreen(s.fruit.xPos, s.fruit.yPos);
        int shown = Harness.colour(s.spriteImages[s.fruitScoreImage]);
        int[] maze = new int[1];
        // The check reads the game's own screen image, at an offset from the fruit's screen
        // position, rather than the emulator display.
        Harness.Cond valueShown = () -> {
            s.screenImage.getRGB(maze, 0, 1, at[0] - 18, at[1] - 17, 1, 1);
            return (maze[0] & 0xFFFFFF) == shown;
        };
        Harness.waitFor("its value shows", 1000, valueShown);
        long t = System.currentTimeMillis();
        Harness.waitFor("for a moment", 4000, () -> !valueShown.ok());
        // The value picture stays up for two seconds (the 2000 ms task), so it must last more than
        // one second here.
        assertTrue(System.currentTimeMillis() - t > 1000);

        s.player.normalMask = normal;
        s.player.frightenedMask = frightened;
        Harness.go(s, 16, 24, 2);
        s.dotsEaten = 170;
        Harness.waitFor("the second fruit enters at 170", 2000, () -> s.fruitValue != 0);
        // route[3] appears to be the exit leg: its first value picks the tunnel side, which sets
        // both the start x (3 or 28) and the heading.
        byte[][] route = (byte[][]) Harness.get(s.fruit, "waypoints");
        int startX = route[3][0] == 0 ? 3 : 28;
        // The fruit is placed again on each poll until a frame leaves it on that row, because its
        // own movement can overwrite the stage and position.
        Harness.waitFor("the fruit set on its way out", 2000, () -> {
            Harness.set(s.fruit, "stage", (byte) 3);
            s.fruit.dir = s.fruit.lastDir = (byte) (route[3][0] == 0 ? 0 : 2);
            Harness.put(s.fruit, startX, route[3][1]);
            Harness.frames(1);
            return s.fruit.tileY == route[3][1] && Math.abs(s.fruit.tileX - startX) <= 1;
        });
        Harness.waitFor("it leaves", 5000, () -> s.fruitValue == 0);
        // Leaving uneaten adds nothing: the score is still only the first fruit's 10.
        assertEquals(score + 10, s.score);
    }

    @Test
    public void f_losingLivesThenGameOverSavesHighScore() {
        GameSettings s = game();
        Harness.calmGhosts(s);
        int lives = s.lives;
        SystemData.soundOn = SystemData.vibrationOn = true;
        List<Integer> sounds = Harness.sounds(), buzz = Harness.vibrations();
        // The ghosts are not frightened here, so the meeting kills the player.
        Harness.meet(s, 0);
        int[] before = s.tileFlags.clone();
        Harness.waitFor("death runs with its sound and vibration", 2000, () -> sounds.contains(4) && buzz.contains(500));
        Harness.waitFor("a life less", 3000, () -> s.lives == lives - 1);
        Harness.waitFor("the level is laid again", 6000, () -> s.state == 10);
        // The snapshot is taken right after the catch. Relaying the level must restore exactly
        // those cells, eaten ones included.
        assertArrayEquals("eaten dots stay gone, the rest come back", before, s.tileFlags);
        Harness.waitFor("play resumes", 6000, () -> s.state == 3);

        int mode = SystemData.difficulty;
        // Every high score is set to 5, so the 777 below becomes the new best only for the current
        // difficulty.
        SystemData.originalHighScore = SystemData.normalHighScore = SystemData.easyHighScore = 5;
        s.score = 777;
        s.lives = 1;
        Harness.calmGhosts(s);
        Harness.meet(s, 0);
        Harness.waitFor("GAME OVER", 5000, () -> Harness.pixel(88, 104) == Harness.colour(s.spriteImages[56]));
        Harness.waitMenu(MenuLoop.CONTINUE_PROMPT);
        // restart flips sound and vibration and sets the scores to -1 before loading. Only a
        // record read back from storage can then pass the checks.
        Harness.restart();
        int[] best = {SystemData.originalHighScore, SystemData.normalHighScore, SystemData.easyHighScore};
        // The difficulty picks the slot: 0 original, 1 normal, 2 easy.
        assertEquals("the mode's high score, saved", 777, best[mode]);
        assertEquals("the others untouched", 2 * 5 + 777, best[0] + best[1] + best[2]);
    }

    @Test
    public void g_clearingALevelFlashesThenNextLevel() {
        GameSettings s = Harness.newGame();
        // Marking every dot as eaten ends the level at the next update.
        s.dotsEaten = s.dotTotal;
        Set<Integer> walls = new HashSet<Integer>();
        Harness.waitFor("the flash", 8000, () -> {
            // A wall pixel is sampled on every poll until state 30 or above. Both the frame colour
            // and the path colour must be seen for the flash to count.
            walls.add(Harness.pixel(19, 18));
            return s.state >= 30;
        });
        assertTrue("the maze flashes: " + walls, walls.contains(Harness.colour(s.frameImages[5]))
                && walls.contains(Harness.colour(s.frameImages[s.pathOffset])));
        Harness.waitFor("next level in play", 8000, () -> s.state == 3);
        assertEquals(1, s.level);
        assertEquals(s.dotTotal, s.dotsEaten + dotsLeft(s));
        // The new level is laid in full; fewer than 20 dots allows for a little play before state
        // 3 was seen.
        assertTrue(s.dotsEaten < 20);
        assertEquals(2, SystemData.maxLevelReached);
    }

    @Test
    public void h_pauseFreezesPlayAndShowsScores() {
        GameSettings s = game();
        Harness.calmGhosts(s);
        Harness.press(Harness.SOFT_RIGHT);
        assertTrue(s.paused);
        assertEquals("Resume", Harness.get(SystemData.mainCanvas, "rightSoftText"));
        int ticks = s.mouthTimer, x = s.player.posX, y = s.player.posY;
        Harness.frames(6);
        // mouthTimer advances in play, so an unchanged value over six frames shows the game is
        // frozen.
        assertEquals("frozen", ticks, s.mouthTimer);
        assertEquals(x, s.player.posX);
        assertEquals(y, s.player.posY);
        assertEquals("the score panel", 0xFFFFFF, Harness.pixel(100, 64));
        assertEquals(0xFFFFFF, Harness.pixel(100, 122));
        Harness.press(Harness.SOFT_RIGHT);
        assertFalse(s.paused);
        Harness.waitFor("play goes on", 2000, () -> s.mouthTimer != ticks);
    }

    @Test
    public void i_starAndPoundToggleSoundAndVibrationWithIcons() {
        GameSettings s = game();
        Harness.calmGhosts(s);
        int icon = Harness.colour(s.spriteImages[54]);
        // Two rounds flip each setting and then flip it back, so both the on and off icons are
        // checked and the settings end as they began.
        for (int i = 0; i < 2; i++) {
            boolean sound = SystemData.soundOn, vibration = SystemData.vibrationOn;
            Harness.press(Harness.STAR);
            assertEquals(!sound, SystemData.soundOn);
            Harness.press(Harness.POUND);
            assertEquals(!vibration, SystemData.vibrationOn);
            Harness.frames(2);
            assertEquals("sound icon", !sound ? icon : 0, Harness.pixel(1, 2));
            assertEquals("vibration icon", !vibration ? Harness.colour(s.spriteImages[60]) : 0, Harness.pixel(175, 2));
        }
    }

    @Test
    public void mazeChoosesTheNearestOpenWayNeverBackAndWrapsTheGrid() {
        game();
        Maze m = maze();
        // Cell columns wrap: -1 is column 31 and 32 is column 0.
        assertEquals(m.cellIndex(31, 5), m.cellIndex(-1, 5));
        assertEquals(m.cellIndex(0, 5), m.cellIndex(32, 5));
        // Tile (16,24) lies in a corridor open only along x.
        assertEquals("nearest to the target", 0, m.chooseDirection(16, 24, (byte) 1, 0, 24)[2]);
        // Heading +x, turning back to 0 is not allowed, so it keeps direction 2 even though the
        // target is behind.
        assertEquals("never back", 2, m.chooseDirection(16, 24, (byte) 2, 0, 24)[2]);
        for (int i = 0; i < 20; i++) {
            int[] step = m.randomDirection(16, 24, (byte) 2);
            assertEquals("the only way on", 2, step[2]);
            // step[0] is the x offset of direction 2, which is +1.
            assertEquals(1, step[0]);
        }
    }
}
