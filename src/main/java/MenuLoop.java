/*
 * Runs the menu side of the program: screens come from MenuData, and onMessage answers their
 * messages by starting, continuing or resuming a game, returning to screen 2, opening a download
 * page, or filling a screen's rows from SystemData. The ScreenController is made lazily by update
 * or replaced by start when it is handed GameSettings. render paints only once that controller
 * exists. On each update two key codes flip vibration or sound directly; any other key leaves the
 * controller to process its messages. The settings field set by start or by a new game is the one
 * later reused to resume or continue.
 */
import javax.microedition.lcdui.Graphics;

public class MenuLoop implements Loop, ScreenListener
{

    /**
     * Screen ids passed to createScreen; they share one number space with the prompts and help
     * pages below, so each must stay distinct.
     */
    public static final int MAIN_MENU = 0;
    public static final int NEW_GAME_MENU = 6;
    public static final int OPTIONS_MENU = 2;
    public static final int PAUSE_MENU = 1;
    public static final int HELP_MENU = 4;
    
    /**
     * Message ids, sharing the space of the other onMessage cases 1, 2, 6, 8, 10 and 30.
     */
    public static final int UPDATE_MENU_HIGH_SCORES = 15;
    public static final int UPDATE_STARTING_LEVEL = 17;
    public static final int UPDATE_OPTIONS_MENU = 16;

    public static final int HIGH_SCORE_MENU = 5;
    public static final int QUIT_GAME_PROMPT = 13;
    public static final int END_GAME_PROMPT = 14;
    public static final int VICTORY_PROMPT = 24;
    public static final int CONTINUE_PROMPT = 25;
    
    /**
     * HELP_1 to HELP_6 must stay consecutive, because createScreen indexes the help text by
     * subtracting HELP_1.
     */
    public static final int HELP_1 = 7; //intro
    public static final int HELP_2 = 8; //goal
    public static final int HELP_3 = 9; //rules
    public static final int HELP_4 = 10; //controls
    public static final int HELP_5 = 11; //hints and tips
    public static final int HELP_6 = 12; //about
    
    private byte tickCount = 0;
    private boolean paused = false;
    private ScreenController screenController;
    private MenuData menuData = new MenuData();
    private byte startScreenId;
    private GameSettings settings;

    public MenuLoop(int startScreen) {
        // Stored as a byte, so only ids up to 127 survive the cast.
        this.startScreenId = (byte) startScreen;
    }

    public Screenable createScreen(int screenId) {
        return this.menuData.createScreen(screenId);
    }

    /**
     * Always returns 0. The casts to MenuScreen rely on each message coming from a screen built as
     * a MenuScreen by MenuData.
     */
    public int onMessage(Screenable screen, ScreenMessage message) {
        switch (message.id) {
            case 1:
                SystemData.gameLoaded = false;
                short level;
                if (screenController.getCurrentId() == NEW_GAME_MENU) {
                    SystemData.continuesUsed = 0;
                    // Row 1's item index 0, 1 or 2 (EASY, NORMAL, ORIGINAL) gives difficulty 2, 1
                    // or 0, which is why the EASY check below tests for 2.
                    SystemData.difficulty = (byte) (2 - ((MenuScreen) screen).getItemIndexAt(1));
                    // Row 2 is the level section, whose index 0 is "LEVEL <1>", so the level
                    // stored is zero-based.
                    level = ((MenuScreen) screen).getItemIndexAt(2);
                } else {
                    // Reuses the previous level, so settings must already be set by an earlier
                    // PLAY or by start.
                    level = settings.level;
                }
                SystemData.resetSprites();
                // A fresh GameSettings is kept in the field so that a later resume (message 6) or
                // continue reuses it.
                settings = new GameSettings(level);
                settings.invincible = true;

                if (SystemData.difficulty == 2) {
                    settings.lives = 5;
                }
                SystemData.mainCanvas.requestScreen(1, settings, -1);
                break;
            case 8:
                SystemData.mainCanvas.requestScreen(2, null, -1);
                break;
            case 10:
                SystemData.mainCanvas.requestScreen(2, null, -1);
                break;
            case 6:
                // Unlike a new game, which clears gameLoaded, resuming sets it before handing the
                // stored settings back to screen 1.
                SystemData.gameLoaded = true;
                SystemData.mainCanvas.requestScreen(1, settings, -1);
                break;

            case 2:
                openDownloadPage();
                break;

            //update high scores
            case UPDATE_MENU_HIGH_SCORES:
                {
                    MenuScreen menuScreen = (MenuScreen) screen;
                    // Stored scores are multiplied by 10 for display, so a stored 123 shows as
                    // 1230, padded with the label to 18 characters.
                    String easyScore = TextWriter.padRight("EASY:",
                        Integer.toString(10 * SystemData.easyHighScore), 18);
                    String normalScore = TextWriter.padRight("NORMAL:",
                        Integer.toString(10 * SystemData.normalHighScore), 18);
                    String originalScore = TextWriter.padRight("ORIGINAL:",
                        Integer.toString(10 * SystemData.originalHighScore), 18);

                    // getItem takes section indexes; here they equal rows 0 to 2, since every
                    // high-score section has one item.
                    menuScreen.getItem(0, 0).setText(easyScore);
                    menuScreen.getItem(1, 0).setText(normalScore);
                    menuScreen.getItem(2, 0).setText(originalScore);
                    // Called again so widths are measured from the new texts; it also resets the
                    // cursor and top row to 0.
                    menuScreen.layout();
                }
                break;

            //update starting level
            case UPDATE_STARTING_LEVEL:
                {
                    // One item per level reached: with maxLevelReached at 3 the new section holds
                    // LEVEL <1> to LEVEL <3>, each padded to 16 characters, and starts at index 0.
                    MenuItem levelItems[] = new MenuItem[SystemData.maxLevelReached];
                    String itemPrefix = "LEVEL";
                    for (int i = 0; i < SystemData.maxLevelReached; i++) {
                        String numberString = new StringBuffer()
                            .append("<").append(Integer.toString(i + 1)).append(">").toString();
                        levelItems[i] = new MenuItem(
                            TextWriter.padRight(itemPrefix, numberString, 16), 0,
                            0, 0, 0, 0);
                    }
                    ((MenuScreen) screen).addSection(levelItems);
                    ((MenuScreen) screen).setItemIndex(1, 2 - SystemData.difficulty);
                    ((MenuScreen) screen).layout();
                }
                break;

            //update sound and vibration options
            case UPDATE_OPTIONS_MENU:
                ((MenuScreen) screen).setItemIndex(0, SystemData.soundOn ? 0 : 1);
                ((MenuScreen) screen).setItemIndex(1, SystemData.vibrationOn ? 0 : 1);
                break;
                
            // Up to three continues are offered. After that the counter resets and the loop
            // returns to the title.
            case 30:
                if (SystemData.continuesUsed < 3) {
                    screenController.switchTo(CONTINUE_PROMPT);
                    SystemData.continuesUsed++;
                } else {
                    SystemData.continuesUsed = 0;
                    SystemData.mainCanvas.requestScreen(2, null, -1);
                }
                break;
        }
        return 0;
    }

    public void render(Graphics g) {

        if (screenController != null) {
            screenController.paint(g);
        }
    }

    public void update() {

        // Created lazily on the first update, which is why render checks for null.
        if (screenController == null) {
            screenController = new ScreenController(this, startScreenId);
        }

        // On these two key codes the controller processes no message during that update. After
        // each toggle the flag is read again, so the ON/OFF row on an open options screen follows
        // the new state.
        if (SystemData.lastKey == 524288) {
            SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationOn);
            if (screenController.getCurrentId() == OPTIONS_MENU) {
                ((MenuScreen) screenController.getCurrent()).setItemIndex(1, SystemData.vibrationOn ? 0 : 1);
            }
        } else if (SystemData.lastKey == 262144) {
            SystemData.soundEngine.setSoundEnabled(!SystemData.soundOn);
            if (screenController.getCurrentId() == OPTIONS_MENU) {
                ((MenuScreen) screenController.getCurrent()).setItemIndex(0, SystemData.soundOn ? 0 : 1);
            }
        } else {
            screenController.processMessage();
        }
    }

    /**
     * platformRequest returns true when the host can serve the request only once the app has
     * exited, so the app closes then; on false the host serves it while the menu goes on. A
     * refusal throws; the exception is swallowed, which leaves the menu running.
     */
    private final void openDownloadPage() {
        try {
            boolean success = SystemData.midlet.platformRequest(
                "http://wap.carrier.example/fuel/enduser/endUserWMLDir?categoryID=2210");
            if (success) {
                SystemData.mainCanvas.exitRequested = true;
                SystemData.midlet.destroyApp(true);
                SystemData.midlet.notifyDestroyed();
            }
        } catch (Exception e) {
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void start(Object data, int state) {

        // Only GameSettings data replaces the controller, starting it at the state value cast to
        // byte; any other data keeps the current controller, or leaves update to create one at
        // startScreenId.
        if (data instanceof GameSettings) {
            settings = (GameSettings) data;
            screenController = new ScreenController(this, (byte) state);
        }
    }
}
