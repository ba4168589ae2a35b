/**
 * Supplies the fixed content of every menu screen: getMenuItems returns the rows for a layout
 * number, where each inner array is one row whose items are cycled in place, and createScreen
 * pairs those rows or fixed text with a MenuScreen, ScrollableTextScreen or TextBoxScreen for a
 * MenuLoop screen id. Layout numbers are not screen ids: NEW_GAME_MENU is 6 but uses layout 1,
 * while layout 6 is the high-score list. Item messages are ids answered by MenuLoop.onMessage,
 * such as 6 to resume and 2 to open the download page, or 0xfffd, whose data is a MenuLoop screen
 * id. Unknown numbers make both methods return null.
 */
public class MenuData
{

    /**
     * Bodies of the yes/no TextBoxScreen prompts that createScreen builds for quitting and ending
     * a game.
     */
    private static final String quitGamePrompts[] = { "QUIT GAME", "ARE YOU SURE?" };
    private static final String endGamePrompts[] = { "END CURRENT GAME", "ARE YOU SURE?" };
    private static final String unsubscribePrompts[] = { "UNSUBSCRIBE", "ARE YOU SURE?" };

    private static final String downloadPromptLines[] = { "Press the OK", "button to go to", "the download page", "and get the full", "version of", "Ms. PAC-MAN" };
    
    private static final String postingScoreLines[] = { "Posting Score", "Please wait", ". . ."};
    private static final String postFailedLines[] = { "Could not post", "score. Press", "retry to try", "again or cancel", "to skip posting." };
    private static final String retrievingLines[] = { "Retrieving", "leaderboard.", "Please wait", ". . ." };
    private static final String retrieveFailedLines[] = { "Could not retrieve", "leaderboard. Press", "retry to try", "again or cancel", "to skip posting." };
    /**
     * Body of the victory box, whose only button sends 8, the same return-to-title id as the main
     * menu's back message.
     */
    private static final String victoryLines[] = {"*Congratulations*", "You are a dot-","chomping champ. Play", "some more for a"," higher score." };

    /**
     * Builds new arrays on every call, so the setText calls and added sections that MenuLoop
     * applies to one screen never carry over to the next screen built from the same layout. The
     * last constructor argument is the flag byte, where 2 makes a row unselectable.
     */
    public MenuItem[][] getMenuItems(int screenId)
    {
        switch (screenId)
        {
            case 3:
            {
                // RESUME sends 6, which onMessage answers by marking the game loaded and reopening
                // it with the stored settings.
                return new MenuItem[][]
                {
                    { new MenuItem("RESUME", 0x6, 0, 0, 0, 0) },
                    { new MenuItem("OPTIONS", 0xfffd, MenuLoop.OPTIONS_MENU, 0, 0, 0) },
                    { new MenuItem("HELP", 0xfffd, MenuLoop.HELP_MENU, 0, 0, 0) },
                    { new MenuItem("END GAME", 0xfffd, MenuLoop.END_GAME_PROMPT, 0, 0, 0) }
                };
            }
            case 4:
            {
                return new MenuItem[][]
                {
                    { new MenuItem("INTRO", 0xfffd, MenuLoop.HELP_1, 0, 0, 0) },
                    { new MenuItem("GOAL", 0xfffd, MenuLoop.HELP_2, 0, 0, 0) },
                    { new MenuItem("RULES", 0xfffd, MenuLoop.HELP_3, 0, 0, 0) },
                    { new MenuItem("CONTROLS", 0xfffd, MenuLoop.HELP_4, 0, 0, 0) },
                    { new MenuItem("HINTS AND TIPS", 0xfffd, MenuLoop.HELP_5, 0, 0, 0) },
                    { new MenuItem("ABOUT", 0xfffd, MenuLoop.HELP_6, 0, 0, 0) }
                };
            }
            case 0:
            {
                return new MenuItem[][]
                {
                    { new MenuItem("NEW GAME", 0xfffd, MenuLoop.NEW_GAME_MENU, 0, 0, 0) },
                    { new MenuItem("OPTIONS", 0xfffd, MenuLoop.OPTIONS_MENU, 0, 0, 0) },
                    { new MenuItem("HIGH SCORE", 0xfffd, MenuLoop.HIGH_SCORE_MENU, 0, 0, 0) },
                    { new MenuItem("HELP", 0xfffd, MenuLoop.HELP_MENU, 0, 0, 0) },
                    { new MenuItem("MORE ACME GAMES", 0x2, 0, 0, 0, 0) },
                    { new MenuItem("QUIT", 0xfffd, MenuLoop.QUIT_GAME_PROMPT, 0, 0, 0) }
                };
            }
            case 1:
            {
                // Row order is relied on by onMessage: row 1 is read as the mode and row 2, which
                // UPDATE_STARTING_LEVEL appends, as the starting level. Mode index 0, 1 or 2
                // becomes difficulty 2, 1 or 0.
                return new MenuItem[][]
                {
                    { new MenuItem("PLAY", 0x1, 0, 0, 0, 0) },
                    { new MenuItem("MODE      <EASY>", 0, 0, 0, 0, 0),
                      new MenuItem("MODE    <NORMAL>", 0, 0, 0, 0, 0),
                      new MenuItem("MODE  <ORIGINAL>", 0, 0, 0, 0, 0) }
                };
            }
            case 2:
            {
                // ON sits at index 0 and OFF at index 1 in each row, the order UPDATE_OPTIONS_MENU
                // uses. Sound activates 0xfffc and vibration 0xfffb, which the short cast in
                // MenuItem turns into -4 and -5, with data 1 for on and 0 for off.
                return new MenuItem[][]
                {
                    { new MenuItem("SOUND  [*]   <ON>", 0, 0, 0xfffc, 1, 0),
                      new MenuItem("SOUND  [*]  <OFF>", 0, 0, 0xfffc, 0, 0) },
                    { new MenuItem("VIBRATION [+]  <ON>", 0, 0, 0xfffb, 1, 0),
                      new MenuItem("VIBRATION [+] <OFF>", 0, 0, 0xfffb, 0, 0) }
                };
            }
            case 6:
            {
                // Flag 2 leaves no selectable row, so layout sets the cursor to -1; the padded
                // labels are replaced with scores by UPDATE_MENU_HIGH_SCORES.
                return new MenuItem[][]
                {
                    { new MenuItem("EASY:            ", 0, 0, 0, 0, 2) },
                    { new MenuItem("NORMAL:          ", 0, 0, 0, 0, 2) },
                    { new MenuItem("ORIGINAL:        ", 0, 0, 0, 0, 2) }
                };
            }
        }
        return null;
    }

    public Screenable createScreen(int screenId)
    {
        switch (screenId)
        {
            case MenuLoop.MAIN_MENU:
            {
                // Back sends 8, which onMessage answers by requesting screen 2.
                return new MenuScreen("MAIN MENU", getMenuItems(0), 0x8, 0).setMessages(18, 0, 0);
            }
            case MenuLoop.NEW_GAME_MENU:
            {
                // The first setMessages argument here, and on the options and high-score screens,
                // is the UPDATE_ id that onMessage answers by filling in that screen's rows.
                return new MenuScreen("NEW GAME", getMenuItems(1), 0, 0).setMessages(MenuLoop.UPDATE_STARTING_LEVEL, 0, 0);
            }
            case MenuLoop.PAUSE_MENU:
            {
                // Back sends 6, the same resume message as the RESUME row.
                return new MenuScreen("PAUSE", getMenuItems(3), 0x6, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.OPTIONS_MENU:
            {
                return new MenuScreen("OPTIONS", getMenuItems(2), 0, 0).setMessages(MenuLoop.UPDATE_OPTIONS_MENU, 0, 0);
            }
            case MenuLoop.HELP_MENU:
            {
                return new MenuScreen("HELP", getMenuItems(4), 0, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.HELP_1:
            case MenuLoop.HELP_2:
            case MenuLoop.HELP_3:
            case MenuLoop.HELP_4:
            case MenuLoop.HELP_5:
            case MenuLoop.HELP_6:
            {
                // HELP_1 to HELP_6 are the consecutive values 7 to 12, so subtracting HELP_1 gives
                // indexes 0 to 5 into helpText.
                return new ScrollableTextScreen(SystemData.helpText[screenId - MenuLoop.HELP_1], 0, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.QUIT_GAME_PROMPT:
            {
                return new TextBoxScreen(quitGamePrompts, "Yes", -6, 0, "No", 0, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.END_GAME_PROMPT:
            {
                // Yes sends 10, which onMessage answers by requesting screen 2; No sends 0, the
                // empty message.
                return new TextBoxScreen(endGamePrompts, "Yes", 10, 0, "No", 0, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.HIGH_SCORE_MENU:
            {
                return new MenuScreen("HIGH SCORE", getMenuItems(6), 0, 0).setMessages(MenuLoop.UPDATE_MENU_HIGH_SCORES, 0, 0);
            }
            case MenuLoop.VICTORY_PROMPT:
            {
                return new TextBoxScreen(victoryLines, "Victory", 8, 0, null, 0, 0).setMessages(0, 0, 0);
            }
            case MenuLoop.CONTINUE_PROMPT:
            {
                // The count shown is 4 minus the continues already used, so with continuesUsed at
                // 1 the line reads "Left: 3".
                String lines[] = { "Continue?", new StringBuffer().append("Left: ").append(4-SystemData.continuesUsed).toString() };
                // Yes sends 1, which restarts with the stored level because the current screen is
                // not NEW_GAME_MENU. No sends 8, which returns to the title.
                return new TextBoxScreen(lines, "Yes", 1, 0, "No", 8, 0).setMessages(0, 0, 0);
            }
        }
        return null;
    }
}
