/*
 * Drives one of four ghosts on a tile maze. Each frame, move decides from per-ghost speed masks
 * whether the ghost moves at all; advance then applies one step along the current axis. At a tile
 * centre, enterTile commits the queued step and queues the next one, either at random or toward a
 * target that updateTarget picks through Maze.chooseDirection. Position is held three ways: pixel
 * xPos/yPos, steering tile tileX/tileY, and mapX/mapY derived by Maze.toTile. Until phase reaches
 * 1, updatePhase moves the ghost inside and out of the house; after capture, returnHome walks the
 * leaveState sequence back to its home tile, and paint records the rectangle that erase later
 * restores.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GhostAI {
    /**
     * Owning maze; all shared game state (settings, player, other ghosts, timers, sprites) is
     * reached through maze.game.settings.
     */
    public Maze maze;

    /**
     * Pixel position. advance and enterTile mask it to 0..255, so a step past 255 wraps to 0;
     * updatePhase and returnHome add steps without masking.
     */
    public int xPos, yPos;

    /**
     * Tile being entered, used for steering. enterTile advances it by a whole queued step at each
     * tile centre and wraps column -1 to 31 and 32 to 0.
     */
    public int tileX, tileY;

    /**
     * Tile under the pixel position, refreshed from Maze.toTile after every pixel step; move tests
     * it against the tunnel zones.
     */
    public int mapX, mapY;

    /**
     * Index 0..3 into paramTable; it also selects the speed-mask rules in move, the house path and
     * the targeting rule in updateTarget.
     */
    public int ghostType;

    /**
     * Top-left corner of the last painted rectangle; erase redraws the maze over this area using
     * drawWidth and drawHeight.
     */
    public int drawX, drawY;

    /**
     * Offset added to the pixel position on each move; it is one row of Maze.directionOffsets.
     */
    public int stepX, stepY;

    /**
     * Step queued for the next tile centre; enterTile copies it into stepX/stepY and then replaces
     * it with a new choice.
     */
    public int nextStepX, nextStepY;

    /**
     * Toggled between 0 and 1 by animate; paint multiplies it by 9 to select a column of the
     * sprite strip.
     */
    public int animFrame;

    /**
     * Zero until the first paint, so an erase before any paint passes an empty rectangle.
     */
    public int drawWidth = 0, drawHeight = 0;

    /**
     * Scatter corner 0..3, drawn at random in reset; updateTarget uses it to index maze.corners
     * for the current level.
     */
    private int cornerIndex = 0;

    /**
     * Direction codes that index Maze.directionOffsets. lastDir holds the heading actually
     * travelled, and the code turns the ghost round with lastDir ^ 2.
     */
    public byte lastDir, dir;

    /**
     * Speed masks are ANDed with settings.tickBit each frame; a zero result skips the frame, so
     * more set bits mean more moving frames. clearState zeroes all five.
     */
    public int baseMask;

    public int tunnelMask;

    public int scaredMask;

    public int boost1Mask;

    public int boost2Mask;

    /**
     * While scared with frightTimer below 256, the value 18 selects sprite 6 and any other value
     * selects sprite 61.
     */
    public int imageVariant;

    /**
     * 0 in normal play. Non-zero while returning home after capture: 1 follows the maze to
     * (128,100), 2 moves in direction 1 down to yPos 128, and 3 or 4 slide ghosts 2 or 3 sideways.
     * move does nothing unless this is 0.
     */
    public int leaveState;

    /**
     * 1 means out in the maze and moved by move. Other values are handled by updatePhase: 0 inside
     * the house, 2 stepping out, 3 sliding to the centre column.
     */
    public int phase;

    /**
     * Selects scaredMask in move and the random or homeward steering in enterTile, and makes paint
     * use the fright sprites.
     */
    public boolean scared = false;

    /**
     * Consumed at the next tile centre, where enterTile turns the ghost to lastDir ^ 2 before
     * committing the step.
     */
    public boolean reversePending = false;

    /**
     * Result of Maze.isInTunnel for the current column, refreshed in enterTile; while it is true,
     * neither enterTile nor updateTarget queues a new step.
     */
    public boolean inTunnel = false;

    /**
     * Sprite index of this ghost's first direction frame; paint adds the direction frame 0..3 to
     * it.
     */
    private byte imageBase = 0;

    private static Random random = new Random();

    // Per ghost: start x, start y, tile x, tile y, direction, image base
    private static final byte[][] paramTable = {
        {-128, 100, 16, 12, 2, 2},
        {-128, 124, 16, 15, 1, 45},
        {-112, 124, 18, 15, 3, 29},
        {112, 124, 14, 15, 3, 8}
    };

    /**
     * reset indexes paramTable with ghostType, so any value outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public GhostAI(byte ghostType, Maze maze) {
        this.ghostType = ghostType;
        this.maze = maze;
        this.reset();
        this.animFrame = 0;
    }

    /**
     * Frames freeze while eatPause is non-zero, which is also when paint shows the score image for
     * the caught ghost.
     */
    public void animate() {
        if (this.maze.game.settings.eatPause == 0) {
            this.animFrame ^= 1;
        }
    }

    /**
     * Only move runs here; house and return movement are in updatePhase and returnHome, which this
     * method does not call.
     */
    public void update() {
        this.move();
    }

    /**
     * Moves the ghost only when it is out in the maze (phase 1) and not travelling home
     * (leaveState 0). A mask gates each frame: if the bit in tickBit is clear, the ghost skips
     * this frame. The first matching case picks the mask: tunnel rows use tunnelMask, then
     * scared uses scaredMask, then ghost 0 alone may use boost2Mask or boost1Mask, and otherwise
     * baseMask. A tunnel zone is row [2] with mapX at or left of [0], or at or right of [1]. There
     * are two zones per level, and they apply only while mazeIndex is below 3.
     */
    public void move() {
        int level = this.maze.game.settings.mazeIndex;

        if (this.leaveState == 0 && this.phase == 1) {
            this.maze.updateGhostReleases();

            // The ghost only moves on frames whose bit is set in the active speed mask
            switch (this.ghostType) {
                case 0:
                    this.maze.updateGhostReleases();
                    // For example, if spawnTable[level][0] were {5, 26, 15}, a ghost at mapX 3 on
                    // mapY 15 would be inside a tunnel zone and gated by tunnelMask. With tickBit
                    // 4 and a mask of 6, the AND gives 4 and the ghost moves.
                    if (this.maze.game.settings.mazeIndex < 3 &&
                        ((this.mapY == this.maze.game.settings.spawnTable[level][0][2] &&
                          (this.mapX <= this.maze.game.settings.spawnTable[level][0][0] ||
                           this.mapX >= this.maze.game.settings.spawnTable[level][0][1])) ||
                         (this.mapY == this.maze.game.settings.spawnTable[level][1][2] &&
                          (this.mapX <= this.maze.game.settings.spawnTable[level][1][0] ||
                           this.mapX >= this.maze.game.settings.spawnTable[level][1][1])))) {
                        if ((this.tunnelMask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if (this.scared) {
                        if ((this.scaredMask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if (this.maze.game.settings.speedBoost2) {
                        if ((this.boost2Mask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if (this.maze.game.settings.speedBoost1) {
                        if ((this.boost1Mask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if ((this.baseMask & this.maze.game.settings.tickBit) == 0) {
                        return;
                    }
                    break;

                default:
                    // Ghosts 1..3 have no boost masks, so outside the tunnel, and when not scared,
                    // baseMask alone sets their speed.
                    if (this.maze.game.settings.mazeIndex < 3 &&
                        ((this.mapY == this.maze.game.settings.spawnTable[level][0][2] &&
                          (this.mapX <= this.maze.game.settings.spawnTable[level][0][0] ||
                           this.mapX >= this.maze.game.settings.spawnTable[level][0][1])) ||
                         (this.mapY == this.maze.game.settings.spawnTable[level][1][2] &&
                          (this.mapX <= this.maze.game.settings.spawnTable[level][1][0] ||
                           this.mapX >= this.maze.game.settings.spawnTable[level][1][1])))) {
                        if ((this.tunnelMask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if (this.scared) {
                        if ((this.scaredMask & this.maze.game.settings.tickBit) == 0) {
                            return;
                        }
                    } else if ((this.baseMask & this.maze.game.settings.tickBit) == 0) {
                        return;
                    }
                    break;
            }

            this.advance();
        }
    }

    /**
     * Restores the spawn position, direction and image from paramTable, and picks a new scatter
     * corner. Phase, leaveState, scared and the masks are left alone; clearState resets those.
     */
    public void reset() {
        byte[] params = paramTable[this.ghostType];

        // & 0xFF reads the signed bytes as 0..255, so -128 becomes 128 and -112 becomes 144.
        this.xPos = params[0] & 0xFF;
        this.yPos = params[1] & 0xFF;
        this.tileX = params[2] & 0xFF;
        this.tileY = params[3] & 0xFF;
        this.mapX = params[2] & 0xFF;
        this.mapY = params[3] & 0xFF;
        // dir and lastDir start equal, so a reversal before the first tile centre turns back
        // against the spawn heading.
        this.dir = this.lastDir = params[4];
        this.imageBase = params[5];

        this.nextStepX = this.stepX = Maze.directionOffsets[this.dir][0];
        this.nextStepY = this.stepY = Maze.directionOffsets[this.dir][1];
        this.stepX = Maze.directionOffsets[this.dir][0];
        this.stepY = Maze.directionOffsets[this.dir][1];

        // nextInt() % 4 lies in -3..3, so Math.abs keeps the index in 0..3.
        this.cornerIndex = Math.abs(random.nextInt() % 4);
    }

    /**
     * With every mask at zero, the speed gate in move fails on every frame, and phase 0
     * keeps it from running at all.
     */
    public void clearState() {
        this.boost1Mask = 0;
        this.boost2Mask = 0;
        this.baseMask = 0;
        this.scaredMask = 0;
        this.tunnelMask = 0;
        // leaveState 0 and phase 0 hand the ghost back to the in-house sequence of updatePhase.
        this.leaveState = 0;
        this.phase = 0;
        this.scared = false;
        this.reversePending = false;
    }

    /**
     * Only the axis of travel is tested. When its low three bits equal 4 (the tile centre, e.g.
     * yPos 100), enterTile makes that frame's move and may change direction. Otherwise the ghost
     * takes one plain step.
     */
    public void advance() {
        if (this.stepY != 0) {
            if ((this.yPos & 7) == 4) {
                this.enterTile();
            } else {
                this.xPos += this.stepX;
                this.yPos += this.stepY;
                // Masking wraps the position, so xPos 255 plus a step of 1 becomes 0.
                this.xPos &= 0xFF;
                this.yPos &= 0xFF;

                // mapX/mapY must be refreshed after every pixel step because move tests the tunnel
                // zones against them on the next frame.
                int[] pos = this.maze.toTile(this.xPos, this.yPos);
                this.mapX = pos[0];
                this.mapY = pos[1];
            }
        } else {
            if ((this.xPos & 7) == 4) {
                this.enterTile();
            } else {
                this.xPos += this.stepX;
                this.yPos += this.stepY;
                this.xPos &= 0xFF;
                this.yPos &= 0xFF;

                int[] pos = this.maze.toTile(this.xPos, this.yPos);
                this.mapX = pos[0];
                this.mapY = pos[1];
            }
        }
    }

    /**
     * Repaints the maze over the rectangle stored by the last paint, which clears the old sprite
     * before the next draw.
     */
    public void erase(Graphics g) {
        this.maze.clipDrawMap(g, this.drawX, this.drawY, this.drawWidth, this.drawHeight);
    }

    /**
     * Picks a sprite for the current state and centres it on the Maze.toScreen point. It stores
     * that rectangle for erase and clips drawing to screen columns 18..157.
     */
    public void paint(Graphics g) {
        int dirFrame = 0;
        Image img;
        int width;
        int height;
        int srcX;

        // Directions 0, 1, 2 and 3 map to frames 2, 0, 1 and 3 within each ghost's image set.
        switch (this.dir) {
            case 0:
                dirFrame = 2;
                break;
            case 1:
                dirFrame = 0;
                break;
            case 2:
                dirFrame = 1;
                break;
            case 3:
                dirFrame = 3;
                break;
        }

        // A returning ghost is drawn as a 6-pixel-wide direction image taken from slot 20 onward.
        if (this.leaveState != 0) {
            img = this.maze.game.settings.spriteImages[20 + dirFrame];
            width = 6;
            height = img.getHeight();
            srcX = 0;
        } else if (this.maze.game.settings.eatPause != 0 && this.ghostType + 1 == this.maze.game.settings.caughtGhost) {
            img = this.maze.game.settings.spriteImages[this.maze.ghostScoreImage];
            width = img.getWidth();
            height = img.getHeight();
            srcX = 0;
        } else {
            if (this.scared) {
                // Below 256 fright ticks the sprite depends on imageVariant; from 256 upward it is
                // always sprite 6.
                if (this.maze.game.settings.frightTimer < 256) {
                    if (this.imageVariant == 18) {
                        img = this.maze.game.settings.spriteImages[6];
                    } else {
                        img = this.maze.game.settings.spriteImages[61];
                    }
                } else {
                    img = this.maze.game.settings.spriteImages[6];
                }
            } else {
                img = this.maze.game.settings.spriteImages[this.imageBase + dirFrame];
            }

            width = 9;
            height = 9;
            // The strip holds 9-pixel frames side by side; drawing it 9 pixels further left per
            // frame lets the clip show frame animFrame.
            srcX = this.animFrame * 9;
        }

        int[] pos = this.maze.toScreen(this.xPos, this.yPos);
        // Half the size is subtracted to centre the sprite: a screen x of 100 with width 9 gives
        // drawX 96.
        this.drawX = pos[0] - (width >> 1);
        this.drawY = pos[1] - (height >> 1);
        this.drawWidth = width;
        this.drawHeight = height;

        int clipLeft = 0;
        int clipStart = this.drawX;

        // Left playfield edge at x 18. For drawX 14, clipLeft is 4 and the clip starts at 18 with
        // width 9 - 4 = 5.
        if (this.drawX < 18) {
            if (this.drawX + 9 < 18) {
                return;
            }
            clipLeft = 18 - this.drawX;
            clipStart = 18;
        } else if (this.drawX > 158 - width) {
            if (this.drawX > 158) {
                return;
            }
            clipLeft = width - (158 - this.drawX);
        }

        g.setClip(clipStart, this.drawY, width - clipLeft, height);
        // Anchor 4|2 is LEFT|VCENTER, so the image's vertical middle sits on the screen y while
        // the clip selects the frame.
        g.drawImage(img, this.drawX - srcX, pos[1], 4 | 2);
    }

    /**
     * Runs at each tile centre. It commits the queued step, moves one step, and then queues the
     * step for the next centre.
     */
    private void enterTile() {
        boolean canTurn = false;

        this.inTunnel = false;
        if (this.tileX == -1) this.tileX = 31;
        if (this.tileX == 32) this.tileX = 0;

        // When isInTunnel is true, nextStep is left unchanged and the ghost keeps its heading
        // through this tile.
        this.inTunnel = this.maze.isInTunnel(this.tileX);
        if (!this.inTunnel) {
            if (this.scared) {
                canTurn = true;
            } else if (this.tileY == 12 || this.tileY == 24) {
                if (this.tileX < 13 || this.tileX > 18) {
                    canTurn = true;
                }
            } else {
                canTurn = true;
            }
        }

        // A pending reversal replaces the queued step with the opposite of lastDir, so the turn
        // happens at this centre.
        if (this.reversePending) {
            this.reversePending = false;
            this.dir = (byte)(this.lastDir ^ 2);
            this.nextStepX = Maze.directionOffsets[this.dir][0];
            this.nextStepY = Maze.directionOffsets[this.dir][1];
        }

        // The tile coordinates jump a whole tile here while the pixel position moves one step, so
        // tileX/tileY name the tile now being entered.
        this.tileX += this.nextStepX;
        this.tileY += this.nextStepY;
        this.stepX = this.nextStepX;
        this.stepY = this.nextStepY;
        // lastDir records the heading now being travelled, before dir is overwritten with the next
        // choice below.
        this.lastDir = this.dir;
        this.xPos += this.stepX;
        this.yPos += this.stepY;
        this.xPos &= 0xFF;
        this.yPos &= 0xFF;

        int[] nextPos = this.maze.toTile(this.xPos, this.yPos);
        this.mapX = nextPos[0];
        this.mapY = nextPos[1];

        // Scared ghosts pick a random step while in normal play; during a return (leaveState
        // non-zero) they head for tile (16,12).
        if (this.scared) {

            if (!this.inTunnel) {
                int[] targetStep;
                if (this.leaveState == 0) {
                    targetStep = this.maze.randomDirection(this.tileX, this.tileY, this.dir);
                } else {
                    targetStep = this.maze.chooseDirection(this.tileX, this.tileY, this.dir, 16, 12);
                }
                this.nextStepX = targetStep[0];
                this.nextStepY = targetStep[1];
                this.dir = (byte)targetStep[2];
            }
        } else {
            // The target is computed from the tile just entered, and the step it yields is used at
            // the following tile centre.
            this.updateTarget();
        }
    }

    /**
     * Moves ghosts whose phase is not 1 by one step per call, with no speed mask. Ghost 0 in phase
     * 0 goes straight out; ghosts 1..3 bounce, slide to the centre, then step out.
     */
    public void updatePhase() {
        if (this.phase != 1) {
            switch (this.ghostType) {
                case 0:
                    if (this.phase == 0) {
                        this.stepOutOfHouse();
                    }
                    break;

                case 1:
                case 2:
                case 3:
                    if (this.phase == 0) {
                        // Reaching yPos 120 or 128 turns the ghost back with lastDir ^ 2, so it
                        // oscillates between those rows.
                        if (this.yPos == 120 || this.yPos == 128) {
                            this.dir = (byte)(this.lastDir ^ 2);
                            this.nextStepX = Maze.directionOffsets[this.dir][0];
                            this.nextStepY = Maze.directionOffsets[this.dir][1];
                        }

                        this.lastDir = this.dir;
                        this.xPos += this.nextStepX;
                        this.yPos += this.nextStepY;
                    } else if (this.phase == 2) {
                        this.stepOutOfHouse();
                    } else if (this.phase == 3 && this.ghostType != 1) {
                        // Ghost 2 moves in direction 0 from its start x of 144, and ghost 3 in
                        // direction 2 from 112. On reaching xPos 128 they switch to phase 2 and
                        // step out.
                        byte newDir = (byte)(this.ghostType == 2 ? 0 : 2);
                        this.xPos += Maze.directionOffsets[newDir][0];
                        this.yPos += Maze.directionOffsets[newDir][1];
                        this.dir = newDir;
                        this.lastDir = newDir;

                        if (this.xPos == 128) {
                            this.phase = 2;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each call advances the return sequence one step: maze travel, a drop in direction 1 to yPos
     * 128, then for ghosts 2 and 3 a sideways slide to x 144 or 112.
     */
    public void returnHome() {
        if (this.leaveState == 0) {
            return;
        }

        if (this.leaveState == 1) {
            this.advance();
            // Equality is exact, so the switch to state 2 happens only on the call whose step
            // lands on (128,100).
            if (this.xPos == 128 && this.yPos == 100) {
                this.leaveState = 2;
            }
            return;
        }

        if (this.leaveState == 2) {
            // State 2 moves one step in direction 1 before the per-ghost checks, so those checks
            // see the new yPos.
            this.xPos += Maze.directionOffsets[1][0];
            this.yPos += Maze.directionOffsets[1][1];
            this.lastDir = 1;
            this.dir = 1;
        }

        switch (this.ghostType) {
            case 0:
            case 1:
                if (this.leaveState == 2 && this.yPos == 128) {
                    // Ghosts 0 and 1 finish on tile (16,15), and phase 0 returns them to
                    // updatePhase.
                    this.mapX = this.tileX = 16;
                    this.mapY = this.tileY = 15;
                    this.leaveState = 0;
                    this.phase = 0;
                    this.scared = false;
                }
                break;

            case 2:
                if (this.leaveState == 2) {
                    if (this.yPos == 128) {
                        this.leaveState = 3;
                    }
                } else if (this.leaveState == 3) {
                    // Ghost 2 slides in direction 2 until xPos 144, tile (18,15), which is its
                    // spawn x in paramTable.
                    this.xPos += Maze.directionOffsets[2][0];
                    this.yPos += Maze.directionOffsets[2][1];
                    this.dir = 2;
                    this.lastDir = 2;

                    if (this.xPos == 144) {
                        this.mapX = this.tileX = 18;
                        this.mapY = this.tileY = 15;
                        this.leaveState = 0;
                        this.phase = 0;
                        this.scared = false;
                    }

                    this.phase = 3;
                }
                break;

            case 3:
                if (this.leaveState == 2) {
                    if (this.yPos == 128) {
                        this.leaveState = 4;
                    }
                } else if (this.leaveState == 4) {
                    // Ghost 3 slides in direction 0 until xPos 112, tile (14,15), which is its
                    // spawn x in paramTable.
                    this.xPos += Maze.directionOffsets[0][0];
                    this.yPos += Maze.directionOffsets[0][1];
                    this.dir = 0;
                    this.lastDir = 0;

                    if (this.xPos == 112) {
                        this.mapX = this.tileX = 14;
                        this.mapY = this.tileY = 15;
                        this.leaveState = 0;
                        this.phase = 0;
                        this.scared = false;
                    }

                    this.phase = 3;
                }
                break;
        }
    }

    /**
     * Moves in direction 3 until y reaches 100. Then it snaps to tile (16,12), heads in direction
     * 2, and hands control to move through phase 1.
     */
    private void stepOutOfHouse() {
        this.xPos += Maze.directionOffsets[3][0];
        this.yPos += Maze.directionOffsets[3][1];
        this.dir = 3;
        this.lastDir = 3;

        if (this.yPos == 100) {
            this.tileX = 16;
            this.tileY = 12;
            // Step and queued step are set together so the ghost keeps heading in direction 2
            // until enterTile queues another.
            this.stepX = this.nextStepX = Maze.directionOffsets[2][0];
            this.stepY = this.nextStepY = Maze.directionOffsets[2][1];
            this.lastDir = 2;
            this.dir = 2;
            this.phase = 1;
        }
    }

    /**
     * Picks a target tile and, unless isInTunnel held, the step toward it. The fallback target is
     * this level's scatter corner selected by cornerIndex. The player is used on odd modeStep, and
     * for ghost 0 also while speedBoost1 is set. Targets may lie outside the grid and are passed
     * on unchanged.
     */
    public void updateTarget() {
        int targetX = 0;
        int targetY = 0;
        int baseX = this.maze.corners[this.maze.game.settings.mazeIndex][this.cornerIndex][0];
        int baseY = this.maze.corners[this.maze.game.settings.mazeIndex][this.cornerIndex][1];

        switch (this.ghostType) {
            case 0:
                if ((this.maze.game.settings.modeStep & 1) != 1 && !this.maze.game.settings.speedBoost1) {
                    targetX = baseX;
                    targetY = baseY;
                } else {
                    targetX = this.maze.game.settings.player.tileX;
                    targetY = this.maze.game.settings.player.tileY;
                }
                break;

            case 1:
                if ((this.maze.game.settings.modeStep & 1) == 1) {
                    // Ghost 1 aims four tiles ahead of the player, because << 2 multiplies by 4. A
                    // player at (10,20) with dirX 1 gives (14,20).
                    targetX = this.maze.game.settings.player.tileX + (this.maze.game.settings.player.dirX << 2);
                    targetY = this.maze.game.settings.player.tileY + (this.maze.game.settings.player.dirY << 2);
                } else {
                    targetX = baseX;
                    targetY = baseY;
                }
                break;

            case 2:
                if ((this.maze.game.settings.modeStep & 1) == 1) {
                    // Mirror the first ghost's tile around the point two tiles ahead of the player
                    int sumX = this.maze.game.settings.player.tileX + (this.maze.game.settings.player.dirX << 1);
                    int sumY = this.maze.game.settings.player.tileY + (this.maze.game.settings.player.dirY << 1);
                    // With the player at (10,20) and dirX 1 the sum is (12,20); ghost 0 at (8,18)
                    // then gives a target of (16,22).
                    targetX = (sumX << 1) - this.maze.game.settings.ghosts[0].tileX;
                    targetY = (sumY << 1) - this.maze.game.settings.ghosts[0].tileY;
                } else {
                    targetX = baseX;
                    targetY = baseY;
                }
                break;

            case 3:
                if ((this.maze.game.settings.modeStep & 1) == 1) {
                    // Ghost 3 chases only while Maze.distanceSquared is 64 or more; nearer than
                    // that it heads for its corner.
                    if (this.maze.distanceSquared(this.tileX, this.tileY, this.maze.game.settings.player.tileX, this.maze.game.settings.player.tileY) >= 64) {
                        targetX = this.maze.game.settings.player.tileX;
                        targetY = this.maze.game.settings.player.tileY;
                    } else {
                        targetX = baseX;
                        targetY = baseY;
                    }
                } else {
                    targetX = baseX;
                    targetY = baseY;
                }
                break;
        }

        // chooseDirection returns {stepX, stepY, dir}; the new step is only queued and takes
        // effect at the next tile centre.
        if (!this.inTunnel) {
            int[] stepTarget = this.maze.chooseDirection(this.tileX, this.tileY, this.dir, targetX, targetY);
            this.nextStepX = stepTarget[0];
            this.nextStepY = stepTarget[1];
            this.dir = (byte)stepTarget[2];
        }
    }
}
