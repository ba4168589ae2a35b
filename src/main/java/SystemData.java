import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An object of this class represents a placeholder for SystemData data.
 *The attributes represent runtime data which is accessible by any screen/loop/system component.
 *The methods provide functionalities of creating required SystemData components.
 */
public class SystemData {

    public static String helpText[][]={
    		{          "Intro", "",
                "Chomp on PAC-dots and avoid the pesky ghosts with the retro queen of the arcades in the mobile version of the classic arcade game, Ms. PAC-MAN!"
                      ,"",
                    },
    	  	{
    			  "Goal", "", "Munch all the PAC-Dots and Power Pellets to clear the stage while avoiding the roaming ghosts.",
                   ""
    	  },
    	  	{
    	  			"Rules", "",
    	  			"Munch a Big Power Pellet to momentarily turn the ghosts blue. When they're blue you can eat them for bonus points.",
    	    		"Gobble up the fruit for extra points.",

    	    		"Get an extra life when you reach 10,000 points.", "",
    	    		"GAME MODES:",
    	    		"Original: Like the arcade version.",
    	    		"Normal: Slower than the arcade version.",
    	    		"Easy: Slower than the arcade version, plus 2 extra turns.", "",
    	    		"CONTINUES:",
    	    		"You can continue a current game 3 times.", ""
    	    		},
    	    		{
    	    			"Controls", "",
    	    			 "MOVEMENT:",
                          "Navigation Keys",
                          "- up / [2]",
                          "- down / [8]",
                          "- left / [4]",
                          "- right / [6]", "",
    	    			"SOUND ON/OFF:",
    	    			 "Press the [*] key to toggle game sounds ON/OFF. A little music note icon appears when sound is ON.",
                          "If the sound ON icon appears but you cannot hear sounds, check your phone's sound settings.", "",
                          "VIBRATION ON/OFF:","Press the [#] key to toggle vibration ON/OFF.",
                          "A small phone icon with \"shake\" lines appears when vibration is ON.",
                          "If the icon appears and you feel no vibration after playing a complete game, check your phone's vibration settings.", "",
    	    	},
    	    	{
    	    		"Hints & Tips", "",
    	    		"Use the tunnels on the left and right side of the maze to shortcut to the other side to elude the ghosts.",
                    "Make fast turns by pressing in the desired direction just before you reach a corner.",
                    "Visit www.arcadehouse.example for more hints and tips." , ""
    	    	},
    	    		{
    	    		"About", "",
    	    		"For more information about this Arcadehouse game, other games, or legal information please visit www.arcadehouse.example.",
                    "Ms. PAC-MAN® ©1980, 1982, 2006 ARCADEHOUSE Ltd., All Rights Reserved.","",
                    "Version 1.0.0", ""
    	    	}
    };

    /**
     * Set before use: createLoop(0xFF) and loadSprites both dereference it.
     */
    public static GameMIDlet midlet             = null;

    public static MainCanvas mainCanvas         = null;

    public static SoundEngine soundEngine       = null;

    public static DataStorage dataStorage       = new DataStorage();

    public static Image bufferImage;

    public static TextWriter textWriter;

    /**
     * Per-frame elapsed time that loops and tasks subtract from their timers.
     */
    public static long frameTime;

    public static int lastKey;

    public static int heldKeys;

    /** Best score of each mode, by difficulty: 0 ORIGINAL, 1 NORMAL, 2 EASY. */
    public static int originalHighScore;

    public static int normalHighScore;

    public static int easyHighScore;

    /** Levels that NEW GAME offers. */
    public static int maxLevelReached;

    /** Continues taken in the current game, at most 3. */
    public static int continuesUsed;

    public static byte lives;

    /** Difficulty: 2 EASY, 1 NORMAL, 0 ORIGINAL. */
    public static byte difficulty;

    public static byte modeByte = 0;

    /**
     * Sound starts off and vibration starts on until stored settings change them.
     */
    public static boolean soundOn = false;

    public static boolean vibrationOn = true;

    public static boolean suspended = false;

    /** A game is loaded and may be resumed. */
    public static boolean gameLoaded = false;

    /** Sprite file name. */
    private static String spriteName = null;

    /** Sprite data length. */
    private static int spriteDataLength = 0;

    /** Sprite count. */
    private static int spriteCount = 0;

    /** Current sprite set. */
    private static int currentSpriteSet = 0;

    /** Sprite data. */
    private static byte[] spriteData;

    /** Sprites loaded. */
    private static boolean spritesLoaded;

    /**
     * graphEdges[loop][edge] is the loop that MainCanvas.requestScreen(edge, ...) leads to from
     * that loop; 255 ends the MIDlet.
     */
    public static final int[][] graphEdges = {
    		{},
    		{0, 4, 5, 2, 4},
    		{0, 1, 4, 255},
    		{0, 4},
    		{0, 2, 6, 5},
    		{0, 1, 4},
    		{0, 1, 2}
    		};

    /** Lists of byte indices. */
    public static final byte[][] indexTable = {
    		{0},
    		{1, 4, 5, 2, 6},
    		{2, 1, 4, 0},
    		{3, 4},
    		{4, 2, 6, 5},
    		{5, 1, 6, 4},
    		{6, 1, 4},
    		{3, 0}
    		};


    /**
     * Create loop.
     * @param id The identifier of the loop to be created.
     * @return A loop object or null.
     */
    public static Loop createLoop(int id) {
    	// Runs on every request, including ids that return null.
    	System.gc();
    	switch (id) {

        	case 1:
        		return new GameLoop();

        	case 2:
        		 return new MenuLoop(0);

             case 3:                         // Startup
                return new StartupLoop();
            case 4:                         // TitleScreen
                 return new TitleScreenLoop();
             case 5:                         // CoffeeBreak
                 return new CoffeebreakLoop();
             case 6:                         // AttractMode
                 return new AttractModeLoop();
             // Ends the MIDlet but still returns a loop instead of null.
             case 0xFF:
                midlet.notifyDestroyed();
                return new CoffeebreakLoop();

             // Unknown ids yield null.
             default:
                return null;
         }
     }

    /**
     * Read signed integer from byte array.
     * @param data Array to be read. The array is interpreted as least significant byte first.
     * @param offset Byte array offset.
     * @return Signed integer value.
     */
    private final static int readInt(byte[] data, int offset) {
        // Little-endian: for bytes 01 00 00 00 the result is 1. Byte 3 supplies the sign.
        return 0
            | (data[offset+3] & 0xFF) << 24
            | (data[offset+2] & 0xFF) << 16
            | (data[offset+1] & 0xFF) << 8
            | (data[offset  ] & 0xFF);
    }

    /**
     * Reset sprites.
     */
    public static void resetSprites() {

        // A set id of -1 makes loadSpriteFrame return null.
        currentSpriteSet = -1;
        spritesLoaded = false;
        spriteDataLength = 0;
        spriteData = null;
    	spriteCount = 0;
    }

    private static final String[] spriteFileNames = {
		"attract",
		"coffeebreak",
		"game",
		"maze"
		};
    private static final int[] spriteDataSizes = {
    		30000
    		,20000
    		,40000
    		,20000
    		}; // bytes


    /**
     * Load sprites.
     * @param setId Identifier of the sprite set to be loaded.
     */
    public static final void loadSprites(int setId) {
    	// Ids at or beyond the table size leave the current set untouched.
    	if(setId >= spriteFileNames.length){
    		return;
    	}

    	// The old buffer is released before the next one is allocated, so two sets are never held
    	// at once.
    	if(spritesLoaded) {
    		resetSprites();
    	}

    	currentSpriteSet = setId;

    	try {
    		spriteDataLength = 0;
    		// Fixed per-set buffer size. Reads go on until the file ends or the buffer is full, and
    		// spriteDataLength records how many bytes they returned.
    		spriteData = new byte[spriteDataSizes[setId]];

            //Read file
    		InputStream is = (midlet.getClass()).getResourceAsStream("/"+spriteFileNames[setId]+"_sprites.dat");

    		int read;
    		while ((read = is.read(spriteData, spriteDataLength, spriteData.length - spriteDataLength)) > 0) {
    			spriteDataLength += read;
    		}
            is.close();

    		// File layout: the int at 0 is the frame count, and the int at (i+1)*4 is where frame
    		// i starts. All ints are little-endian.
    		spriteCount = readInt(spriteData, 0);

    	} catch (Exception e) {
    	} catch(Error err) {
    	}

    	// Set even when loading threw. spriteCount then stays 0, which makes loadSpriteFrames
    	// return null.
    	spritesLoaded = true;

	}

    /**
     * Load sprite frames.
     * @param loadOffset Offset to be added to loading bar progress.
     * @return Array of sprite frames.
     */
    public static final Image[] loadSpriteFrames(int loadOffset) {
        Image[] images = null;
        // get first index of loading offset for additive loading bar
        final int oIndex = MainCanvas.loadProgress;

        try {

        	if(!spritesLoaded) {
        		return null;
        	}

        	if(spriteCount == 0) {
        		return null;
        	}

            images = new Image[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                images[i] = loadSpriteFrame(i);
                // Multiplying before dividing keeps precision. For loadOffset 30 and 10 frames,
                // progress goes oIndex+3, +6, ... up to +30.
                mainCanvas.setLoadProgress(oIndex + (1 + i) * loadOffset / spriteCount);
            }

            // set load progress
            mainCanvas.setLoadProgress(oIndex + loadOffset);
            } catch (Exception e) {

        	} catch(Error err) {
            }

            // After an exception the array may be partly filled with null entries, or it may
            // itself be null.
            return images;
        }


    /**
     * Load sprite frame.
     * @param id Identifier of the sprite frame to be loaded.
     * @return Image of the loaded sprite frame.
     */
    public static final Image loadSpriteFrame(int id) {

    	if(!spritesLoaded) return null;

    	if(id >= spriteCount) return null;

    	if(currentSpriteSet == -1) {
    		return null;
    	}

    	int offset;
    	int length;
        Image image = null;

         try {
             // frame offsets follow the sprite count stored at index 0
             offset = (id+1) * 4;
             offset = readInt(spriteData, offset);
             // The last frame runs to the end of the bytes read, and every other frame ends where
             // the next begins. For example, with 3 frames, frame 1 starts at the int in bytes
             // 8..11 and ends at the int in bytes 12..15.
             if (id+1 == spriteCount) {
                 length = spriteDataLength - offset;
             } else {
                 length = readInt(spriteData, (id+2) * 4)
                        - offset;
             }
             // Returns null if decoding fails.
             image = Image.createImage(spriteData, offset, length);

         } catch (Exception e) {
         } catch(Error err) {
         }

         return image;
     }



}
