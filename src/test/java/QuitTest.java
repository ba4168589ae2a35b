/*
 * Checks the main menu's QUIT prompt. The first test answers no, returns to the main menu, and
 * reopens the prompt, leaving it up for the second test. The second test answers yes and waits
 * until the MIDlet is destroyed. JUnit runs the tests in name order, and the second test reopens
 * the prompt itself when no menu is showing.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The QUIT prompt, then the exit that ends this JVM's MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitTest {

    private static void openQuitPrompt() {
        Harness.waitMenu(MenuLoop.MAIN_MENU);
        // Five DOWN presses from row 0 reach QUIT, the sixth and last row.
        Harness.press(Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.DOWN);
        assertEquals("QUIT", Harness.menuScreen().getCurrentItem().getText());
        Harness.press(Harness.FIRE);
        Harness.waitMenu(MenuLoop.QUIT_GAME_PROMPT);
    }

    @Test
    public void a_quitPromptNoReturnsToMainMenu() {
        Harness.toTitle();
        Harness.press(Harness.FIRE);
        openQuitPrompt();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.waitMenu(MenuLoop.MAIN_MENU);
        assertFalse(SystemData.mainCanvas.exitRequested);
        openQuitPrompt();
    }

    @Test
    public void b_quitYesEndsTheMidletThroughTheGraphExit() {
        if (!(Harness.loop() instanceof MenuLoop)) {
            Harness.toTitle();
            Harness.press(Harness.FIRE);
            openQuitPrompt();
        }
        // The key goes straight to the canvas, because the MIDlet ends while it is handled.
        SystemData.mainCanvas.keyPressed(Harness.SOFT_LEFT);
        SystemData.mainCanvas.keyReleased(Harness.SOFT_LEFT);
        Harness.waitFor("the MIDlet ends", 3000, () -> (Boolean) Harness.get(SystemData.midlet, "destroyed"));
        assertEquals(255, Harness.get(SystemData.mainCanvas, "screenId"));
        assertNull(Harness.loop());
    }
}
