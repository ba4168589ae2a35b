/*
 * Runs a maze game's frame cycle on a J2ME canvas: update ticks timed tasks and steps a numeric
 * state machine held in settings, render drains a queue of byte draw codes, and handleKeys pauses,
 * opens menus or toggles sound and vibration. start must run first with a GameSettings, since
 * every other method reads settings and maze. Finished Task objects go through dispatchEvent,
 * which either bumps the state or queues more draw codes, so most visible changes reach the screen
 * on a later render. Advancing to a new level runs on a separate thread through run, while the
 * state is parked at 36 and render shows only a black playfield.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoop
implements Loop, Runnable
{
	/**
	 * Created in start; all level loading, drawing and resetting of the board goes through it.
	 */
	private Maze maze;

	/**
	 * Shared game state: the state number, the Task queue, the draw-code list items, score, lives
	 * and level; it is also handed to other screens through requestScreen.
	 */
	public GameSettings settings;

	// Sprite indexes of the pellet and the power pellet, by pathOffset
	public int[] pelletImages		= { 43, 44, 42, 43, 41 };
	public int[] powerPelletImages	= { 51, 52, 50, 51, 49 };

	private int[] colors					= new int[] { 0xFEB897,
														  0x42BDBD,
														  0xE7A542,
														  0x2121C6,
														  0xE7C6C6,
														  0x000000 };

	/**
	 * Keys for the menu or pause are swallowed in state 6 until captureScreen sets this, so the
	 * first such key after the capture is acted on and clears it.
	 */
	private boolean ignoreNextPause	= false;

	// Render codes queued to redraw the whole board
	private final byte events[]
			= { 0, 2, 1, 3, 4, 5, 10, 23, 24 };

	/**
	 * True only inside advanceLevel when loadProgress was negative on entry; it gates the
	 * progress-bar steps from 10 up to 100.
	 */
	public static boolean restarting = false;

	/**
	 * Thread body started from update in state 32, so the level reload happens off the frame
	 * thread while update returns early in state 36.
	 */
	public void run()
	{
		advanceLevel();
	}

	/**
	 * Acts only when data is a GameSettings and ignores anything else. On the first load it starts
	 * a new game and gives startLevel the rest of the progress bar: from progress 0 the budget is
	 * 100, advanced in quarters of 25.
	 */
	public synchronized void start(Object data, int timer)
	{
		if (data instanceof GameSettings)
		{
			SystemData.mainCanvas.setLoadProgress(0);

			settings = (GameSettings) data;

			// Create maze
			this.maze = new Maze(this, 20);

			// Load resources
			if (this.settings.spriteImages == null)
			{
				// Sprites load only while spriteImages is null, so settings that come back from
				// another screen keep their images.
				SystemData.loadSprites(2);
				this.settings.spriteImages = SystemData.loadSpriteFrames(40);
			}

			// gameLoaded is false only before the first completed start, since it is set to true
			// at the end.
			if (!SystemData.gameLoaded) this.maze.startGame(10);

			// Command initial drawing operations
			queueEvent(12,	true,	null);
			queueEvent(1,	false,	null);
			queueEvent(0,	false,	null);
			queueEvent(2,	false,	null);
			queueEvent(1,	false,	null);
			queueEvent(3,	false,	null);
			queueEvent(4,	false,	null);
			queueEvent(5,	false,	null);
			queueEvent(10,	false,	null);
			queueEvent(19,	false,	null);

			// A game that was already loaded resumes straight away, unpaused.
			if (SystemData.gameLoaded)
			{
				settings.paused = false;
				SystemData.mainCanvas.setSoftKeys("Menu", "Pause");
			}
			else
			{
				// States 32 and 36 are the level-transition states, which get blank soft keys.
				startLevel(100 - MainCanvas.loadProgress);

				if (settings.demo)
					SystemData.mainCanvas.setSoftKeys("Back", null);
				else if (settings.state != 32 && settings.state != 36)
					SystemData.mainCanvas.setSoftKeys("Menu", "Pause");
				else
					SystemData.mainCanvas.setSoftKeys(" ", " ");
			}

			SystemData.mainCanvas.setLoadProgress(100);

			SystemData.gameLoaded = true;
		}
	}

	/**
	 * Tasks are appended and ticked in order on every unpaused update.
	 */
	public final void addTask(Task task) { settings.queue.addElement(task); }

	/**
	 * Turns the id of a finished task into its action; ids outside 0 to 10 do nothing. Id 0 is how
	 * a timed wait ends, by moving the state machine one step.
	 */
	private final void dispatchEvent(int method)
	{
		switch (method)
		{
			case 0:	settings.state++;							break; // Next state
			case 1:	settings.fruitValue = 0;
					queueEvent(16, false, null);				break;
			case 2:	queueEvent(17, false, null);				break;
			case 3: queueEvent(8, false, null);					break;
			case 4: queueEvent(14, false, null);				break;
			case 5:	queueEvent(15, false, null);				break;
			// Id 6 is the task endLife adds once the continues are used up.
			case 6: SystemData.mainCanvas.requestScreen(1, null, -1);	break;
			case 7: settings.invincible = false;
					queueEvent(10, false, null);				break; // End invincible mode
			case 8: queueEvent(23, false, null);
					queueEvent(24, false, null);				break;
			case 9: settings.eatPause++;						break; // Next step of the ghost-eating pause
			case 10: queueEvent(7, false, null);				break; // Clear the eaten fruit's value
		}
	}

	/**
	 * Order each frame: suspend check, tasks, state step, then keys. While paused, tasks and
	 * states freeze, but code 18 is queued every frame so the pause box is redrawn, and keys are
	 * still read so the game can be unpaused.
	 */
	public void update()
	{
		// Nothing to do while suspended
		if (SystemData.suspended)
		{
			return;
		}

		if (!this.settings.paused)
		{
			// Process queue
			for (int i = 0; i < this.settings.queue.size(); i++)
			{
				Task task = (Task) this.settings.queue.elementAt(i);

				// The index is stepped back after a removal so the shifted element is not skipped:
				// with tasks [A, B] and A done at 0, i becomes -1, then 0, which is B. The size is
				// re-read each pass, so tasks added by dispatchEvent are ticked in the same frame.
				if (task.tick(SystemData.frameTime))
				{
					dispatchEvent(task.getId());

					this.settings.queue.removeElementAt(i--);
				}
			}

			// States with no case here, such as 5, 10, 13 or 15, wait for a task 0 to bump them.
			// The level-end blink runs 12 to 13, then 14 through 29, with prepareStage and
			// startEndStage taking turns every 200, and reaches 30 for startNextLevel.
			switch (this.settings.state)
			{
				// Normal gameplay
				case 3: this.maze.update();  break;
				case 4: this.endLife();  break;
				// Capture frame
				case 6: this.captureScreen();  break;
				case 9:
				// State 9 follows a lost life or a demo start, and 33 follows advanceLevel; both
				// go through setupLevel.
				case 33: this.setupLevel();  break;
				case 11:
				case 35: this.settings.state = 3;  break;
				case 12: this.waitStep();  break;
				case 14:
				case 18:
				case 22:
				case 26: this.prepareStage();  break;
				case 16:
				case 20:
				case 24:
				case 28: this.startEndStage();  break;
				case 30: this.startNextLevel();  break;
				// The state moves to 36 before the thread starts, so the next update returns early
				// instead of starting a second thread.
				case 32: this.settings.state = 36; (new Thread(this)).start();  break;
				// Returning here skips handleKeys, so keys are ignored while the level advances
				// in the background.
				case 36: return;
			}
		}
		else
			queueEvent(18, false, null);

		this.handleKeys(SystemData.lastKey);
	}

	/**
	 * Sound and vibration stop even when pauseGame's conditions don't allow a pause.
	 */
	public void onPause()
	{
		this.pauseGame();
	}

	/**
	 * The clear is put at the front, then the whole board is queued behind it; code 18 brings the
	 * pause box back if the game is still paused.
	 */
	public void onResume()
	{
		this.queueEvent(12,		true,	null);
		this.queueInitialEvents();
		if (!this.settings.demo)
			this.queueEvent(18,		false,	null);
	}

	private final void pauseGame()
	{
		SystemData.soundEngine.stopSound();
		SystemData.soundEngine.stopVibration();

		// A pause is set only outside demo mode, when no load is showing (loadProgress below zero)
		// and while the state is below 37.
		if (!this.settings.demo
				&& MainCanvas.loadProgress < 0
				&& this.settings.state < 37)
		{
			this.settings.paused = true;

			SystemData.mainCanvas.setSoftKeys("Menu", "Resume");
			queueEvent(18, false, null);
		}
	}

	// Queue the render to happen last by default, allow first to be specified
	public final void queueEvent(int codeToQueue, boolean front, Object[] data)
	{
		// items holds Byte draw codes, each optionally followed right after it by its Object[]
		// payload. With front set, the code goes to index 0 and its payload to 1.
		int i = front ? 0 : this.settings.items.size();

		this.settings.items.insertElementAt(new Byte((byte) codeToQueue), i);

		// Optional object
		if (data != null) this.settings.items.insertElementAt(data, i + 1);
	}

	/**
	 * Drains items fully, so each queued code draws once. In states 32 and 36 it only blacks out
	 * the playfield and leaves the queue for later. If a code throws, drawing stops for this
	 * frame; that code has already been removed, while the rest stay queued.
	 */
	public void render(Graphics g)
	{
		try
		{
			if (this.settings.state == 32
					|| this.settings.state == 36)
			{
				g.setColor(0x000000);
				g.fillRect(18, 17, 140, 155);
				return;
			}

			while (this.settings.items.size() != 0)
			{
				// Set default clip
				g.setClip(0, 0, 176, 189);

				byte nextCode = ((Byte) this.settings.items.firstElement()).byteValue();
				this.settings.items.removeElementAt(0);

				switch (nextCode)
				{
					case 0:		this.maze.drawMap(g); continue;
					// Shows the high score for the current difficulty, or 10000 for any other
					// difficulty value. Because drawNumber adds a trailing zero, 10000 takes 6
					// glyphs from x-25 to x+5, and x is set so the left edge x-25 lands just right
					// of the icon.
					case 1:		{
									int score = 10000;
									switch (SystemData.difficulty)
									{
										case 0:	score = SystemData.originalHighScore; break;
										case 1:	score = SystemData.normalHighScore; break;
										case 2:	score = SystemData.easyHighScore; break;
									}

									// Work out number of digits in score
									int digits = 0, value = score;
									// A score of 0 gives 0 digits, so only drawNumber's single
									// zero is shown, right after the icon.
									while (value != 0) { value /= 10;  digits++; }

									int x = 18;
									// The icon is centred vertically a little higher than the
									// digits, and both sit above the maze top at y 17.
									int y = 17 - (this.settings.spriteImages[57].getHeight() >> 1) - 2;
									// Pellet icon
									g.drawImage(
											this.settings.spriteImages[28],
											x,
											y,
											Graphics.VCENTER | Graphics.LEFT);
									y = 17 - this.settings.spriteImages[57].getHeight() - 1;
									x += this.settings.spriteImages[28].getWidth() + (5 * digits);
									this.drawNumber(g, x, y, score);
									continue;
								}
					case 2:		{
									// 153 is where the rightmost glyph goes; the score grows
									// leftward from there.
									int x = 153;
									int y = 17 - this.settings.spriteImages[57].getHeight() - 1;
									this.drawNumber(g, x, y, this.settings.score);
									continue;
								}
					case 3:		this.drawLevelIcons(g); continue;
					case 4:		this.drawSoundIcon(g); continue;
					case 5:		this.drawVibrationIcon(g); continue;
					case 6:		this.maze.drawSprite(g, this.settings.fruitScoreImage, this.settings.tunnelRow, this.settings.cornerCount); continue;
					case 7:		this.settings.fruit.eraseScore(g);  continue;
					case 8:		this.drawSprite(g, 59, 88, 102, Graphics.TOP | Graphics.HCENTER);  continue;
					// Codes 9 and 10 end with break instead of continue, so drawLives runs after
					// them; code 10 is queued once invincibility ends, because the lives count
					// includes it.
					case 9:		this.drawSprite(g, 58, 88, 72, Graphics.TOP | Graphics.HCENTER);  break;
					case 10:	break;
					case 11:	this.drawSprite(g, 56, 88, 102, Graphics.TOP | Graphics.HCENTER);  continue;
					// After the full clear, the sound and vibration icons are redrawn at once,
					// since nothing else queued repaints them.
					case 12:	g.setClip(0, 0, 176, 189);
								g.setColor(0x000000);
								g.fillRect(0, 0, 176, 189);
								this.drawSoundIcon(g); this.drawVibrationIcon(g);  continue;
					case 14:	{
									int width = this.settings.spriteImages[59].getWidth();
									int height = this.settings.spriteImages[59].getHeight();
									// Codes 14 and 15 repaint the map over the areas where codes 8
									// and 9 drew sprites 59 and 58, centred on x 88.
									this.maze.clipDrawMap(g, 88 - (width >> 1), 102, width, height);
									continue;
								}
					case 15:	{
									int width = this.settings.spriteImages[58].getWidth();
									int height = this.settings.spriteImages[58].getHeight();
									this.maze.clipDrawMap(g, 88 - (width >> 1), 72, width, height);
									continue;
								}
					case 16:	this.settings.fruit.erase(g); continue;
					case 17:	this.settings.fruit.paintScore(g); continue;
					// Queued every paused frame; does nothing once the game is unpaused.
					case 18:	if (this.settings.paused) this.drawHighScore(g); continue;
					case 19:	this.maze.drawPowerPellets(g); continue;
					case 20:	this.maze.drawBackdrop(g); continue;
					case 21:	this.maze.drawPlayfield(g); continue;
					case 22:	this.settings.fruit.paint(g); continue;
					case 23:	this.maze.drawPlayer(g); continue;
					case 24:	this.maze.drawGhosts(g); continue;
					case 25:	this.maze.erasePlayer(g); continue;
					case 26:	this.maze.eraseGhosts(g); continue;
					case 27:	this.maze.erasePowerPellets(g); continue;
					default:	continue;
				}

				this.drawLives(g);
			}
		} catch (Exception e) {}
	}

	/**
	 * Sprite 57 is a strip of 5-pixel-wide glyphs in digit order. The clip shows one cell and the
	 * strip is shifted left by 5 times the digit, so for 3 the image goes to x-15 and shows
	 * columns 15 to 19. The black fill goes first so an old glyph doesn't show through.
	 */
	private final void drawDigit(Graphics g, int digit, int x, int y)
	{
		int w = 5;
		int h = this.settings.spriteImages[57].getHeight();
		int i = w * digit;

		g.setColor(0x000000);
		g.fillRect(x, y, w, h);

		g.setClip(x, y, w, h);

		g.drawImage(this.settings.spriteImages[57], x - i, y, Graphics.TOP | Graphics.LEFT);

		// Restore clip immediately
		g.setClip(0, 0, 176, 189);
	}

	/**
	 * Draws right to left from x, each glyph 5 pixels left of the one before, after first drawing
	 * a 0 at x, so 125 appears as 1250 across x-15 to x+4, and 0 appears as a single 0.
	 */
	private void drawNumber(Graphics g, int x, int y, int number)
	{
		int value = number;

		int dx = x;
		int dy = y;

		int cw = 5;
		cw = -cw;

		// Trailing zero
		this.drawDigit(g, 0, dx, dy);

		// Move enough x for next digit
		dx += cw;

		while (value != 0)
		{
			int digit = value % 10;
			value /= 10;

			this.drawDigit(g, digit, dx, dy);

			// Move enough x for next digit
			dx += cw;
		}
	}

	//
	// Functionality methods
	//

	private final void startLevel(int timer)
	{
		// timer is this call's share of the progress bar: three quarter-steps, then an exact final
		// value of elapsed plus timer. The maze data is drawn twice, first with 5, then with the
		// current pathOffset.
		int elapsed = MainCanvas.loadProgress;

		this.maze.resetState();

		int level = this.settings.level;
		// Levels are capped at row 19 for loadLevel.
		if (level >= 20) level = 19;
		this.maze.loadLevel(level);

		SystemData.mainCanvas.setLoadProgress(MainCanvas.loadProgress + (timer / 4));

		this.maze.drawMapData(this.settings.mazeIndex, 5);

		SystemData.mainCanvas.setLoadProgress(MainCanvas.loadProgress + (timer / 4));

		this.maze.drawMapData(this.settings.mazeIndex, this.settings.pathOffset);

		SystemData.mainCanvas.setLoadProgress(MainCanvas.loadProgress + (timer / 4));

		this.maze.resetLevel();

		queueEvent(10, false, null);

		// A demo moves to state 9, so the next update runs setupLevel in place of the intro.
		if (settings.demo)
		{
			this.settings.state = 9;
		}
		else
		{
			this.maze.started = true;

			// Set up the level
			queueEvent(0, false, null);
			queueEvent(19, false, null);
			queueEvent(2, false, null);
			queueEvent(9,	false,	null);
			queueEvent(8,	false,	null);
			this.maze.blinking = false;
			this.settings.counter = 0x55555555;
			this.settings.ghosts[0].phase = 1;

			queueEvent(3, false, null);

			// Codes 9 and 8 drew sprites 58 and 59; tasks 5 and 4 erase them after 1500 and 3500,
			// task 7 ends invincibility, task 8 redraws player and ghosts, and task 0 finishes the
			// intro wait.
			addTask(new Task(0, 3500));
			addTask(new Task(5, 1500));
			addTask(new Task(4, 3500));
			addTask(new Task(7, 1500));
			addTask(new Task(8, 1500));

			// Start the intro jingle
			SystemData.soundEngine.playSound(7);

			// Switch next case
			this.settings.state++;
		}

		SystemData.mainCanvas.setLoadProgress(elapsed + timer);
	}

	/**
	 * Serves states 9 and 33. The two state bumps give 9 to 10, then 11 when task 0 fires 2000
	 * later, then 3; or 33 to 34 to 35, then 3. Task 4 erases sprite 59, which code 8 drew.
	 */
	private final void setupLevel()
	{
		this.maze.initMap(true);

		// Set up the level
		this.maze.started = true;
		this.maze.loadLevel(this.settings.levelRow);
		this.maze.drawMapData(this.settings.mazeIndex, this.settings.pathOffset);

		queueEvent(0, false, null);
		queueEvent(2, false, null);
		this.maze.resetState();
		this.maze.loadLevel(this.settings.levelRow);
		this.maze.reset(true);
		this.maze.restorePellets();
		this.maze.blinking = false;
		this.settings.player.reset();
		this.settings.counter = 0x55555555;
		this.settings.ghosts[0].phase = 1;
		queueEvent(3, false, null);
		queueEvent(19, false, null);
		queueEvent(8, false, null);

		addTask(new Task(0, 2000));
		queueEvent(10, false, null);
		addTask(new Task(4, 2000));

		queueEvent(1, false, null);
		queueEvent(3, false, null);
		queueEvent(4, false, null);
		queueEvent(5, false, null);

		this.settings.state++;
	}

	/**
	 * Holds state 13 for 2000 before the blink sequence starts at 14.
	 */
	private void waitStep()
	{
		addTask(new Task(0, 2000));

		// Switch next case
		this.settings.state++;
	}

	/**
	 * Blinking is turned on and the state is set to 32, so render blacks out the playfield and the
	 * next update starts the thread that runs advanceLevel. At levels 1, 4, 8, 12 and 16, screen 2
	 * is also requested.
	 */
	private void startNextLevel()
	{
		// Reset board
		this.maze.initMap(true);
		this.maze.resetState();
		this.maze.reset(true);
		this.maze.blinking = true;
		this.settings.counter = 0x55555555;

		queueEvent(3, false, null);
		this.settings.state = 32;

		if (this.settings.level == 1
				|| this.settings.level == 4
				|| this.settings.level == 8
				|| this.settings.level == 12
				|| this.settings.level == 16)
			SystemData.mainCanvas.requestScreen(2, this.settings, -1);
	}

	/**
	 * A negative loadProgress on entry means no load bar is showing, so this run draws its own bar
	 * in tenths. At level 255 it requests screen 1 and returns, leaving the state at 36.
	 */
	private void advanceLevel()
	{
		GameLoop.restarting = false;

		if (MainCanvas.loadProgress < 0)
		{
			GameLoop.restarting = true;
			SystemData.mainCanvas.setLoadProgress(0);
		}

		// Check end of game for overflows
		if (this.settings.level == 255)
		{
			SystemData.mainCanvas.setLoadProgress(-1);
			Integer integer = new Integer(1);
			SystemData.mainCanvas.requestScreen(1, integer, -1);
			// Stop!
			return;
		}

		this.settings.setLevel((short) (this.settings.level + 1));

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(10);

		// Update maximum level reached if necessary
		if (SystemData.maxLevelReached <= this.settings.level)
		{
			// The stored maximum is always one past the level just started, and it is saved at
			// once.
			SystemData.maxLevelReached = this.settings.level + 1;
			SystemData.dataStorage.save();
		}

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(20);

		// levelRow is capped at 19, as in startLevel and resetLevel, and picks the layout here.
		if (this.settings.levelRow != 19)
			this.settings.levelRow++;

		this.maze.loadLevel(0);

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(30);

		this.settings.fruitSpawnedA = false;
		this.settings.fruitSpawnedB = false;
		this.settings.dotsEaten = 0;
		this.settings.ghost1Dots = 0;
		this.settings.ghost2Dots = 0;
		this.settings.ghost3Dots = 0;

		this.settings.lifeLost = false;

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(40);

		this.maze.drawMapData(this.settings.mazeIndex, 5);

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(60);

		this.maze.drawMapData(this.settings.mazeIndex, this.settings.pathOffset);

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(80);

		this.maze.resetLevel();

		// Hands control back to the frame thread, where update runs setupLevel for state 33.
		this.settings.state = 33;

		if (GameLoop.restarting)
			SystemData.mainCanvas.setLoadProgress(100);

		GameLoop.restarting = false;
	}

	/**
	 * Puts the backdrop first and the player over it, and clears every ghost's direction; the two
	 * stage methods take turns to make the board blink.
	 */
	private void prepareStage()
	{
		queueEvent(20, true, null);
		queueEvent(23, false, null);

		addTask(new Task(0, 200));

		for (int i = 0; i < 4; i++)
		{
			this.settings.ghosts[i].dir = 0;
			this.settings.ghosts[i].lastDir = 0;
		}

		// Onto next stage
		this.settings.state++;
	}

	private void startEndStage()
	{
		queueEvent(21, true, null);
		queueEvent(23, false, null);

		addTask(new Task(0, 200));

		// Onto next stage
		this.settings.state++;
	}

	/**
	 * With lives left, state 9 rebuilds the board. Otherwise the score is compared with the high
	 * score for the difficulty and saved either way. A game with under 3 continues used goes from
	 * 4 to 5, then to 6 (captureScreen) 2000 later; at 3 the count resets to 0, the state stays at
	 * 5, and task 6 opens screen 1.
	 */
	private void endLife()
	{
		// Must clear before setting lifeLost
		this.settings.clearQueue();
		this.settings.lifeLost = true;

		this.maze.savePellets();

		// Re-draw whole board
		queueInitialEvents();

		if (this.settings.lives > 0)
		{
			this.settings.state = 9;
		}
		else
		{
			boolean newHighScore = false;

			switch (SystemData.difficulty)
			{
				case 0:
						if (this.settings.score > SystemData.originalHighScore)
						{
							SystemData.originalHighScore = this.settings.score;
							newHighScore = true;
						}
						break;

				case 1:
						if (this.settings.score > SystemData.normalHighScore)
						{
							SystemData.normalHighScore = this.settings.score;
							newHighScore = true;
						}
						break;

				case 2:
						if (this.settings.score > SystemData.easyHighScore)
						{
							SystemData.easyHighScore = this.settings.score;
							newHighScore = true;
						}
						break;
			}

			SystemData.dataStorage.save();

			queueEvent(11, false, null);
			queueEvent(19, false, null);

			if (this.settings.demo)
			{
				SystemData.mainCanvas.requestScreen(4, null, -1);
			}
			else if (SystemData.continuesUsed < 3)
			{
				SystemData.continuesUsed++;
				this.settings.state++;
				addTask(new Task(0, 2000));
			}
			else
			{
				SystemData.continuesUsed = 0;
				this.settings.state++;

				addTask(new Task(6, 2000));
			}
		}
	}

	//
	// Cheap wrappers
	//

	private final void drawSprite(Graphics g, int i, int x, int y, int anchor)
	{
		g.drawImage(this.settings.spriteImages[i], x, y, anchor);
	}

	/**
	 * Appends the codes to the back of the queue; it does not clear it first.
	 */
	private final void queueInitialEvents()
	{
		for (int i = 0; i < this.events.length; i++)
			queueEvent(this.events[i], false, null);
	}

	/**
	 * Shows lives minus one, capped at 5, plus one more icon while invincible. Each icon is
	 * clipped to 11 pixels and shifted left by 11 to show the second frame of sprite 37, at x 28,
	 * 38, 48 and so on.
	 */
	private final void drawLives(Graphics g)
	{
		if (this.settings.demo) return;

		// Clear black
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 189);
		g.fillRect(28, 174, 55, 11);

		// Clip lives to displayable quantity
		int size = this.settings.lives - 1;
		if (size > 5)
			size = 5;

		if (this.settings.invincible)
			size++;

		int y = 174;
		int offset = 18;
		int px, py;

		Image image = this.settings.spriteImages[37];
		int w = 11;
		int h = image.getHeight();
		int ow = 11;

		for (int i = 0; i < size; i++)
		{
			px = (2 + (i * 2)) * 5;
			px += offset;
			py = y;
			g.setClip(px, py, w, h);
			g.drawImage(
					image,
					px - ow,
					py,
					Graphics.TOP | Graphics.LEFT);
		}
		// Set default clip
		g.setClip(0, 0, 176, 189);
	}

	/**
	 * Level is capped at 6 and size+1 icons are drawn from the right. At level 3, fruitTable rows
	 * 0 to 3 are drawn at x 140, 131, 122 and 113; at level 9 or above, rows 0 to 6 are drawn.
	 */
	private final void drawLevelIcons(Graphics g)
	{
		if (this.settings.demo) return;

		// Clear black
		g.setColor(0x000000);
		g.setClip(0, 0, 176, 189);
		g.fillRect(86, 174, 63, 11);

		int size = 6;
		int level = this.settings.level;
		// Level hidden from displaying beyond cap
		if (level >= 7) level = 6;
		int index = level - size;
		if (index < 0) index = 0;
		if (level < size) size = level;

		int count = 0;

		for (int i = 0; i <= size; i++)
		{
			g.drawImage(
					this.settings.spriteImages[this.settings.fruit.fruitTable[index++][0]],
					158 - (1 + count++) * 9 - 9,
					175,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * When sound is off, the icon's width is filled black, 9 pixels tall.
	 */
	private final void drawSoundIcon(Graphics g)
	{
		if (SystemData.soundOn)
		{
			g.drawImage(
					this.settings.spriteImages[54],
					0,
					1,
					Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Clear black
			g.setColor(0x000000);
			g.fillRect(0,
					1,
					this.settings.spriteImages[54].getWidth(),
					9);
		}
	}

	/**
	 * Same as the sound icon, but right-aligned at the screen edge, x 176.
	 */
	private final void drawVibrationIcon(Graphics g)
	{
		try
		{
			if (SystemData.vibrationOn)
			{
				g.drawImage(
						this.settings.spriteImages[60],
						176 - this.settings.spriteImages[60].getWidth(),
						1,
						Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				// Clear black
				g.setColor(0x000000);
				g.fillRect(176 - this.settings.spriteImages[60].getWidth(),
						1,
						this.settings.spriteImages[60].getWidth(),
						9);
			}
		}
		catch (Exception e) {}
	}

	private synchronized void handleKeys(int keys)
	{
		// This reads SystemData.lastKey directly rather than the keys argument.
		if (((SystemData.lastKey & 0x100000) != 0)
				&& this.settings.demo)
		{
			SystemData.mainCanvas.requestScreen(1, null, -1);
			return;
		}

		// The else-if chain handles one key per call, in the order menu, pause, vibration, sound.
		if ((keys & 0x20) != 0)
		{
			if (this.settings.state == 6 && !this.ignoreNextPause) return;
			this.ignoreNextPause = false;

			if (this.settings.demo)
			{
				SystemData.mainCanvas.requestScreen(1, null, -1);
				return;
			}

			// The menu gets a snapshot: the full board is rendered into bufferImage, not onto the
			// screen, and then screen 3 is requested with settings.
			SystemData.bufferImage = Image.createImage(176, 189);
			Graphics g = SystemData.bufferImage.getGraphics();
			g.setClip(0, 0, 176, 189);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 189);

			// Pending codes are dropped so the snapshot holds only the full-board redraw.
			this.settings.items.removeAllElements();

			// Re-draw whole board
			queueInitialEvents();
			this.render(g);

			SystemData.soundEngine.stopSound();
			SystemData.soundEngine.stopVibration();

			SystemData.mainCanvas.requestScreen(3, this.settings, 1);
		}
		else if ((keys & 0x40) != 0)
		{
			if (this.settings.state == 6 && !this.ignoreNextPause) return;
			this.ignoreNextPause = false;

			// Pause
			if (this.settings.paused)
			{
				// Clearing before the full redraw removes the pause box.
				this.settings.paused = false;
				SystemData.mainCanvas.setSoftKeys("Menu", "Pause");
				queueEvent(12, true, null);
				// Re-draw whole board
				queueInitialEvents();
				return;
			}

			pauseGame();
		}
		// Vibration on/off toggle
		else if ((keys & 0x80000) != 0)
		{
			SystemData.soundEngine.setVibrationEnabled(!SystemData.vibrationOn);
			SystemData.soundEngine.stopVibration();

			queueEvent(5, false, null);
		}
		// Sound on/off toggle
		else if ((keys & 0x40000) != 0)
		{
			SystemData.soundEngine.setSoundEnabled(!SystemData.soundOn);

			queueEvent(4, false, null);
		}
	}

	/**
	 * Reached in state 6 after a continue: it renders the whole board into bufferImage and
	 * requests screen 3 with 25, then lets the next menu or pause key through.
	 */
	private final void captureScreen()
	{
		SystemData.bufferImage = Image.createImage(176, 189);
		Graphics g = SystemData.bufferImage.getGraphics();
		g.setClip(0, 0, 176, 189);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 189);

		// Re-draw whole board
		queueInitialEvents();
		this.render(g);

		SystemData.mainCanvas.requestScreen(3, this.settings, 25);

		this.ignoreNextPause = true;
	}

	/**
	 * Pause overlay: a black band from y 64 to 124 with white rules at top and bottom. Both
	 * numbers end at x 150 and show drawNumber's trailing zero.
	 */
	private final void drawHighScore(Graphics g)
	{
		g.setClip(0, 0, 176, 189);

		g.setColor(0x000000);
		g.fillRect(0, 64, 176, 60);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 64, 176, 2);
		g.fillRect(0, 122, 176, 2);

		g.drawString("HIGH SCORE", 8, 67, Graphics.TOP | Graphics.LEFT);

		int high = 10000;

		switch (SystemData.difficulty)
		{
			case 0:	high = SystemData.originalHighScore; break;
			case 1:	high = SystemData.normalHighScore; break;
			case 2:	high = SystemData.easyHighScore; break;
		}

		drawNumber(g, 150, 82, high);

		g.setColor(0xFFFFFF);

		g.drawString("SCORE", 8, 94, Graphics.TOP | Graphics.LEFT);

		drawNumber(g, 150, 109, this.settings.score);
	}
}
