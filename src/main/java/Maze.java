/*
 * Runs the maze side of one game frame and holds the per-level tables that configure it. update()
 * steps the timers, then works through fixed-size sub-steps in which it checks player–ghost
 * collisions, moves the player, ghosts and fruit, and releases ghosts from the house; finally it
 * queues redraw events. Everything mutable lives in game.settings, which this class shares with
 * PuckmanAI, GhostAI and FruitAI; each of those holds a back-reference to the current Maze. The
 * 32x32 tileFlags grid comes from drawMapData, and createMapImage lays pellets on both mirrored
 * halves. savePellets and restorePellets save and restore the pellet state through visited.
 * startGame must run before resetLevel or loadLevel, because they use the actors and arrays it
 * creates.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Maze {

	/**
	 * Four corners per maze, each with a power pellet and a scatter target. Items [0] and [1] are
	 * passed to cellIndex as tile coordinates, and items [2] and [3] are passed to toScreen as map
	 * coordinates.
	 */
	public final int corners[][][] = { { { 3, 3, 28, 28 }, { 3, 28, 28, 228 }, { 28, 3, 228, 28 }, { 28, 28, 228, 228 } },

	{ { 3, 5, 28, 44 }, { 3, 27, 28, 220 }, { 28, 5, 228, 44 }, { 28, 27, 228, 220 } },

	{ { 3, 4, 28, 36 }, { 3, 24, 28, 196 }, { 28, 4, 228, 36 }, { 28, 24, 228, 196 } },

	{ { 3, 4, 28, 36 }, { 3, 28, 28, 228 }, { 28, 4, 228, 36 }, { 28, 28, 228, 228 } } };

	/**
	 * One pellet path per maze. Each byte is the step from the previous tile index, so a running
	 * sum gives the grid cells that createMapImage, savePellets and restorePellets visit.
	 */
	private final byte pathSteps[][] = { { 98, 2, 1, 19, 1, 1, 1, 2, 1, 4, 3, 19, 6, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 6, 4, 3, 16, 3, 6, 4, 3, 16, 3, 6, 4, 1, 1, 1, 1, 1, 1, 1, 12, 3, 1, 1, 1, 1, 1, 1, 7, 4,
			12, 3, 6, 7, 4, 12, 3, 6, 4, 1, 1, 1, 4, 12, 1, 1, 1, 3, 1, 1, 1, 4, 3, 4, 15, 3, 3, 4, 3, 4, 15, 3, 3, 4,
			3, 1, 1, 1, 1, 15, 1, 1, 1, 3, 4, 3, 25 },
			{ 102, 1, 1, 1, 1, 1, 3, 1, 1, 1, 11, 1, 1, 7, 6, 3, 3, 10, 3, 7, 6, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3,
			7, 3, 1, 1, 1, 3, 7, 3, 6, 7, 3, 3, 3, 7, 3, 6, 7, 3, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1,
			7, 3, 13, 6, 3, 7, 3, 13, 6, 3, 4, 1, 1, 1, 1, 1, 1, 13, 3, 1, 1, 1, 3, 4, 3, 16, 3, 3, 3, 4, 3, 16, 1, 1,
			1, 3, 3, 4, 3, 1, 1, 1, 1, 18, 1, 1, 1, 4, 7, 21 },
			{ 98, 1, 2, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 1, 1, 1, 1, 1, 4, 5, 3, 11, 3, 3, 3, 4, 5, 3, 11, 1,
			1, 1, 3, 3, 4, 3, 1, 1, 1, 1, 1, 11, 6, 3, 4, 3, 16, 6, 3, 4, 3, 16, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 3, 1, 1,
			1, 1, 15, 10, 3, 4, 15, 10, 1, 1, 1, 4, 12, 1, 1, 1, 3, 1, 1, 1, 7, 4, 12, 3, 3, 3, 7, 4, 12, 3, 3, 3, 4, 1,
			1, 1, 1, 1, 1, 1, 12, 3, 1, 1, 1, 3, 4, 7, 21 },
			{ 98, 1, 2, 1, 1, 1, 1, 15, 1, 1, 1, 2, 1, 4, 7, 15, 6, 4, 7, 1, 1, 1, 7, 1, 1, 1, 1, 1, 6, 4, 1, 1, 1, 1, 3,
			3, 7, 5, 3, 1, 1, 1, 4, 4, 3, 3, 7, 5, 3, 3, 4, 4, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 3, 4,
			4, 15, 3, 6, 4, 4, 15, 3, 6, 4, 1, 1, 1, 1, 1, 1, 1, 12, 1, 1, 1, 1, 1, 1, 3, 4, 7, 18, 3, 4, 7, 18, 3, 4,
			3, 1, 1, 1, 1, 18, 1, 1, 1, 4, 3, 22 } };

	/**
	 * One row per level, read by loadLevel. Columns 0, 2, 3, 4, 5, 6 and 7 select the levelTimings
	 * row, the dotLimits row, the boostLimits row, two speedValues indices, the maze and
	 * pathOffset.
	 */
	private final int levelSettings[][] = { { 3, 1, 1, 0, 2, 0, 0, 0 }, { 4, 1, 2, 1, 3, 0, 0, 0 }, { 4, 1, 3, 2, 4, 1, 1, 1 }, { 4, 2, 3, 2, 5, 1, 1, 1 }, { 5, 0, 3, 2, 6, 2, 1, 1 },
			{ 5, 1, 3, 3, 3, 2, 2, 2 }, { 5, 2, 3, 3, 6, 2, 2, 2 }, { 5, 2, 3, 3, 6, 2, 2, 2 }, { 5, 0, 3, 4, 7, 2, 2, 2 }, { 5, 1, 3, 4, 3, 2, 3, 3 }, { 5, 2, 3, 4, 6, 2, 3, 3 },
			{ 5, 2, 3, 5, 7, 2, 3, 3 }, { 5, 0, 3, 5, 7, 2, 3, 3 }, { 5, 2, 3, 5, 5, 2, 2, 4 }, { 5, 1, 3, 6, 7, 2, 2, 4 }, { 5, 2, 3, 6, 7, 2, 2, 4 }, { 5, 2, 3, 6, 8, 2, 2, 4 },
			{ 5, 2, 3, 6, 7, 2, 3, 0 }, { 5, 2, 3, 7, 8, 2, 3, 0 }, { 5, 2, 3, 7, 8, 2, 3, 0 }, { 6, 2, 3, 7, 8, 2, 3, 0 } };

	/**
	 * Each row pairs seven values copied into actor masks with seven thresholds copied into modeTimes
	 * by loadSpeedConfig.
	 */
	private final int levelTimings[][][] = { { { 710224469, 1431655765, 710224469, 1246925989, 623191333, 572662306, 16843009 }, { 600, 1800, 2400, 3600, 4200, 6000, 6420 } },
			{ { 1246925989, 715806037, 710224469, 1246925989, 613566757, 608735522, 16843009 }, { 0, 0, 0, 0, 0, 0, 0 } }, { { 710224469, 1431655765, 715806037, 710224469, 1246925989, 608735522, 1143015492 }, { 600, 2100, 2520, 4020, 4440, 5640, 5940 } },
			{ { 1431655765, 1792371413, 1789580629, 1431655765, 715806037, 613557394, 572662306 }, { 420, 1620, 2040, 3240, 3540, 4740, 5040 } },
			{ { 1792371413, 1524020653, 1524020653, 1792371413, 1789580629, 613566757, 608735522 }, { 420, 1620, 2040, 3240, 3540, 65534, 65535 } },
			{ { 1835887981, 1835887981, 1840700269, 1835887981, 1524020653, 623191333, 613557394 }, { 300, 1500, 1800, 3000, 3300, 65534, 65535 } },
			{ { 1792371413, 1792371413, 1840700269, 1835887981, 1524020653, 608735522, 613557394 }, { 300, 1500, 1800, 3000, 3300, 65534, 65535 } } };

	/**
	 * Offsets for directions 0 to 3. d ^ 2 always gives the reverse direction: 0 pairs with 2 and
	 * 1 pairs with 3.
	 */
	public static final byte directionOffsets[][] = { new byte[] { -1, 0 }, new byte[] { 0, 1 }, new byte[] { 1, 0 }, new byte[] { 0, -1 } };
	
	/**
	 * Sub-step size, indexed by SystemData.difficulty; update() runs one sub-step each time
	 * stepTime exceeds the value.
	 */
	private final int speedThresholds[] = { 134, 166, 166 };

	/**
	 * One generator for randomDirection, so ghosts that choose in the same millisecond differ.
	 */
	private final Random random = new Random();

	/**
	 * Dot-count limits used to release ghosts 1, 2 and 3, selected by column 2 of levelSettings.
	 */
	private final int[][] dotLimits = { { 20, 30, 70 }, { 0, 30, 60 }, { 0, 0, 50 }, { 0, 0, 0 } };

	/**
	 * Pairs of remaining-dot limits that updateGhostReleases compares against for speedBoost1
	 * and speedBoost2.
	 */
	private final int[][] boostLimits = { { 20, 10 }, { 30, 15 }, { 40, 20 }, { 50, 25 }, { 60, 30 }, { 80, 40 }, { 100, 50 }, { 120, 60 } };

	private final int levelIndices[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	
	/**
	 * Values indexed by levelSettings columns 4 and 5; column 5's value is multiplied by 17 to get
	 * the idle-release time.
	 */
	private final int speedValues[] = { 960, 840, 720, 600, 480, 360, 240, 120, 1 };

	/**
	 * Indexed directly by addScore. The ghost chain passes ghostChain + 1, so the first to fourth
	 * ghosts give 20, 40, 80 and 160.
	 */
	private int scoreValues[] = { 1, 5, 20, 40, 80, 160, 10, 20, 50, 70, 100, 200, 500, 1000 };

	/**
	 * -1 means nothing has been drawn yet; startGame resets it so the next drawMapData redraws.
	 */
	public int cachedMap = -1;

	private int cachedImageType = -1;

	/**
	 * Flipped by toggleBlink every 167 time units.
	 */
	public boolean blinking;

	/**
	 * Set by GameLoop when a level is laid out for play.
	 */
	public boolean started;

	/**
	 * Sprite index chosen from ghostChain, the current ghost-chain length.
	 */
	public int ghostScoreImage = 0;

	public GameLoop game;

	/**
	 * Loads the frame images once and then points any existing actors at this instance, so a new
	 * Maze can take over actors that already exist.
	 */
	public Maze(GameLoop gl, int raw) {

		game = gl;

		// Frame images are loaded only while absent, so they are shared across Maze instances.
		if (game.settings.frameImages == null) {

			SystemData.loadSprites(3);

			game.settings.frameImages = SystemData.loadSpriteFrames(raw);

		}

		if (game.settings.player != null) {

			game.settings.player.maze = this;

		}

		if (game.settings.fruit != null) {

			game.settings.fruit.maze = this;

		}

		if (game.settings.ghosts != null) {

			int i = 0;

			while (i <= 3) {

				if (game.settings.ghosts[i] != null) {

					game.settings.ghosts[i].maze = this;

				}

				i++;

			}

			// Uses the same ghostChain mapping as showBonusScore: 2→26, 3→27, 4→24, anything else→25.
			switch (game.settings.ghostChain) {

			case 2:

				ghostScoreImage = 26;

				break;

			case 3:

				ghostScoreImage = 27;

				break;

			case 4:

				ghostScoreImage = 24;

				break;

			default:

				ghostScoreImage = 25;

				break;

			}

		}

	}

	/**
	 * Creates fresh actors and arrays. visited has 244 entries, modeTimes has 7 thresholds and
	 * tileFlags holds 32x32 = 1024 cells. It then clears the map and reports load progress.
	 */
	public void startGame(int loadProgress) {

		int i;

		game.settings.player = new PuckmanAI(this);

		game.settings.ghosts = new GhostAI[4];

		for (i = 0; i <= 3; i++) {

			game.settings.ghosts[i] = new GhostAI((byte)i, this);

		}

		game.settings.fruit = new FruitAI((byte)2, this);

		game.settings.visited = new boolean[244];

		game.settings.powerPellets = new int[4];

		game.settings.modeTimes = new int[7];

		game.settings.fruitSpawnedA = false;

		game.settings.fruitSpawnedB = false;

		game.settings.tileFlags = new int[1024];

		game.settings.tickBit = 1;

		game.settings.startTime = 750;

		game.settings.ghostReleased = true;

		// Clearing both caches makes the next drawMapData call decode and draw in full.
		cachedMap = -1;

		cachedImageType = -1;

		initMap(true);

		SystemData.mainCanvas.setLoadProgress(MainCanvas.loadProgress + loadProgress);

	}

	/**
	 * All work for one frame. An exception anywhere ends this frame's update without propagating.
	 */
	public void update() {

		try {

			// The timer is set back to 750 whenever it reaches 750, so any positive frameTime
			// flips ghostReleased once per frame.
			game.settings.startTime -= SystemData.frameTime;

			if (game.settings.startTime <= 750) {

				game.settings.ghostReleased = !game.settings.ghostReleased;

				game.settings.startTime = 750;

			}

			if (game.settings.player.mode == 0) {

				game.settings.fruit.animate();

			}

			game.settings.player.update();

			for (int i = 0; i < 4; i++) {

				game.settings.ghosts[i].animate();

			}

			// Fixed-step accumulator: frameTime is scaled by 16 and spent in threshold-sized
			// steps. Example: frameTime 50 gives 800; with threshold 134 the loop runs 5 times and
			// carries 130.
			game.settings.stepTime += (SystemData.frameTime << 4);

			while (game.settings.stepTime > speedThresholds[SystemData.difficulty]) {

				// Level cleared: dotsEaten has reached dotTotal, which createMapImage derives from
				// the path length. The final redraw events are queued, the state is set to 12 and
				// the frame ends.
				if (game.settings.dotsEaten == game.settings.dotTotal) {

					game.queueEvent(26, false, null);

					game.queueEvent(25, false, null);

					if (game.settings.fruitValue != 0) {

						game.queueEvent(16, false, null);

						game.queueEvent(22, false, null);

					}

					game.queueEvent(23, false, null);

					game.queueEvent(24, false, null);

					game.settings.state = 12;

					return;

				}

				if (game.settings.player.mode == 0) {

					// eatenGhost holds the index + 1 of the ghost eaten last; that ghost is sent
					// home on the first step after restoreGhost.
					if (game.settings.eatenGhost != 0) {

						game.settings.ghosts[game.settings.eatenGhost - 1].leaveState = 1;

						game.settings.eatenGhost = 0;

					}

					for (int i = 0; i < 4; i++) {

						game.settings.ghosts[i].returnHome();

					}

					// caughtGhost holds the index + 1 of the ghost the player touched, or 0 when
					// there is no contact. Normal movement runs only while it is 0.
					if (game.settings.caughtGhost <= 0) {

						boolean flag = false;

						// Ghosts are scanned from 3 down to 0, so on a shared tile the highest
						// index wins.
						for (int i = 3; i >= 0; i--) {

							if (game.settings.ghosts[i].leaveState == 0) {

								if ((game.settings.player.tileX == game.settings.ghosts[i].mapX) && (game.settings.player.tileY == game.settings.ghosts[i].mapY)) {

									game.settings.caughtGhost = (i + 1);

									game.settings.player.mode = 1;

									flag = true;

									break;

								}

							}

						}

						// A scared ghost extends the chain and scores. Any other ghost freezes the
						// player in mode 1 with the death frame and facing.
						if (flag) {

							if (game.settings.ghosts[(game.settings.caughtGhost - 1)].scared) {

								game.settings.player.mode = 0;

								game.settings.ghostChain++;

								addScore(game.settings.ghostChain + 1);

							} else {

								game.settings.player.animFrame = 1;

								game.settings.player.facing = 1;

							}

						}

						if (game.settings.caughtGhost == 0) {

							// While frightened, the player also checks a pixel box of less than 4
							// on both axes, to catch ghosts that pass through between tile checks.
							if (game.settings.player.frightened) {

								flag = false;

								for (int i = 3; i >= 0; i--) {

									if (game.settings.ghosts[i].leaveState == 0) {

										if ((Math.abs(game.settings.ghosts[i].xPos - game.settings.player.posX) < 4)
												&& (Math.abs(game.settings.ghosts[i].yPos - game.settings.player.posY) < 4)) {

											game.settings.caughtGhost = (i + 1);

											game.settings.player.mode = 1;

											flag = true;

											break;

										}

									}

								}

								if (flag) {

									if (game.settings.ghosts[game.settings.caughtGhost - 1].scared) {

										game.settings.player.mode = 0;

										game.settings.ghostChain++;

										addScore(game.settings.ghostChain + 1);

									}

								}

							}

						}

						if (game.settings.caughtGhost == 0) {

							if (game.settings.fruitValue != 0) {

								game.settings.fruit.update();

							}

							game.settings.player.move();

							for (int i = 0; i < 4; i++) {

								game.settings.ghosts[i].update();

							}

							// frightTimer counts down only on steps where some ghost is still scared.
							// When it reaches 0, every ghost not yet leaving becomes unscared and
							// the chain is reset.
							if (game.settings.player.frightened) {

								flag = false;

								for (int i = 0; i < 4; i++) {

									flag |= game.settings.ghosts[i].scared;

								}

								if (flag) {

									game.settings.frightTimer--;

								}

								if (game.settings.frightTimer == 0) {

									for (int i = 0; i < 4; i++) {

										if (game.settings.ghosts[i].leaveState == 0) {

											game.settings.ghosts[i].scared = false;

										}

									}

									game.settings.frightTimer = 0;

									game.settings.player.frightened = false;

									game.settings.flashTimer = 0;

									game.settings.ghostChain = 0;

								}

							}

							// Ghost release. After a lost life the shared counter sharedDots releases
							// ghosts at 7 and 17 dots, and at 32 it clears lifeLost. Otherwise
							// each ghost has its own counter, checked against its dotLimits value.
							if (game.settings.ghosts[1].phase == 0) {

								if (game.settings.lifeLost) {

									if (game.settings.sharedDots == 7) {

										game.settings.ghosts[1].phase = 2;

									}

								} else if (game.settings.ghost1Dots >= game.settings.ghost1DotLimit) {

									game.settings.ghosts[1].phase = 2;

								}

							}

							if (game.settings.ghosts[2].phase == 0) {

								if (game.settings.lifeLost) {

									if (game.settings.sharedDots == 17) {

										game.settings.ghosts[2].phase = 3;

									}

								} else if (game.settings.ghost2Dots >= game.settings.ghost2DotLimit) {

									game.settings.ghosts[2].phase = 3;

								}

							}

							if (game.settings.ghosts[3].phase == 0) {

								if (game.settings.lifeLost) {

									if (game.settings.sharedDots == 32) {

										game.settings.lifeLost = false;

										game.settings.sharedDots = 0;

									}

								} else if (game.settings.ghost3Dots >= game.settings.ghost3DotLimit) {

									game.settings.ghosts[3].phase = 3;

								}

							}

						}

					} else {

						switch (game.settings.eatPause) {

						case 0:

							showBonusScore();

							break;

						case 2:

							restoreGhost();

							break;

						default:

							break;

						}

					}

				}

				// Idle release. idleTime grows by each sub-step's share of the frame time, in
				// sixteenths like stepTime, only while lastDotsEaten equals dotsEaten. When it reaches
				// idleLimit, the first waiting ghost in the order 1, 2, 3 is let out; any change
				// resets the timer.
				if (game.settings.player.lastDotsEaten != game.settings.dotsEaten) {

					game.settings.idleTime = 0;

				} else {

					game.settings.idleTime += speedThresholds[SystemData.difficulty];

					if (game.settings.idleTime >= (game.settings.idleLimit << 4)) {

						game.settings.idleTime = 0;

						if (game.settings.ghosts[1].phase == 0) {

							game.settings.ghosts[1].phase = 2;

						} else if (game.settings.ghosts[2].phase == 0) {

							game.settings.ghosts[2].phase = 3;

						} else if (game.settings.ghosts[3].phase == 0) {

							game.settings.ghosts[3].phase = 3;

						}

					}

				}

				if (game.settings.caughtGhost == 0) {

					// tickBit holds a single bit. The mask selects bits 0, 4, ..., 28, so
					// updatePhase runs on every fourth sub-step.
					if ((game.settings.tickBit & 0x11111111) != 0) {

						for (int i = 0; i < 4; i++) {

							game.settings.ghosts[i].updatePhase();

						}

					}

				}

				// The bit shifts out after 32 steps and the int becomes 0, which restarts the
				// cycle at 1.
				game.settings.tickBit = (game.settings.tickBit << 1);

				if (game.settings.tickBit == 0) {

					game.settings.tickBit = 1;

				}

				game.settings.stepTime -= speedThresholds[SystemData.difficulty];

			}

			animateMouth();

			updateModeTimer();

			updateFrightened();

			idle();

			toggleBlink();

			game.settings.fruit.checkSpawn();

			// Redraw events are queued in a fixed order. Event 24 is skipped while the player is
			// in mode 1 with a positive state.
			game.queueEvent(26, false, null);

			game.queueEvent(25, false, null);

			if (game.settings.fruitValue != 0) {

				game.queueEvent(16, false, null);

				game.queueEvent(22, false, null);

			}

			game.queueEvent(23, false, null);

			if ((game.settings.player.mode != 1) || (game.settings.player.deathFrame <= 0)) {

				game.queueEvent(24, false, null);

			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Sets speedBoost1 and speedBoost2 once each, after ghost 1 has left phase 0, when the remaining
	 * dots (dotTotal − dotsEaten) fall to the boostLimits. Example: with {20, 10}, speedBoost1 is set
	 * at 20 remaining and speedBoost2 at 10.
	 */
	public void updateGhostReleases() {

		if (game.settings.ghosts[1].phase != 0) {

			int remaining = game.settings.dotTotal - game.settings.dotsEaten;

			if (!game.settings.speedBoost1 && (remaining <= game.settings.boost1Dots)) {

				game.settings.speedBoost1 = true;

			}

			if (!game.settings.speedBoost2 && (remaining <= game.settings.boost2Dots)) {

				game.settings.speedBoost2 = true;

			}

		}

	}

	/**
	 * Counts a dot for the release counters. After a lost life sharedDots counts. Otherwise the
	 * count goes to the first waiting ghost's counter: ghost1Dots for ghost 1, ghost2Dots for ghost
	 * 2, ghost3Dots for ghost 3.
	 */
	public void countDot() {

		if (game.settings.lifeLost) {

			game.settings.sharedDots++;

		} else if (game.settings.ghosts[3].phase == 0) {

			if (game.settings.ghosts[2].phase == 0) {

				if (game.settings.ghosts[1].phase == 0) {

					game.settings.ghost1Dots++;

				} else {

					game.settings.ghost2Dots++;

				}

			} else {

				game.settings.ghost3Dots++;

			}

		}

	}

	/**
	 * Picks the chain icon, schedules Task 9 with 1000 and moves eatPause to 1. update() takes
	 * no further action until eatPause is 2.
	 */
	public void showBonusScore() {

		switch (game.settings.ghostChain) {

		case 2:

			ghostScoreImage = 26;

			break;

		case 3:

			ghostScoreImage = 27;

			break;

		case 4:

			ghostScoreImage = 24;

			break;

		default:

			ghostScoreImage = 25;

			break;

		}

		game.addTask(new Task(9, 1000));

		game.settings.eatPause++;

		SystemData.soundEngine.playSound(6);

	}

	/**
	 * Moves the eaten ghost from caughtGhost to eatenGhost so the next sub-step sends it home, and
	 * unfreezes play.
	 */
	public void restoreGhost() {

		game.settings.eatenGhost = game.settings.caughtGhost;

		game.settings.caughtGhost = 0;

		game.settings.eatPause = 0;

	}

	/**
	 * Flips bit 0 of mouthFrame every 134 time units; the remainder carries over so the rate stays
	 * steady.
	 */
	private void animateMouth() {

		game.settings.mouthTimer += SystemData.frameTime;

		if (game.settings.mouthTimer >= 134) {

			game.settings.mouthTimer -= 134;

			game.settings.mouthFrame = game.settings.mouthFrame ^ 1;

		}

	}

	/**
	 * Queues event 19 when blinking turns on and event 27 when it turns off.
	 */
	private void toggleBlink() {

		game.settings.pillTimer += SystemData.frameTime;

		if (game.settings.pillTimer >= 167) {

			game.settings.pillTimer -= 167;

			blinking = !blinking;

			game.queueEvent(blinking ? 19 : 27, true, null);

		}

	}

	private void idle() {

	}

	/**
	 * Every 233 time units, scared ghosts alternate imageVariant between 17 and 18 while frightTimer is
	 * below 256. The other ghosts get 2i + 1 (1, 3, 5, 7). The countdown pauses while a ghost is
	 * locked.
	 */
	private void updateFrightened() {

		if (game.settings.caughtGhost == 0) {

			if (game.settings.flashTimer <= 0) {

				game.settings.flashTimer = 233;

				for (int i = 0; i < 4; i++) {

					if (game.settings.ghosts[i].scared) {

						if (game.settings.frightTimer < 256) {

							game.settings.ghosts[i].imageVariant = ((game.settings.ghosts[i].imageVariant == 17) ? 18 : 17);

						}

					} else {

						game.settings.ghosts[i].imageVariant = ((i * 2) + 1);

					}

				}

			}

			game.settings.flashTimer -= SystemData.frameTime;

		}

	}

	/**
	 * Adds scoreValues[multiplier] unless settings.demo is set. The first time the total
	 * exceeds 1000 it awards a life and plays sound 0; extraLifeGiven makes this a one-time bonus.
	 */
	public void addScore(int multiplier) {

		if (!game.settings.demo) {

			int newScore = game.settings.score + scoreValues[multiplier];

			if (!game.settings.extraLifeGiven && (newScore > 1000)) {

				game.settings.extraLifeGiven = true;

				game.settings.lives++;

				game.queueEvent(10, false, null);

				SystemData.soundEngine.playSound(0);

			}

			game.queueEvent(2, false, null);

			game.settings.score = newScore;

		}

	}

	/**
	 * Saves pellet state. For each path cell and its mirror, visited records whether the pellet
	 * (16) is still there; mirror entries are stored from dotTotal − 4 downward. It also saves
	 * the four corner cells into powerPellets.
	 */
	public void savePellets() {

		int position = 0;

		int mapIndex = 0;

		int fourBitPos = 0;

		for (int i = 0; i < pathSteps[game.settings.mazeIndex].length; i++) {

			position += pathSteps[game.settings.mazeIndex][i];

			mapIndex = 1024 - 32 + ((position & 31) * 2) - position;

			game.settings.visited[i] = (game.settings.tileFlags[position] == 16);

			// dotTotal − 4 − i equals 2·L − i for a path of length L. This is the same index
			// restorePellets reads.
			game.settings.visited[game.settings.dotTotal - 4 - i] = (game.settings.tileFlags[mapIndex] == 16);

		}

		for (int i = 0; i < 4; i++) {

			fourBitPos = cellIndex(corners[game.settings.mazeIndex][i][0], corners[game.settings.mazeIndex][i][1]);

			game.settings.powerPellets[i] = game.settings.tileFlags[fourBitPos];

		}

	}

	/**
	 * Advances modeStep when modeTime reaches 17 times the next modeTimes threshold, and flags every
	 * ghost to reverse. Example: a threshold of 600 fires at 10200. It stops at 7, the number of
	 * thresholds, and pauses while the player is frightened.
	 */
	public void updateModeTimer() {

		if (!game.settings.player.frightened && (game.settings.modeStep != 7)) {

			game.settings.modeTime += SystemData.frameTime;

			if ((17 * game.settings.modeTimes[game.settings.modeStep] + 0) <= game.settings.modeTime) {

				game.settings.modeStep++;

				for (int i = 0; i < 4; i++) {

					game.settings.ghosts[i].reversePending = true;

				}

			}

		}

	}

	/**
	 * Squared distance, which avoids a square root when comparing targets.
	 */
	public int distanceSquared(int x1, int y1, int x2, int y2) {

		int dx = x1 - x2;

		int dy = y1 - y2;

		return (dx * dx) + (dy * dy);

	}

	/**
	 * Chooses the step toward the target. The reverse of blocked is excluded, and only cells below
	 * 192 are passable. The candidate with the smallest squared distance wins, and strict < keeps
	 * the lower direction on ties. If nothing qualifies, result[2] stays blocked. Example: from
	 * (10, 10) with blocked 1 toward (10, 20), the distances are 101, 81 and 101, so direction 1
	 * is chosen.
	 */
	public int[] chooseDirection(int tileX, int tileY, byte blocked, int targetX, int targetY) {

		int[] result = new int[3];

		byte opposite = (byte) (blocked ^ 2);

		result[2] = blocked;

		// Distances of 65536 or more can never be chosen.
		int bestDistance = 65536;

		for (byte dir = 0; dir <= 3; dir++) {

			if (dir != opposite) {

				int candidateX = tileX + directionOffsets[dir][0];

				int candidateY = tileY + directionOffsets[dir][1];

				if (game.settings.tileFlags[cellIndex(candidateX, candidateY)] < 192) {

					int distance = distanceSquared(candidateX, candidateY, targetX, targetY);

					if (distance < bestDistance) {

						bestDistance = distance;

						result[2] = dir;

					}

				}

			}

		}

		result[0] = directionOffsets[result[2]][0];

		result[1] = directionOffsets[result[2]][1];

		return result;

	}

	/**
	 * Starts at a random direction and tries up to four in turn. It takes the first passable
	 * direction that is not the reverse of blocked. If none qualifies, four increments bring dir
	 * back to the random start.
	 */
	public int[] randomDirection(int tileX, int tileY, byte blocked) {

		int[] result = new int[3];

		byte opposite = (byte) (blocked ^ 2);

		byte dir = (byte) (random.nextInt() & 3);

		for (int attempt = 0; attempt < 4; attempt++) {

			if (dir != opposite) {

				int candidateX = tileX + directionOffsets[dir][0];

				int candidateY = tileY + directionOffsets[dir][1];

				if (game.settings.tileFlags[cellIndex(candidateX, candidateY)] < 192) {

					break;

				}

			}

			dir = (byte) ((dir + 1) & 3);

		}

		result[2] = dir;

		result[0] = directionOffsets[result[2]][0];

		result[1] = directionOffsets[result[2]][1];

		return result;

	}

	/**
	 * Pixels to tiles at 8 pixels per tile; integer division truncates toward zero.
	 */
	public int[] toTile(int pixelX, int pixelY) {

		int[] result = new int[2];

		result[0] = pixelX / 8;

		result[1] = pixelY / 8;

		return result;

	}

	// Index into the 32x32 tile grid, one column of 32 cells after another
	public int cellIndex(int tileX, int tileY) {

		// Masking makes negative or oversized coordinates wrap. Example: x = −1 gives 255·32 =
		// 8160, and 8160 & 0x3ff = 992, which is column 31.
		return (((tileX & 0xff) * 32) + (tileY & 0xff)) & 0x3ff;

	}

	/**
	 * Returns all actors to their start. Ghost 0 gets phase 1 so it begins outside, while ghosts 1
	 * to 3 wait in phase 0 for the release rules in update().
	 */
	public final void reset(boolean init) {

		game.settings.player.start();

		game.settings.fruit.reset();

		for (int i = 0; i < 4; i++) {

			game.settings.ghosts[i].reset();

		}

		game.settings.fruitValue = 0;

		game.settings.counter = 1431655765;

		game.settings.ghosts[0].phase = 1;

	}

	/**
	 * Draws twice: into screenImage at image-local coordinates (screen origin 18, 17 subtracted),
	 * and on g at screen coordinates, both centred.
	 */
	public final void drawSprite(Graphics g, int spriteIndex, int screenX, int screenY) {

		game.settings.screenImage.getGraphics().drawImage(game.settings.spriteImages[spriteIndex], screenX - 18, screenY - 17, 1 | 2);

		g.drawImage(game.settings.spriteImages[spriteIndex], screenX, screenY, 1 | 2);

	}

	/**
	 * True outside zones 3 to 28. Example: 2 and 29 are outside; 3 and 28 are not.
	 */
	public boolean isInTunnel(int tunnelZone) {

		return !((tunnelZone >= 3) && (tunnelZone < 29));

	}

	/**
	 * Clears pellet values 16, 18 and 20 to the empty value 64 in cells 64 to 959, which leaves
	 * the two outer columns on each side untouched.
	 */
	public void clearEatenPellets() {

		for (int i = 64; i != 960; i++) {

			int tileValue = game.settings.tileFlags[i];

			if ((tileValue == 16) || (tileValue == 18) || (tileValue == 20)) {

				game.settings.tileFlags[i] = (64);

			}

		}

	}

	/**
	 * Caps levelRow at 19, clears the per-level dot counters and rebuilds screenImage.
	 * loadLevel(0) later uses levelRow to pick the level.
	 */
	public void resetLevel() {

		short deathId = 0;

		if (game.settings.level < 20) {

			deathId = game.settings.level;

		} else {

			deathId = 19;

		}

		game.settings.levelRow = deathId;

		game.settings.fruitSpawnedA = false;

		game.settings.fruitSpawnedB = false;

		game.settings.dotsEaten = 0;

		game.settings.ghost1Dots = 0;

		game.settings.ghost2Dots = 0;

		game.settings.ghost3Dots = 0;

		game.settings.lifeLost = false;

		createMapImage();

	}

	/**
	 * Clears per-life state: actor state, the seven modeTimes thresholds and every timer, counter and
	 * flag used by update().
	 */
	public final void resetState() {

		game.settings.player.reset();

		for (int j = 0; j < 4; j++) {

			game.settings.ghosts[j].clearState();

		}

		for (int k = 0; k < 7; k++) {

			game.settings.modeTimes[k] = 0;

		}

		game.settings.modeStep = 0;

		game.settings.modeTime = 0;

		game.settings.counter = 0;

		game.settings.mouthTimer = 0;

		game.settings.mouthFrame = 0;

		game.settings.flashTimer = 0;

		game.settings.mouthFrame = 0;

		game.settings.speedBoost1 = false;

		game.settings.speedBoost2 = false;

		game.settings.boost1Dots = 0;

		game.settings.boost2Dots = 0;

		game.settings.ghost1DotLimit = 0;

		game.settings.ghost2DotLimit = 0;

		game.settings.ghost3DotLimit = 0;

		game.settings.idleTime = 0;

		game.settings.idleLimit = 0;

		game.settings.sharedDots = 0;

		game.settings.frightTime = 0;

		game.settings.frightTimer = 0;

		game.settings.ghostChain = 0;

		game.settings.fruitValue = 0;

		game.settings.caughtGhost = 0;

		game.settings.eatenGhost = 0;

		game.settings.eatPause = 0;

	}

	public void drawMap(Graphics g) {

		g.drawImage(game.settings.screenImage, 18, 17, 20);

	}

	public void drawPlayfield(Graphics g) {

		g.setClip(18, 17, 140, 155);

		g.drawImage(game.settings.backBuffer, 18, 17, 20);

	}

	/**
	 * Fills a w×h rectangle of screenImage at the tile's screen position in image-local
	 * coordinates, then draws backBuffer back through the same clip.
	 */
	public void fillCell(int tx, int ty, int w, int h, int color) {

		Graphics screenG = game.settings.screenImage.getGraphics();

		int[] screenCoords = toScreen(tx, ty);

		screenCoords[0] -= 18;

		screenCoords[1] -= 17;

		screenG.setColor(color);

		screenG.setClip(screenCoords[0], screenCoords[1], w, h);

		screenG.fillRect(screenCoords[0], screenCoords[1], w, h);

		screenG.drawImage(game.settings.backBuffer, 0, 0, 20);

	}

	public void blackoutArea(int tx, int ty, int w, int h) {

		Graphics screenG = game.settings.screenImage.getGraphics();

		int[] screenCoords = toScreen(tx, ty);

		screenCoords[0] -= 18;

		screenCoords[1] -= 17;

		screenG.setColor(0);

		// Unlike fillCell, the rectangle is centred on the converted point.
		screenG.setClip(screenCoords[0] - w / 2, screenCoords[1] - h / 2, w, h);

		screenG.fillRect(screenCoords[0] - w / 2, screenCoords[1] - h / 2, w, h);

		screenG.drawImage(game.settings.backBuffer, 0, 0, 20);

	}

	public void clipDrawMap(Graphics g, int clipX, int clipY, int w, int h) {

		g.setClip(clipX, clipY, w, h);

		g.drawImage(game.settings.screenImage, 18, 17, 20);

	}

	/**
	 * Map to screen. Coordinates are scaled by 5/8, x is mirrored around 240 and y is shifted by
	 * 8. Example: (128, 108) gives (18 + 70, 17 + 62) = (88, 79).
	 */
	public int[] toScreen(int mapX, int mapY) {

		int[] result = new int[2];

		result[0] = 18 + ((240 - mapX) * 5 >> 3);

		result[1] = 17 + (((mapY - 8) * 5) >> 3);

		return result;

	}

	public void drawScoreIcon(Graphics g, int tileX, int tileY) {

		int[] coords = toScreen(tileX, tileY);

		g.drawImage(game.settings.spriteImages[33], coords[0] - 18, (coords[1] - 17) + 0, 1 | 2);

	}

	/**
	 * Blacks out a 5×5 square near each of the four corners, offset by +4 in x and −4 in y
	 * in map units.
	 */
	public void erasePowerPellets(Graphics g) {

		for (int i = 0; i < 4; i++) {

			int[] coords = toScreen(corners[game.settings.mazeIndex][i][2] + 4, corners[game.settings.mazeIndex][i][3] - 4);

			g.setColor(0);

			g.fillRect(coords[0], coords[1], 5, 5);

		}

	}

	/**
	 * Draws only the corner cells still holding 20, the value createMapImage puts there.
	 */
	public void drawPowerPellets(Graphics g) {

		for (int i = 0; i < 4; i++) {

			if (game.settings.powerPellets[i] == 20) {

				int[] coords = toScreen(corners[game.settings.mazeIndex][i][2], corners[game.settings.mazeIndex][i][3]);

				g.drawImage(game.settings.spriteImages[game.powerPelletImages[game.settings.pathOffset]], coords[0], coords[1], 1 | 2);

			}

		}

	}

	public void drawBackdrop(Graphics g) {

		g.setClip(18, 17, 140, 155);

		g.drawImage(game.settings.frontBuffer, 18, 17, 20);

	}

	public void eraseGhosts(Graphics g) {

		for (int i = 0; i < 4; i++) {

			game.settings.ghosts[i].erase(g);

		}

	}

	public void erasePlayer(Graphics g) {

		game.settings.player.erase(g);

	}

	public void drawGhosts(Graphics g) {

		for (int i = 0; i < 4; i++) {

			game.settings.ghosts[i].paint(g);

		}

	}

	public void drawPlayer(Graphics g) {

		game.settings.player.paint(g);

	}

	/**
	 * Resets every cell to the empty value 64. Clearing mapDecoded forces the next drawMapData
	 * to decode again.
	 */
	public void initMap(boolean init) {

		game.settings.mapDecoded = false;

		for (int i = 0; i < 1024; i++) {

			game.settings.tileFlags[i] = (64);

		}

	}

	// Decodes the maze data (values below 128 skip cells) into the tile grid and, when
	// the map or image changed, redraws both mirrored halves into the target image
	public void drawMapData(int raw, int baseIndex) {

		Image target = null;

		// The decode is skipped only when the same map and target were drawn before and
		// mapDecoded is still set.
		if ((cachedImageType == baseIndex) && (cachedMap == raw)) {

			if (game.settings.mapDecoded) {

				return;

			}

		}

		int fourBitValue = 0;

		int scanPos = 0;

		int scanX = 0;

		int scanY = -1;

		int squareWidth = 30;

		int position = 0;

		Graphics g = null;

		// Drawing happens only when the map or target changed. Otherwise only the tile grid is
		// decoded again and g stays null. baseIndex 5 draws into frontBuffer; any other value
		// draws into backBuffer.
		if ((cachedImageType != baseIndex) || (cachedMap != raw)) {

			if (baseIndex == 5) {

				target = game.settings.frontBuffer;

			} else {

				target = game.settings.backBuffer;

			}

			g = target.getGraphics();

			g.setColor(0);

			g.fillRect(0, 0, target.getWidth(), target.getHeight());

		}

		while (true) {

			fourBitValue = game.settings.mazeLayouts[raw][position] & 255;

			// A zero byte ends the data and records the cache key. The cache is set only on a
			// complete decode.
			if (fourBitValue == 0) {

				game.settings.mapDecoded = true;

				cachedImageType = baseIndex;

				cachedMap = raw;

				return;

			}

			// A byte below 128 is a skip count n: n − 1 cells are passed over here, plus the usual
			// step below, and the following byte is the tile value. Example: 5 advances scanPos by
			// 5 in total.
			if (fourBitValue < 128) {

				fourBitValue--;

				scanPos += fourBitValue;

				scanY += fourBitValue;

				position++;

				fourBitValue = game.settings.mazeLayouts[raw][position] & 255;

			}

			scanPos++;

			if ((cachedImageType != baseIndex) || (cachedMap != raw)) {

				if (position == 1) {

					scanY = -1;

				}

				int screenX;

				int screenY;

				// Values 252 and above are stored but not drawn. Drawable values 208 to 251 map
				// onto the 44 entries of cellOffset.
				if ((scanY >= 0) && (fourBitValue < 252)) {

					screenX = scanX * 5;

					screenY = scanY * 5;

					int[] spriteOffset = cellOffset(fourBitValue - 208);

					if (g != null) {

						g.setClip(screenX, screenY, 5, 5);

						g.drawImage(game.settings.frameImages[baseIndex], screenX - spriteOffset[0], screenY - spriteOffset[1], 4 | 16);

					}

					// The mirrored half uses value ^ 1 and x = 135 − screenX.
					spriteOffset = cellOffset((fourBitValue ^ 1) - 208);

					if (g != null) {

						g.setClip(135 - screenX, screenY, 5, 5);

						g.drawImage(game.settings.frameImages[baseIndex], 135 - screenX - spriteOffset[0], screenY - spriteOffset[1], 4 | 16);

					}

				}

				// Rows run from 0 to 30; after that the scan moves to the next column.
				if (++scanY > squareWidth) {

					scanY = -1;

					scanX++;

				}

			}

			int cell = scanPos;

			// Each value is written twice: at its cell and, xor 1, at the mirrored column.
			game.settings.tileFlags[cell] = fourBitValue;

			// Same row in the mirrored column on the other half of the maze
			int mirrorCell = (1024 - 32) + ((scanPos & 31) * 2) - scanPos;

			game.settings.tileFlags[mirrorCell] = (fourBitValue ^ 1);

			position++;

		}

	}

	/**
	 * Converts a tile value minus 208 into the sprite-sheet pixel offset, at 5 pixels per cell.
	 * Example: index 6 maps to {7, 3}, giving (35, 15).
	 */
	private int[] cellOffset(int index) {

		int[] result = new int[2];

		int[][] coordMap = { { 0, 1 }, { 1, 1 }, { 2, 0 }, { 3, 0 }, { 3, 1 }, { 2, 1 }, { 7, 3 }, { 6, 3 }, { 4, 3 }, { 5, 3 }, { 0, 0 }, { 0, 0 }, { 1, 0 }, { 1, 0 }, { 4, 0 }, { 4, 0 },
				{ 5, 0 }, { 5, 0 }, { 0, 2 }, { 1, 2 }, { 7, 0 }, { 6, 0 }, { 3, 2 }, { 2, 2 }, { 4, 1 }, { 5, 1 }, { 7, 1 }, { 6, 1 }, { 0, 4 }, { 1, 4 }, { 5, 2 }, { 4, 2 }, { 6, 2 },
				{ 7, 2 }, { 0, 2 }, { 1, 2 }, { 3, 2 }, { 2, 2 }, { 1, 3 }, { 0, 3 }, { 2, 3 }, { 3, 3 }, { 2, 4 }, { 2, 4 } };

		result[0] = coordMap[index][0] * 5;

		result[1] = coordMap[index][1] * 5;

		return result;

	}

	/**
	 * Loads one levelSettings row. Level 0 means use levelRow instead. Example: level 2 loads
	 * timing row 4, dot limits {0, 0, 0}, boostLimits {40, 20}, frightTime 480, idleLimit 17·840 =
	 * 14280 and maze 1.
	 */
	public void loadLevel(int level) {

		if (level == 0) {

			level = levelIndices[game.settings.levelRow];

		}

		loadSpeedConfig(levelSettings[level][0]);

		loadDotLimits(levelSettings[level][2]);

		int speedIndex = levelSettings[level][3];

		game.settings.boost1Dots = boostLimits[speedIndex][0];

		game.settings.boost2Dots = boostLimits[speedIndex][1];

		game.settings.frightTime = speedValues[levelSettings[level][4]];

		game.settings.idleLimit = (17 * speedValues[levelSettings[level][5]]);

		game.settings.mazeIndex = levelSettings[level][6];

		game.settings.pathOffset = levelSettings[level][7];

	}

	/**
	 * Copies seven mask values into the player and ghosts. Items 3 and 2 go to ghost 0's
	 * boost1Mask and boost2Mask, in that order. The seven thresholds go into modeTimes for
	 * updateModeTimer.
	 */
	private void loadSpeedConfig(int configIndex) {

		game.settings.player.normalMask = levelTimings[configIndex][0][0];

		game.settings.player.frightenedMask = levelTimings[configIndex][0][1];

		game.settings.ghosts[0].boost1Mask = levelTimings[configIndex][0][3];

		game.settings.ghosts[0].boost2Mask = levelTimings[configIndex][0][2];

		for (int i = 0; i < 4; i++) {

			game.settings.ghosts[i].baseMask = levelTimings[configIndex][0][4];

			game.settings.ghosts[i].scaredMask = levelTimings[configIndex][0][5];

			game.settings.ghosts[i].tunnelMask = levelTimings[configIndex][0][6];

		}

		for (int j = 0; j < 7; j++) {

			game.settings.modeTimes[j] = levelTimings[configIndex][1][j];

		}

	}

	private void loadDotLimits(int tableIndex) {

		game.settings.ghost1DotLimit = dotLimits[tableIndex][0];

		game.settings.ghost2DotLimit = dotLimits[tableIndex][1];

		game.settings.ghost3DotLimit = dotLimits[tableIndex][2];

	}

	/**
	 * Builds a 140x155 screenImage from backBuffer. It marks every path cell and its mirror with
	 * pellet value 16, sets the visited entries and draws the pellet sprite on both halves.
	 * Exceptions are swallowed. It needs visited and tileFlags, which startGame creates.
	 */
	public void createMapImage() {

		try {

			game.settings.screenImage = Image.createImage(140, 155);

			Graphics g = game.settings.screenImage.getGraphics();

			g.setClip(0, 0, game.settings.screenImage.getWidth(), game.settings.screenImage.getHeight());

			g.drawImage(game.settings.backBuffer, 0, 0, 20);

			int scanY = -97;

			int scanX = 1;

			int fourBitPos = 0;

			int spriteIndex = game.pelletImages[game.settings.pathOffset];

			int rawData = 0;

			int mapIndex = 0;

			int posToWrite = 0;

			int squareCount = 30;

			// For a path of length L this is 2L + 4, which update() compares with dotsEaten to
			// detect a cleared level.
			game.settings.dotTotal = -1 + pathSteps[game.settings.mazeIndex].length * 2 + 5;

			for (int i = 0; i < pathSteps[game.settings.mazeIndex].length; i++) {

				game.settings.visited[game.settings.dotTotal - 4 - i] = true;

				game.settings.visited[i] = true;

				rawData = pathSteps[game.settings.mazeIndex][i];

				fourBitPos += rawData;

				scanY += rawData;

				mapIndex = 1024 - 32 + ((fourBitPos & 31) * 2) - fourBitPos;

				game.settings.tileFlags[fourBitPos] = 16;

				game.settings.tileFlags[mapIndex] = 16;

				// Past row 30 the drawing position moves to the next column.
				if (scanY >= squareCount) {

					scanY -= (squareCount + 1);

					scanX++;

					scanY--;

				}

				g.drawImage(game.settings.spriteImages[spriteIndex], 1 + (28 - scanX - 1) * 5 + 2, 0 + scanY * 5 + 2, 1 | 2);

				g.drawImage(game.settings.spriteImages[spriteIndex], 1 + scanX * 5 + 2, 0 + scanY * 5 + 2, 1 | 2);

			}

			drawScoreIcon(g, 128, 108);

			// The four corner cells start with value 20; drawPowerPellets draws only cells that
			// still hold it.
			game.settings.powerPellets[0] = 20;

			game.settings.powerPellets[1] = 20;

			game.settings.powerPellets[2] = 20;

			game.settings.powerPellets[3] = 20;

			for (int i = 0; i < 4; i++) {

				posToWrite = cellIndex(corners[game.settings.mazeIndex][i][0], corners[game.settings.mazeIndex][i][1]);

				game.settings.tileFlags[posToWrite] = game.settings.powerPellets[i];

			}

		} catch (Exception localException2) {

		}

	}

	/**
	 * Reverses savePellets. It writes 16 back to each path cell and mirror whose visited entry
	 * is true, and restores the four corner cells from powerPellets. The grid must already hold
	 * the maze, since cells not marked are left as they are.
	 */
	public void restorePellets() {

		int pos = 0;

		int mirrorPos;

		int fourBitPos;

		int posToWrite;

		for (fourBitPos = 0; fourBitPos < pathSteps[game.settings.mazeIndex].length; fourBitPos++) {

			pos += pathSteps[game.settings.mazeIndex][fourBitPos];

			mirrorPos = 1024 - 32 + (pos & 31) * 2 - pos;

			if (game.settings.visited[fourBitPos]) {

				game.settings.tileFlags[pos] = 16;

			}

			if (game.settings.visited[pathSteps[game.settings.mazeIndex].length * 2 - fourBitPos]) {

				game.settings.tileFlags[mirrorPos] = 16;

			}

		}

		for (fourBitPos = 0; fourBitPos < 4; fourBitPos++) {

			posToWrite = cellIndex(corners[game.settings.mazeIndex][fourBitPos][0], corners[game.settings.mazeIndex][fourBitPos][1]);

			game.settings.tileFlags[posToWrite] = game.settings.powerPellets[fourBitPos];

		}

	}

}
