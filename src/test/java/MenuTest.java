/*
 * Drives the game's menus with simulated key presses on one MIDlet that stays running across
 * tests, checking cursor moves, row texts, stored settings and the screens each choice opens.
 * JUnit runs the methods in name order, so the loop and SystemData values one test leaves behind
 * are where the next test starts. The z_ test, which ends with the MIDlet destroyed, runs last.
 * The helpers mainMenu and open walk from the title into a given menu and wait for its id. Tests
 * set SystemData fields before opening a screen so that the screen reads those values.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The menus, driven with the phone's keys on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * FIRE on the title opens the main menu, and waiting for MAIN_MENU makes sure the caller's
     * next keys reach that menu rather than the title.
     */
    private static void mainMenu() {
        Harness.toTitle();
        Harness.press(Harness.FIRE);
        Harness.waitMenu(MenuLoop.MAIN_MENU);
    }

    /** From the main menu: row `row` with Select. */
    private static void open(int row, int id) {
        mainMenu();
        // DOWN presses are counted from row 0, which works because the main menu opens with its
        // cursor there (checked in the first test); open(2, HIGH_SCORE_MENU) presses DOWN twice to
        // land on HIGH SCORE.
        for (int i = 0; i < row; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        Harness.waitMenu(id);
    }

    /**
     * Reads a row by its visible position, which differs from getItem(row, 0) once rows are hidden
     * or the list has scrolled.
     */
    private static String rowText(int row) {
        return Harness.menuScreen().getVisibleItem(row).getText();
    }

    @Test
    public void a_mainMenuMovesOpensAndGoesBack() {
        mainMenu();
        MenuScreen m = Harness.menuScreen();
        String[] rows = {"NEW GAME", "OPTIONS", "HIGH SCORE", "HELP", "MORE ACME GAMES", "QUIT"};
        for (int i = 0; i < rows.length; i++) {
            // getItem(i, 0) takes the first entry of row i directly, whatever is currently
            // visible.
            assertEquals(rows[i], m.getItem(i, 0).getText());
        }
        assertEquals(0, m.cursor);
        // UP from row 0 wraps to the last of the six rows, index 5.
        Harness.press(Harness.UP);
        assertEquals("up wraps to QUIT", 5, m.cursor);
        // From 5 the first DOWN wraps to 0, then to 1 and 2, so the cursor rests on HIGH SCORE,
        // which SOFT_LEFT then opens as Select.
        Harness.press(Harness.DOWN, Harness.DOWN, Harness.DOWN);
        assertEquals(2, m.cursor);
        Harness.press(Harness.SOFT_LEFT);
        Harness.waitMenu(MenuLoop.HIGH_SCORE_MENU);
        // Each SOFT_RIGHT goes back one level: from the high score screen to the main menu, then
        // from the main menu to the title.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitMenu(MenuLoop.MAIN_MENU);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.loopAs(TitleScreenLoop.class, 3000);
    }

    @Test
    public void b_newGameStartsTheChosenModeAndLevel() {
        // NORMAL is difficulty 1 and three levels are reached, so the screen starts on NORMAL and
        // level 1.
        SystemData.maxLevelReached = 3;
        SystemData.difficulty = 1;
        open(0, MenuLoop.NEW_GAME_MENU);
        assertEquals("MODE    <NORMAL>", rowText(1));
        assertEquals("LEVEL        <1>", rowText(2));
        // DOWN moves onto the MODE row, and LEFT steps the mode from NORMAL to EASY.
        Harness.press(Harness.DOWN, Harness.LEFT);
        assertEquals("MODE      <EASY>", rowText(1));
        // On the LEVEL row, three RIGHT presses from level 1 end on level 1 again with
        // maxLevelReached at 3, so the choice does not climb past the levels reached.
        Harness.press(Harness.DOWN, Harness.RIGHT, Harness.RIGHT, Harness.RIGHT);
        assertEquals("only the levels reached", "LEVEL        <1>", rowText(2));
        Harness.press(Harness.RIGHT, Harness.DOWN);
        assertEquals("PLAY", rowText(Harness.menuScreen().cursor));
        // FIRE on PLAY starts the game: EASY is stored as difficulty 2 and the new game has 5
        // lives.
        Harness.press(Harness.FIRE);
        GameSettings s = Harness.settings();
        assertEquals(2, SystemData.difficulty);
        assertEquals(1, s.level);
        assertEquals("EASY has 5 lives", 5, s.lives);
    }

    @Test
    public void c_optionsSwitchAndSaveSoundAndVibrationInStepWithKeys() {
        // Both switches start on, so the rows first read <ON> and each press can be seen flipping
        // a switch off.
        SystemData.soundEngine.setSoundEnabled(true);
        SystemData.soundEngine.setVibrationEnabled(true);
        open(1, MenuLoop.OPTIONS_MENU);
        MenuScreen m = Harness.menuScreen();
        assertEquals("SOUND  [*]   <ON>", rowText(0));
        // RIGHT on the SOUND row flips the switch at once, changing both SystemData.soundOn and
        // the row's text.
        Harness.press(Harness.RIGHT);
        assertFalse(SystemData.soundOn);
        assertEquals("SOUND  [*]  <OFF>", rowText(0));
        // DOWN reaches the VIBRATION row, where FIRE flips the switch the way RIGHT did for sound.
        Harness.press(Harness.DOWN, Harness.FIRE);
        assertFalse(SystemData.vibrationOn);
        // A restart reloads the settings from storage, so both switches staying off shows the
        // presses were saved.
        Harness.restart();
        assertFalse("sound saved", SystemData.soundOn);
        assertFalse("vibration saved", SystemData.vibrationOn);

        // STAR and POUND flip sound and vibration while the options screen is up, and the row
        // texts follow.
        Harness.press(Harness.STAR);
        assertTrue(SystemData.soundOn);
        assertEquals("SOUND  [*]   <ON>", rowText(0));
        Harness.press(Harness.POUND);
        assertTrue(SystemData.vibrationOn);
        assertEquals("VIBRATION [+]  <ON>", rowText(1));
        // The screen fetched before the restart is still the current one, so neither key closed or
        // rebuilt it.
        assertSame("the keys leave the screen open", m, Harness.menuScreen());
    }

    @Test
    public void d_highScoreShowsEachModesBest() {
        // Each row shows its stored value with a 0 appended, so 1234 reads as 12340. Only the
        // label at the start and the number at the end are checked, which leaves the padding
        // between them free.
        SystemData.easyHighScore = 1234;
        SystemData.normalHighScore = 2345;
        SystemData.originalHighScore = 3456;
        open(2, MenuLoop.HIGH_SCORE_MENU);
        String[][] rows = {{"EASY:", "12340"}, {"NORMAL:", "23450"}, {"ORIGINAL:", "34560"}};
        for (int i = 0; i < 3; i++) {
            String text = rowText(i);
            assertTrue(text, text.startsWith(rows[i][0]) && text.endsWith(rows[i][1]));
        }
        // A cursor of -1 means no row can be selected on this screen.
        assertEquals("read only", -1, Harness.menuScreen().cursor);
    }

    @Test
    public void e_helpTopicsOpenWrappedPagesThatScroll() {
        // Each pass starts from the help menu with the cursor on row 0, so `topic` DOWN presses
        // reach that topic's row; topic 3 takes three presses.
        open(3, MenuLoop.HELP_MENU);
        for (int topic = 0; topic < 6; topic++) {
            for (int i = 0; i < topic; i++) {
                Harness.press(Harness.DOWN);
            }
            Harness.press(Harness.FIRE);
            // Help pages have consecutive ids from HELP_1, one for each topic.
            Harness.waitMenu(MenuLoop.HELP_1 + topic);
            MenuScreen page = Harness.menuScreen();
            // Entry 0 of a topic's text is the page title and the entries from index 2 on are the
            // body; entry 1 is left out of the check.
            String[] text = SystemData.helpText[topic];
            assertEquals(text[0], Harness.get(page, "title"));
            // 176 is the screen width in pixels, so the page's inner area must lie between 0 and
            // 176.
            assertTrue("the page fits the screen", page.innerX >= 0 && page.innerX + page.innerWidth <= 176);
            StringBuilder shown = new StringBuilder();
            for (int row = 0; row < page.visibleSections.size(); row++) {
                shown.append(' ').append(page.getVisibleItem(row).getText());
            }
            // Spaces are removed on both sides because wrapping splits lines at spaces and the
            // loop above adds one space per row, so only the characters and their order are
            // compared.
            assertEquals("the whole text, wrapped", String.join("", Arrays.copyOfRange(text, 2, text.length)).replace(" ", ""),
                    shown.toString().replace(" ", ""));
            // Topic 2 is long enough to scroll: two DOWN presses move the top visible row to 2,
            // and one UP brings it back to 1.
            if (topic == 2) {
                Harness.press(Harness.DOWN, Harness.DOWN);
                assertEquals("down scrolls", 2, page.topIndex);
                Harness.press(Harness.UP);
                assertEquals("up scrolls back", 1, page.topIndex);
            }
            Harness.press(Harness.SOFT_RIGHT);
            Harness.waitMenu(MenuLoop.HELP_MENU);
        }
    }

    @Test
    public void f_pauseMenuResumesSameGameAndEndsIt() {
        GameSettings s = Harness.newGame();
        Harness.calmGhosts(s);
        // SOFT_LEFT during play opens the pause menu. The score is read while paused, so any later
        // change can only come from resumed play.
        Harness.press(Harness.SOFT_LEFT);
        Harness.waitMenu(MenuLoop.PAUSE_MENU);
        int score = s.score;
        // FIRE on the first row, RESUME.
        Harness.press(Harness.FIRE);
        assertSame("RESUME returns to the same game", s, Harness.settings());
        int x = s.player.posX, y = s.player.posY;
        // Any move of the player or any change in the score counts as play going on, waited for up
        // to 3 s.
        Harness.waitFor("play goes on", 3000, () -> s.player.posX != x || s.player.posY != y || s.score != score);
        assertEquals(3, s.state);

        // Each time the pause menu reopens, its cursor is back on RESUME: one DOWN reaches
        // OPTIONS, two reach HELP, and UP wraps to the last row, which opens END_GAME_PROMPT.
        Harness.press(Harness.SOFT_LEFT);
        Harness.waitMenu(MenuLoop.PAUSE_MENU);
        Harness.press(Harness.DOWN, Harness.FIRE);
        Harness.waitMenu(MenuLoop.OPTIONS_MENU);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitMenu(MenuLoop.PAUSE_MENU);
        Harness.press(Harness.DOWN, Harness.DOWN, Harness.FIRE);
        Harness.waitMenu(MenuLoop.HELP_MENU);
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitMenu(MenuLoop.PAUSE_MENU);
        Harness.press(Harness.UP, Harness.FIRE);
        Harness.waitMenu(MenuLoop.END_GAME_PROMPT);
        // SOFT_RIGHT declines the prompt and returns to the pause menu with the game kept; at the
        // second prompt SOFT_LEFT accepts and leaves for the title.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitMenu(MenuLoop.PAUSE_MENU);
        Harness.press(Harness.UP, Harness.FIRE);
        Harness.waitMenu(MenuLoop.END_GAME_PROMPT);
        Harness.press(Harness.SOFT_LEFT);
        Harness.loopAs(TitleScreenLoop.class, 3000);
    }

    /** Loses the last life of the running game. */
    private static void gameOver(GameSettings s) {
        // With only one life left, the meeting that Harness.meet stages with index 0 costs the
        // last life.
        s.lives = 1;
        Harness.meet(s, 0);
    }

    @Test
    public void g_continuePromptRestartsSameLevelWithFreshLives() {
        // Difficulty 1 is NORMAL, whose game starts with 3 lives, as asserted after continuing.
        SystemData.difficulty = 1;
        GameSettings s = Harness.newGame(1);
        gameOver(s);
        Harness.waitMenu(MenuLoop.CONTINUE_PROMPT);
        // The prompt is a text box whose second line counts the continues left; none have been
        // used yet, so it shows 3.
        TextBoxScreen box = (TextBoxScreen) Harness.menu().getCurrent();
        assertEquals("Left: 3", ((String[]) Harness.get(box, "lines"))[1]);
        // SOFT_LEFT accepts: a new GameSettings replaces the lost one, on the same level, with
        // full lives and the score reset to 0.
        Harness.press(Harness.SOFT_LEFT);
        GameSettings again = Harness.settings();
        assertNotSame(s, again);
        assertEquals(1, again.level);
        assertEquals(3, again.lives);
        assertEquals(0, again.score);
    }

    @Test
    public void h_continuesCountToThreeThenGameEnds() {
        GameSettings s = Harness.newGame();
        // With two continues used, one is left: the count shown is 3 minus continuesUsed.
        SystemData.continuesUsed = 2;
        gameOver(s);
        Harness.waitMenu(MenuLoop.CONTINUE_PROMPT);
        assertEquals("Left: 1", ((String[]) Harness.get(Harness.menu().getCurrent(), "lines"))[1]);
        // SOFT_RIGHT declines, which ends the game at the title.
        Harness.press(Harness.SOFT_RIGHT);
        Harness.loopAs(TitleScreenLoop.class, 3000);

        s = Harness.newGame();
        // With all three continues used, the game must end with no prompt at all. The wait fails
        // if a MenuLoop shows at any poll before the title, and afterwards the counter must be
        // back at 0 for the next game.
        SystemData.continuesUsed = 3;
        gameOver(s);
        Harness.waitFor("the title, no prompt", 10000, () -> {
            assertFalse(Harness.loop() instanceof MenuLoop);
            return Harness.loop() instanceof TitleScreenLoop;
        });
        assertEquals(0, SystemData.continuesUsed);
    }

    @Test
    public void i_victoryBoxShowsItsLinesOverTheTitlePicture() {
        mainMenu();
        // The request reaches the canvas while the main menu is up; the test then expects the
        // title loop, with the victory text box open over it.
        SystemData.mainCanvas.requestScreen(2, new Integer(1), -1);
        TitleScreenLoop title = Harness.loopAs(TitleScreenLoop.class, 3000);
        Harness.waitFor("victory box", 2000, () -> (Boolean) Harness.get(title, "menuOpen"));
        TextBoxScreen box = (TextBoxScreen) Harness.get(title, "screen");
        assertEquals("*Congratulations*", ((String[]) Harness.get(box, "lines"))[0]);
        assertEquals("Victory", Harness.get(SystemData.mainCanvas, "leftSoftText"));
        // Three frames let the box be drawn before pixels are read at x 88, the middle of the
        // 176-pixel width. Just inside the box's top edge is its red frame, and at y 33 the title
        // image's colour shows around the box.
        Harness.frames(3);
        assertEquals("the frame", 0xFF0000, Harness.pixel(88, box.innerY + 1));
        assertEquals("the title picture around it", Harness.colour(TitleScreenLoop.titleImage), Harness.pixel(88, 33));
    }

    /** From now on the host answers platformRequest with `answer`, or throws it when it is an exception. */
    private static void hostAnswers(MicroEmulator host, List<Object> asked, Object answer) {
        // The proxy passes every call except platformRequest on to the real host. For
        // platformRequest it records the URL in `asked`, then either throws the given exception or
        // returns the given value, which MIDP defines as whether the MIDlet must exit before the
        // request can be served. Callers must put the real host back, as the z_ test does in its
        // finally block.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MenuTest.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("platformRequest")) {
                        return method.invoke(host, args);
                    }
                    asked.add(args[0]);
                    if (answer instanceof Exception) {
                        throw (Exception) answer;
                    }
                    return answer;
                }));
    }

    @Test
    public void j_hiddenRowsCountNeitherForTheCursorNorForARowsEntry() {
        // The screen is built by hand outside any menu loop, and only after the booted MIDlet has
        // set mainCanvas and textWriter.
        Harness.boot();
        Harness.waitFor("the canvas", 10000, () -> SystemData.mainCanvas != null && SystemData.textWriter != null);
        // The first row's item has 1 as its last argument, which makes it the hidden row; row 1
        // has one entry and row 2 has three.
        MenuScreen m = new MenuScreen(null, new MenuItem[][] {
            {new MenuItem("HIDDEN", 0, 0, 0, 0, 1)},
            {new MenuItem("A", 0, 0, 0, 0, 0)},
            {new MenuItem("B", 0, 0, 0, 0, 0), new MenuItem("C", 0, 0, 0, 0, 0), new MenuItem("D", 0, 0, 0, 0, 0)}}, 0, 0);
        // Cursor 0 and topIndex 0 both refer to the first shown row, A, so the hidden row takes no
        // index.
        assertEquals("the cursor starts on the first row shown", 0, m.cursor);
        assertEquals(0, m.topIndex);
        assertEquals("A", m.getCurrentItem().getText());
        // Traced from the asserts: message 2 moves down to the B row, each 8 steps one entry right
        // (B to C, then C to D), and 4 steps back left to C. The right steps start from that row's
        // own first entry.
        m.messageForState(2);
        m.messageForState(8);
        m.messageForState(8);
        assertEquals("right steps from this row's own entry", "D", m.getCurrentItem().getText());
        m.messageForState(4);
        assertEquals("C", m.getCurrentItem().getText());
    }

    @Test
    public void z_moreGamesAsksTheHostAndClosesOnlyWhenItMustExitFirst() {
        // The real emulator is kept so that the finally block can restore it even when an
        // assertion fails.
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        List<Object> asked = new ArrayList<Object>();
        try {
            // The ConnectionNotFoundException makes platformRequest fail. Selecting row 4 keeps
            // the main menu open, so open waits for MAIN_MENU again.
            hostAnswers(host, asked, new javax.microedition.io.ConnectionNotFoundException("refused"));
            open(4, MenuLoop.MAIN_MENU);
            assertEquals(1, asked.size());
            assertTrue(String.valueOf(asked.get(0)).startsWith("http://"));
            Harness.frames(3);
            assertTrue("a refusal keeps the menu", Harness.loop() instanceof MenuLoop);
            assertFalse((Boolean) Harness.get(SystemData.midlet, "destroyed"));

            // With the real host, FIRE on the same row 4 is answered false and the MIDlet carries
            // on. DOWN to 5 and UP back to 4 show that the menu still takes keys, and they leave
            // the cursor on row 4 for the next request.
            MIDletBridge.setMicroEmulator(host);
            Harness.press(Harness.FIRE);
            Harness.frames(3);
            assertFalse("MicroEmulator serves it (false) and the menu goes on", (Boolean) Harness.get(SystemData.midlet, "destroyed"));
            Harness.press(Harness.DOWN);
            assertEquals("and answers keys", 5, Harness.menuScreen().cursor);
            Harness.press(Harness.UP);

            // True tells the game it must exit first, so it destroys the MIDlet. The keys go
            // straight to the canvas here, and the test polls until the MIDlet is destroyed.
            hostAnswers(host, asked, Boolean.TRUE);
            SystemData.mainCanvas.keyPressed(Harness.FIRE);
            SystemData.mainCanvas.keyReleased(Harness.FIRE);
            Harness.waitFor("the MIDlet closes", 3000, () -> (Boolean) Harness.get(SystemData.midlet, "destroyed"));
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
        // Two requests went through the proxy; the one served by the real host in between was not
        // recorded.
        assertEquals(2, asked.size());
        assertTrue(SystemData.mainCanvas.exitRequested);
    }
}
