import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player. posX/posY are pixel coordinates kept in 0..255 like a ghost's, so the side tunnels
 * wrap; tileX/tileY is the cell they lie in. The held keys pick the wanted direction, which is
 * taken at the next tile centre where its cell is open (below 192); a reversal is taken at once.
 * In the demo game the wanted direction is a random open one.
 */
public class PuckmanAI {
    public Maze maze;

    /** 0 while playing, 1 once caught by a ghost. */
    public int mode;

    /** Above 0 while the death animation runs: its frame + 1. */
    public int deathFrame;

    public int tileX, tileY;

    public int posX, posY;

    public int dirX, dirY;

    public boolean frightened;

    public int animFrame;

    public int facing;

    /** dotsEaten as of the last frame; Maze times the idle ghost release while they match. */
    public int lastDotsEaten;

    public int normalMask;

    public int frightenedMask;

    private byte dir, wish;

    private int timer;

    private int drawX, drawY;

    /** Sprite strips are ordered differently from direction codes, as for the ghosts. */
    private static final int[] dirFrames = { 2, 0, 1, 3 };

    public PuckmanAI(Maze maze) {
        this.maze = maze;
        this.start();
    }

    /**
     * Start cell: below the house, row 24, on the maze's centre line, heading left.
     */
    public void start() {
        this.posX = 128;
        this.posY = 196;
        this.tileX = this.posX >> 3;
        this.tileY = this.posY >> 3;
        this.dir = this.wish = 2;
        this.facing = 2;
        this.dirX = Maze.directionOffsets[2][0];
        this.dirY = Maze.directionOffsets[2][1];
        this.animFrame = 0;
    }

    public void reset() {
        this.mode = 0;
        this.deathFrame = 0;
        this.timer = 0;
        this.frightened = false;
    }

    /**
     * Once a frame: reads the keys while playing, or runs the death: a one second freeze, then
     * sound 4, vibration and eight frames, after which a life is taken and the game goes to state 4.
     */
    public void update() {
        GameSettings settings = this.maze.game.settings;

        if (this.mode == 0) {
            this.lastDotsEaten = settings.dotsEaten;
            int keys = SystemData.lastKey | SystemData.heldKeys;

            if ((keys & 0x401) != 0) {
                this.wish = 3;
            } else if ((keys & 0x10002) != 0) {
                this.wish = 1;
            } else if ((keys & 0x1004) != 0) {
                this.wish = 2;
            } else if ((keys & 0x4008) != 0) {
                this.wish = 0;
            }
            return;
        }

        this.timer += SystemData.frameTime;

        if (this.deathFrame == 0) {
            if (this.timer >= 1000) {
                this.timer = 0;
                this.deathFrame = 1;
                SystemData.soundEngine.playSound(4);
                SystemData.soundEngine.vibrate();
            }
        } else if (this.timer >= 150) {
            this.timer -= 150;

            if (++this.deathFrame > 8) {
                settings.lives--;
                settings.state = 4;
            }
        }
    }

    /**
     * One sub-step: a step gated by the speed mask like a ghost's, then the dot under the player
     * is eaten. The active fruit is eaten on the player's cell, moving or not, and its value shows
     * for two seconds.
     */
    public void move() {
        GameSettings settings = this.maze.game.settings;

        if (((this.frightened ? this.frightenedMask : this.normalMask) & settings.tickBit) != 0 && this.turn(settings)) {
            this.facing = this.dir;
            this.dirX = Maze.directionOffsets[this.dir][0];
            this.dirY = Maze.directionOffsets[this.dir][1];
            this.posX = (this.posX + this.dirX) & 0xFF;
            this.posY = (this.posY + this.dirY) & 0xFF;
            this.tileX = this.posX >> 3;
            this.tileY = this.posY >> 3;
            this.animFrame = settings.mouthFrame & 1;
            this.eat(settings);
        }

        if (settings.fruitValue != 0 && this.tileX == settings.fruit.mapX && this.tileY == settings.fruit.mapY) {
            this.maze.addScore(settings.fruitValue);
            SystemData.soundEngine.playSound(5);
            settings.fruitValue = 0;
            this.maze.game.queueEvent(16, false, null);
            this.maze.game.queueEvent(17, false, null);
            this.maze.game.addTask(new Task(10, 2000));
        }
    }

    /**
     * Sets the direction of the next step and tells whether there is one: at a tile centre the
     * wanted direction is taken if its cell is open, else the player goes on or stops at the wall;
     * between centres only a reversal is taken.
     */
    private boolean turn(GameSettings settings) {
        if ((this.posX & 7) == 4 && (this.posY & 7) == 4) {
            if (settings.demo) {
                this.wish = (byte) this.maze.randomDirection(this.tileX, this.tileY, this.dir)[2];
            }

            if (this.isOpen(this.wish)) {
                this.dir = this.wish;
            }
            return this.isOpen(this.dir);
        }

        if (this.wish == (this.dir ^ 2)) {
            this.dir = this.wish;
        }
        return true;
    }

    private boolean isOpen(int d) {
        return this.maze.game.settings.tileFlags[this.maze.cellIndex(this.tileX + Maze.directionOffsets[d][0], this.tileY + Maze.directionOffsets[d][1])] < 192;
    }

    /**
     * A dot (16) or power pellet (20) under the player is eaten; a power pellet frightens every
     * ghost out in the maze or in the house.
     */
    private void eat(GameSettings settings) {
        int cell = this.maze.cellIndex(this.tileX, this.tileY);
        int value = settings.tileFlags[cell];

        if (value == 16 || value == 20) {
            settings.tileFlags[cell] = 64;
            settings.dotsEaten++;
            this.maze.countDot();
            this.maze.addScore(value == 16 ? 0 : 1);
            this.maze.fillCell((this.tileX << 3) + 8, this.tileY << 3, 5, 5, 0);

            if (value == 20) {
                // Stops the blink from drawing the eaten pellet again.
                for (int i = 0; i < 4; i++) {
                    if (this.maze.cellIndex(this.maze.corners[settings.mazeIndex][i][0], this.maze.corners[settings.mazeIndex][i][1]) == cell) {
                        settings.powerPellets[i] = 64;
                    }
                }

                this.frightened = true;
                settings.frightTimer = settings.frightTime;
                settings.ghostChain = 0;

                for (int i = 0; i < 4; i++) {
                    if (settings.ghosts[i].leaveState == 0) {
                        settings.ghosts[i].scared = true;
                        settings.ghosts[i].reversePending = true;
                    }
                }
            }
        }
    }

    /**
     * Redraws the maze under the rectangle of the last paint, which erases the player.
     */
    public void erase(Graphics g) {
        this.maze.clipDrawMap(g, this.drawX, this.drawY, 11, 11);
    }

    /**
     * Draws one 11x11 frame: of the death strip (images[39]) while dying, else of the strip for
     * the facing direction (images[35..38]). Only x 18 to 158 is drawn, as for the ghosts.
     */
    public void paint(Graphics g) {
        Image img;
        int frame;

        if (this.deathFrame > 0) {
            img = this.maze.game.settings.spriteImages[39];
            frame = this.deathFrame - 1;
        } else {
            img = this.maze.game.settings.spriteImages[35 + dirFrames[this.facing]];
            frame = this.animFrame;
        }

        int[] pos = this.maze.toScreen(this.posX, this.posY);
        this.drawX = pos[0] - 5;
        this.drawY = pos[1] - 5;

        int left = Math.max(this.drawX, 18);
        int right = Math.min(this.drawX + 11, 158);

        if (right > left) {
            g.setClip(left, this.drawY, right - left, 11);
            g.drawImage(img, this.drawX - frame * 11, this.drawY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
