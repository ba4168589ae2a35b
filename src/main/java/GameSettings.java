/*
 * Holds the state of one game session as public fields that other objects, such as the fruit logic
 * through maze.game.settings, read and write directly. Each constructor first runs the no-arg one,
 * which creates the empty items and queue vectors and sets state to 1; the level and demo variants
 * then adjust level, newGame, demo and lives. Field initializers run on every construction, so
 * each instance builds its own two 140 by 155 images and its own copies of spawnTable and
 * mazeLayouts, and changes to those tables do not carry over to a new session.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameSettings
{
     public int score = 0;
     /**
      * Stored by setLevel. FruitAI uses levels 0 through 6 to pick its fruit table row directly,
      * and any level of 7 or more picks a random row instead, so no level overflows that table.
      */
     public short level = 0;
     public byte speed = 75;
     /**
      * Starts at 3 for normal sessions; the boolean constructor lowers it to 1.
      */
     public byte lives = 3;
     public byte difficulty = 1;
     public byte phase = 0;
     public boolean demo = false;
     /**
      * True by default, so the no-arg and boolean constructors leave it set; only the short
      * constructor can clear it, when given a nonzero level.
      */
     public boolean newGame = true;
     public Vector queue;
     public Vector items;
     /**
      * Indexed by fruitImage and fruitScoreImage; FruitAI calls getHeight and getWidth on those
      * entries, so they must be loaded before the fruit is painted or its score erased.
      */
     public Image[] spriteImages;
     public byte state;
     public boolean paused;
     /**
      * FruitAI.checkSpawn only considers spawning while this player's mode is 0, so it must be set
      * before that check runs.
      */
     public PuckmanAI player;
     public GhostAI[] ghosts;
     public FruitAI fruit;

     public Image[] frameImages;
     /**
      * Created as mutable images by Image.createImage on every construction, before any
      * constructor body runs, so each session gets two fresh buffers.
      */
     public Image backBuffer = Image.createImage(140, 155);
     public Image frontBuffer = Image.createImage(140, 155);
     public Image screenImage;
	 public int[] powerPellets;
	 public int[] modeTimes;
	 public int[] tileFlags;
     public boolean[] visited;

     public long startTime;
     public int modeStep;
     public int modeTime;
     public int counter;
     public int mouthTimer;
     public int mouthFrame;
     public int flashTimer;
     public int pillTimer;
     /**
      * FruitAI moves only on ticks where this value shares a bit with 0x22222222; when none of
      * those bits are set the fruit skips advance but still checks whether it reached its
      * waypoint.
      */
     public int tickBit;
     public int stepTime;
     public int boost1Dots;
     public int boost2Dots;
     public int ghost2DotLimit;
	 
	 public int ghost1DotLimit;
	 public int ghost3DotLimit;
	 public int idleLimit;
	 public int idleTime;
	 public int sharedDots;
	 public int frightTime;
	 public int frightTimer;
	 public int tunnelRow;
	 public int cornerCount;
     /**
      * Nonzero while a fruit is on the board: checkSpawn refuses to spawn another until
      * FruitAI.update sets it back to 0 on passing its last waypoint. checkSpawn fills it from the
      * fruit table, whose values are all nonzero.
      */
     public int fruitValue;
	 /**
	  * Index into spriteImages for the fruit sprite; FruitAI.paint uses its height to offset the
	  * sprite in a 9-pixel-high cell, so a 5-pixel-high image gives offset 4, lifting it 2 pixels
	  * and lowering it 4 on alternate animation frames.
	  */
	 public int fruitImage;
	 /**
	  * Also an index into spriteImages; eraseScore blacks out an area of that image's width and
	  * height at the fruit position.
	  */
	 public int fruitScoreImage;

     public int caughtGhost;
     public int ghostChain;
     public int eatenGhost;
	 public int eatPause;
     public int levelRow;
     /**
      * checkSpawn compares this for exact equality with 70 and 170, so a fruit appears only if the
      * check runs while the count equals one of those values.
      */
     public int dotsEaten;
     public int ghost1Dots;

	 public int ghost2Dots;
	 public int ghost3Dots;
     public int dotTotal;
	 /**
	  * Stays -1 until a maze is chosen; FruitAI.checkSpawn indexes spawnTable with it, so it must
	  * be 0 to 3 by then or the lookup throws ArrayIndexOutOfBoundsException.
	  */
	 public int mazeIndex = -1;
     public int pathOffset = -1;

     public boolean mapDecoded = false;
     public boolean extraLifeGiven;
     public boolean speedBoost1;
     public boolean speedBoost2;
     /**
      * Set by FruitAI.checkSpawn so each of the dot counts 70 and 170 spawns one fruit while set.
      */
     public boolean fruitSpawnedA;
     /**
      * Counterpart of fruitSpawnedA for the 170-dot fruit.
      */
     public boolean fruitSpawnedB;
     public boolean ghostReleased;
     public boolean invincible = false;
     public boolean lifeLost;

	/**
	 * Indexed as [mazeIndex][side][field]. checkSpawn takes field 2 of a random side as the
	 * fruit's start tileY and field 2 of another random side as its exit waypoint row, while reset
	 * reads fields 0 and 2 of the first entry as xPos and yPos. For maze 2 both sides hold the
	 * same values, so the random side makes no difference there.
	 */
	public byte[][][] spawnTable =
	{
	    {
		   {  4, 27,  9 },
		   {  4, 27, 18 }
	    },
	    {
		   {  7, 24,  2 },
		   {  4, 27, 24 }
	    },
	    {
	       {  2, 29,  10 },
		   {  2, 29,  10 },
	    },
	    {
	       {  5, 26, 14 },
		   {  5, 26, 17 }
	    }
    };
	
	/**
	 * Built from an array initializer in an instance field, so each GameSettings gets its own four
	 * arrays that can be changed without touching another session's.
	 */
	public byte[][] mazeLayouts =
	{
	     {
	         64, -2, -48, -46, -46, -46, -46, -44, -2, -38, 2, -36, -2, -2,
	         -2, -2, -2, -2, -38, 2, -36, -2, -2, -2, -48,
	         -46, -46, -46, -46, -46, -46, -46, -44, -2, -38,
	         5, -36, -2, -38, 2, -36, -2, -2, -2, -2,
	         -2, -2, -38, 2, -36, -2, -2, -2, -38, 8,
	         -36, -2, -38, 2, -30, -26, 2, -29, -46, -25,
	         2, -29, -46, -46, -46, -46, -46, -46, -25,
	         2, -29, -46, -46, -46, -25, 2, -30, -28, -28,
	         -28, -26, 2, -36, -2, -38, 2, -34, -32, 21,
	         -34, -6, -6, -6, -32, 2, -36, -2, -38, 2,
	         -34, -32, 2, -14, -28, -28, -28, -28, -12, 2,
	         -14, -28, -28, -28, -12, 2, -14, -12, 2, -14,
	         -12, 2, -34, -6, -6, -6, -32, 2, -36, -2,
	         -38, 2, -29, -25, 2, -13, -27, -27, -27, -15,
	         -32, 2, -34, -17, -27, -27, -11, 2, -34, -32,
	         2, -34, -32, 2, -29, -27, -27, -27, -25, 2,
	         -36, -2, -38, 9, -34, -32, 2, -34, -32, 5,
	         -34, -32, 2, -34, -32, 8, -36, -2, -10, -28,
	         -28, -26, 2, -30, -28, -26, 2, -34, -32, 2,
	         -34, -32, 2, -14, -28, -28, -16, -32, 2, -34,
	         -32, 2, -14, -28, -28, -28, -12, 2, -36, -2,
	         -9, -27, -27, -25, 2, -34, -6, -32, 2, -29,
	         -25, 2, -29, -25, 2, -13, -27, -27, -15, -32,
	         2, -29, -25, 2, -34, -17, -27, -27, -11, 2,
	         -36, -2, -38, 5, -34, -6, -32, 11, -34, -32,
	         5, -34, -32, 5, -36, -2, -38, 2, -14, -12,
	         2, -34, -6, -32, 2, -14, -12, 2, -24, -45,
	         -45, -45, -22, 2, -34, -32, 2, -14, -12, 2,
	         -34, -32, 2, -14, -12, 2, -36, -2, -38, 2,
	         -34, -32, 2, -29, -27, -25, 2, -34, -32, 2,
	         -36, -2, -2, -2, -38, 2, -13, -11, 2, -34,
	         -32, 2, -13, -11, 2, -34, -32, 2, -36, -2,
	         -38, 2, -34, -32, 6, -34, -32, 2, -20, -2,
	         -2, -2, -38, 5, -34, -32, 5, -34, -32, 2,
	         -36, -2, -38, 2, -34, -32, 2, -14, -28, -28,
	         -28, -16, -32, 2, -4, -2, -2, -2, -38, 2,
	         -14, -28, -28, -16, -32, 2, -14, -28, -28, -16,
	         -32, 2, -36, 0,
		 },
		 {
	         64, -2, -38, 2, -34, -40, -46, -46, -46, -46,
	         -46, -46, -46, -42, -40, -46, -46, -46, -46, -44,
	         -2, -2, -2, -2, -38, 2, -34, -40, -46, -46,
	         -46, -46, -44, -2, -38, 2, -34, -32, 8, -34,
	         -32, 5, -36, -2, -2, -2, -2, -38, 2, -34,
	         -32, 5, -36, -2, -38, 2, -34, -32, 2, -14,
	         -28, -28, -28, -26, 2, -34, -32, 2, -14, -12,
	         2, -29, -46, -46, -46, -46, -25, 2, -13, -11,
	         2, -14, -12, 2, -36, -2, -38, 2, -34, -32,
	         2, -34, -17, -27, -27, -11, 2, -34, -32, 2,
	         -34, -32, 12, -34, -32, 2, -36, -2, -38, 2,
	         -34, -32, 2, -34, -32, 5, -34, -32, 2, -34,
	         -18, -28, -28, -28, -12, 2, -14, -12, 2, -14,
	         -28, -28, -16, -32, 2, -36, -2, -38, 2, -13,
	         -11, 2, -34, -32, 2, -14, -12, 2, -13, -11,
	         2, -13, -27, -27, -27, -27, -11, 2, -34, -32,
	         2, -13, -27, -27, -27, -11, 2, -36, -2, -38,
	         5, -34, -32, 2, -34, -32, 12, -34, -32, 8,
	         -36, -2, -10, -28, -28, -12, 2, -34, -32, 2,
	         -34, -18, -28, -28, -28, -28, -12, 2, -14, -28,
	         -28, -12, 2, -34, -18, -28, -28, -12, 2, -14,
	         -12, 2, -36, -2, -9, -27, -27, -11, 2, -13,
	         -11, 2, -13, -27, -27, -27, -27, -27, -11, 2,
	         -13, -27, -15, -32, 2, -34, -17, -27, -27, -11,
	         2, -34, -32, 2, -36, -2, -38, 18, -34, -32,
	         2, -34, -32, 5, -34, -32, 2, -36, -2, -38,
	         2, -14, -12, 2, -14, -28, -28, -28, -28, -12,
	         2, -24, -45, -45, -45, -22, 2, -13, -11, 2,
	         -13, -11, 2, -14, -12, 2, -34, -32, 2, -36,
	         -2, -38, 2, -34, -32, 2, -13, -27, -27, -27,
	         -15, -32, 2, -36, -2, -2, -2, -38, 8, -34,
	         -32, 2, -13, -11, 2, -36, -2, -38, 2, -34,
	         -32, 6, -34, -32, 2, -20, -2, -2, -2, -38,
	         2, -30, -28, -28, -28, -26, 2, -34, -32, 5,
	         -36, -2, -38, 2, -34, -18, -28, -28, -28, -12,
	         2, -34, -32, 2, -4, -2, -2, -2, -38, 2,
	         -34, -6, -6, -6, -32, 2, -34, -18, -28, -28,
	         -12, 2, -36, 0,
		 },
		 {
	         64, -2, -48, -46, -46, -46, -46, -46, -46, -42,
	         -32, 2, -13, -46, -46, -46, -46, -46, -46, -46,
	         -46, -46, -46, -42, -40, -46, -46, -46, -46, -46,
	         -46, -46, -44, -2, -38, 7, -34, -32, 13, -34,
	         -32, 8, -36, -2, -38, 2, -14, -28, -28, -26,
	         2, -34, -32, 2, -14, -28, -28, -12, 2, -14,
	         -28, -28, -28, -12, 2, -13, -11, 2, -14, -12,
	         2, -14, -12, 2, -36, -2, -38, 2, -34, -17,
	         -27, -11, 2, -13, -11, 2, -13, -27, -15, -32,
	         2, -13, -27, -27, -15, -32, 5, -34, -32, 2,
	         -34, -32, 2, -36, -2, -38, 2, -34, -32, 9,
	         -34, -32, 5, -34, -32, 2, -14, -28, -28, -16,
	         -32, 2, -34, -32, 2, -36, -2, -38, 2, -34,
	         -32, 2, -14, -28, -28, -28, -28, -12, 2, -13,
	         -11, 2, -14, -12, 2, -13, -11, 2, -13, -27,
	         -27, -27, -11, 2, -13, -11, 2, -36, -2, -38,
	         2, -34, -32, 2, -13, -27, -27, -27, -15, -32,
	         5, -34, -32, 14, -36, -2, -38, 2, -34, -32,
	         6, -34, -32, 2, -14, -28, -28, -16, -32, 2,
	         -14, -28, -28, -28, -12, 2, -14, -28, -28, -28,
	         -28, -28, -8, -2, -38, 2, -13, -11, 2, -30,
	         -28, -26, 2, -13, -11, 2, -13, -27, -27, -27,
	         -11, 2, -34, -17, -27, -27, -11, 2, -34, -17,
	         -27, -27, -27, -27, -7, -2, -38, 5, -34, -6,
	         -32, 11, -34, -32, 5, -34, -32, 5, -36, -2,
	         -10, -28, -28, -12, 2, -34, -6, -32, 2, -14,
	         -12, 2, -24, -45, -45, -45, -22, 2, -34, -32,
	         2, -14, -12, 2, -34, -32, 2, -14, -12, 2,
	         -36, -2, -9, -27, -27, -11, 2, -29, -27, -25,
	         2, -34, -32, 2, -36, -2, -2, -2, -38, 2,
	         -13, -11, 2, -34, -32, 2, -13, -11, 2, -34,
	         -32, 2, -36, -2, -38, 9, -34, -32, 2, -20,
	         -2, -2, -2, -38, 5, -34, -32, 5, -34, -32,
	         2, -36, -2, -38, 2, -14, -28, -28, -28, -28,
	         -12, 2, -34, -32, 2, -4, -2, -2, -2, -38,
	         2, -14, -28, -28, -16, -32, 2, -14, -28, -28,
	         -16, -32, 2, -36, 0,
		 },
		 {
	         64, -2, -48, -46, -46, -46, -46, -46, -46, -46,
	         -46, -44, -2, -2, -38, 2, -34, -32, 2, -36,
	         -2, -2, -2, -2, -48, -46, -46, -46, -46, -46,
	         -46, -46, -44, -2, -38, 9, -36, -2, -2, -38,
	         2, -34, -32, 2, -36, -2, -2, -2, -2, -38,
	         8, -36, -2, -38, 2, -14, -28, -28, -28, -28,
	         -26, 2, -29, -46, -46, -25, 2, -34, -32, 2,
	         -29, -46, -46, -46, -46, -25, 2, -30, -28, -28,
	         -28, -12, 2, -36, -2, -38, 2, -13, -27, -27,
	         -27, -15, -32, 7, -34, -32, 9, -34, -17, -27,
	         -27, -25, 2, -36, -2, -38, 6, -34, -32, 2,
	         -14, -12, 2, -14, -28, -16, -18, -28, -12, 2,
	         -14, -28, -28, -12, 2, -34, -32, 5, -36, -2,
	         -38, 2, -30, -28, -26, 2, -13, -11, 2, -34,
	         -32, 2, -13, -27, -27, -27, -27, -11, 2, -13,
	         -27, -15, -32, 2, -13, -11, 2, -14, -12, 2,
	         -36, -2, -38, 2, -34, -6, -32, 5, -34, -32,
	         11, -34, -32, 5, -34, -32, 2, -36, -2, -38,
	         2, -34, -6, -32, 2, -14, -28, -28, -16, -18,
	         -28, -28, -12, 2, -14, -28, -28, -28, -12, 2,
	         -34, -32, 2, -14, -28, -28, -16, -32, 2, -36,
	         -2, -38, 2, -13, -27, -11, 2, -13, -27, -27,
	         -15, -17, -27, -27, -11, 2, -13, -27, -27, -15,
	         -32, 2, -13, -11, 2, -13, -27, -27, -15, -32,
	         2, -36, -2, -38, 9, -34, -32, 8, -34, -32,
	         8, -34, -32, 2, -36, -2, -38, 2, -14, -28,
	         -28, -28, -28, -12, 2, -34, -32, 2, -24, -45,
	         -45, -45, -22, 2, -34, -32, 2, -14, -28, -28,
	         -28, -12, 2, -34, -32, 2, -36, -2, -38, 2,
	         -34, -17, -27, -27, -27, -11, 2, -13, -11, 2,
	         -36, -2, -2, -2, -38, 2, -13, -11, 2, -13,
	         -27, -27, -15, -32, 2, -13, -11, 2, -36, -2,
	         -38, 2, -34, -32, 9, -20, -2, -2, -2, -38,
	         8, -34, -32, 5, -36, -2, -38, 2, -34, -32,
	         2, -14, -28, -28, -28, -28, -12, 2, -4, -2,
	         -2, -2, -38, 2, -14, -28, -28, -28, -12, 2,
	         -34, -32, 2, -14, -28, -28, -8, 0,  
		 }
	};
	
	/**
	 * Only stores the value; newGame is decided afterwards by the short constructor, not here.
	 */
	public void setLevel(short s)
	{
		 this.level = s;
	}

     /**
      * Also the first step of the other constructors through this(), so items, queue and state are
      * set before they apply their changes.
      */
     public GameSettings()
     {
          items = new Vector();
          queue = new Vector();
          state = 1;
     }  

     public GameSettings(short s)
     {
		  this();
		  
          setLevel(s);
          // Level 0 keeps newGame true; any other starting level marks the session as continued,
          // for example GameSettings((short)3) gives level 3 with newGame false.
          if (level == 0) newGame = true;
		  else newGame = false;
     }

     /**
      * Single-life session; the flag tells whether it is the demo game.
      */
     public GameSettings(boolean flag)
     {
		  this();
		  
          demo = flag;
		  
          // Overrides the initializer value of 3; level stays 0 and newGame stays true.
          lives = 1;
     }

     public void clearQueue()
     {
          // Assigns a new Vector rather than emptying the current one, so code still holding the
          // previous queue reference keeps seeing its old entries.
          queue = new Vector();
     }
}
