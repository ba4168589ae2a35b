import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Bonus fruit that enters from a side tunnel, follows the waypoints route and leaves again. It
 * reuses GhostAI movement but keeps its own route stage and animation timer.
 */
public class FruitAI extends GhostAI
{
     private byte stage = 0;
     private int timer;  

     /**
      * Route in tile coordinates, visited in order by stage 0..3. The array reference is final but
      * row 3 is rewritten on every spawn with the exit column (0 or 32) and a spawnTable row.
      */
     private final byte[][] waypoints = {
		 {11, 18},
		 {20, 12},
		 {11, 18},
		 {0, 0},
	 };
	 
	 /**
	  * One row per level 0..6: {fruitImage, fruitValue, fruitScoreImage}. Levels 7 and up pick a
	  * random row. Every fruitValue is nonzero, so a spawned fruit blocks further spawns
	  * until update clears it.
	  */
	 public final int[][] fruitTable = {
		 {  7, 6, 12 },
		 { 55, 7, 15 },
		 { 34, 8, 17 },
		 { 53, 9, 19 },
		 {  0, 10, 13 },
		 { 40, 11, 16 },
		 {  1, 12, 18 }
	 };

     public FruitAI(byte ghostType, Maze maze)
     {
          super(ghostType, maze);
     }

     /**
      * Places the fruit at the first spawnTable entry facing direction 2, with the animation timer
      * expired so the first animate call flips the frame at once.
      */
     public void reset()
     {
          leaveState = 0;
	      xPos = maze.game.settings.spawnTable[0][0][0];
	      yPos = maze.game.settings.spawnTable[0][0][2];
	
	      tileX = mapX = (xPos - 30) << 3;
	      tileY = mapY = (yPos - 32) << 3;

          lastDir = 2;
          dir = 2;
          timer = 0;
		  
          nextStepX = stepX = Maze.directionOffsets[dir][0];
          nextStepY = stepY = Maze.directionOffsets[dir][1];
     }

     /**
      * Resets the inherited ghost flags so the fruit never acts scared, reversing or home-bound.
      */
     public void clearState()
     {
          leaveState = 0;
          boost1Mask = 0;
          boost2Mask = 0;
          baseMask = 0;
          scaredMask = 0;
          tunnelMask = 0;
          phase = 0;
          leaveState = 0;
          scared = false;
          reversePending = false;
     }

     /**
      * The waypoint check runs before moving, so a stage advances on the tick the fruit stands on
      * that tile.
      */
     public void update()
     {
          if ((tileX == waypoints[stage][0]) && (tileY == waypoints[stage][1]))
          {
               // Stage 3 is the exit tile; reaching it ends the run.
               if (stage < 3) stage++;
               else {
			         stage = 0;
			         // Clearing fruitValue is what lets checkSpawn start another fruit.
			         maze.game.settings.fruitValue = 0;
					 maze.game.queueEvent(16, false, null);
		       }
          }
		
          // Movement is skipped on ticks where tickBit has none of the 0x22222222 bits set,
          // which slows the fruit without affecting the stage check above.
          if ((maze.game.settings.tickBit & 0x22222222) == 0)
               return;
			   
          advance();
     }

     /**
      * Steers toward the waypoint of the current stage. chooseDirection returns {stepX, stepY, dir}.
      */
     public void updateTarget()
     {
		 byte targetX = waypoints[stage][0];
		 byte targetY = waypoints[stage][1];
		 int[] tmp = maze.chooseDirection(tileX, tileY, dir, targetX, targetY);

          nextStepX = tmp[0];
          nextStepY = tmp[1];
           dir = (byte)tmp[2];
     }

     /**
      * Only runs while player.mode is 0 and no fruit is active (fruitValue 0). Needs mazeIndex in
      * 0..3, since spawnTable is indexed by it.
      */
     public void checkSpawn()
     {
          if (maze.game.settings.player.mode == 0)
		  {
			   if (maze.game.settings.fruitValue != 0) return;
			   
			   int spawnOnScreen = 0;
			   
			   // Each of the two dot counts, 70 and 170, can spawn at most one fruit while its
			   // fruitSpawned flag stays set.
			   if (maze.game.settings.dotsEaten == 70)
			   if (!maze.game.settings.fruitSpawnedA)
			   {
				    maze.game.settings.fruitSpawnedA = true;
				    spawnOnScreen = 1;
			   }
			   
			   if (maze.game.settings.dotsEaten == 170)
			   if (!maze.game.settings.fruitSpawnedB)
			   {
				    maze.game.settings.fruitSpawnedB = true;
				    spawnOnScreen = 1;
			   }
			   
               if (spawnOnScreen != 0)
               {
                    stage = 0;
						
				    int level = maze.game.settings.level;
				    Random random = new Random();
						
					// Past the last table row a random row is used instead of clamping.
					if (level >= 7)
					{
					    level = Math.abs(random.nextInt()) % 7;
					}
							
					// Entry row and exit row come from separate coin flips, and so does the entry
					// side, so the fruit may leave on either side.
					int side = Math.abs(random.nextInt()) & 1;
												
					if ((Math.abs(random.nextInt()) & 1) == 0)
					{
					     tileX = 2;
						xPos = 16;
						lastDir = dir = 2;
					}
					else
					{
					     tileX = 31;
						    xPos = 252;
						lastDir = dir = 0;
					}

					tileY = maze.game.settings.spawnTable[maze.game.settings.mazeIndex][side][2];
					nextStepX = stepX = Maze.directionOffsets[dir][0];
					nextStepY = stepY = Maze.directionOffsets[dir][1];
					// Shift binds looser than minus: tileY 18 gives ((18 - 32) << 3) + 4 = -108,
					// the middle of the 8-pixel tile.
					yPos = (tileY - 32 << 3) + 4;
						
					int altSide = Math.abs(random.nextInt()) & 1;
												
					if ((Math.abs(random.nextInt()) & 1) == 0) {
					    waypoints[3][0] = 0;
					} else {
					    waypoints[3][0] = 32;
					}

					waypoints[3][1] = maze.game.settings.spawnTable[maze.game.settings.mazeIndex][altSide][2];
					
					// All three values come from the same row so sprite, freeze time and fruit
					// icon match.
					maze.game.settings.fruitImage = fruitTable[level][0];
					maze.game.settings.fruitValue = fruitTable[level][1];
					maze.game.settings.fruitScoreImage = fruitTable[level][2];
               }
          }
     }

     /**
      * Counts down by frame time and toggles animFrame between 0 and 1 every 150 units; overshoot
      * is dropped rather than carried over.
      */
     public void animate()
     {
          timer = (int)(timer - SystemData.frameTime);
          if ((timer) <= 0)
          {
               timer = 150;
			   animFrame ^= 1;
          }
     }

     public void paint(Graphics g)
     {
		 int[] pos = maze.toScreen(xPos, yPos);
					
		 // Bob distance comes from the gap to a 9-pixel cell. A 7-pixel sprite gives offset 2,
		 // shifted up 1 on frame 0 and down 1 on frame 1.
		 int offset = 9 - maze.game.settings.spriteImages[maze.game.settings.fruitImage].getHeight();

		 pos[1] -= offset >> 1;
		 pos[1] += offset * animFrame;
		 
		 drawX = pos[0] - 4;
		 drawY = pos[1] - 4;

		 int clipCut = 0;
		 int clipX = drawX;
		 
		 // The sprite cell is 9 wide and drawing is clipped to columns 18..158. drawX 15 gives
		 // clipCut 3, so columns 18..23 are drawn.
		 if (drawX < 18) {
			 clipCut = 18 - drawX;
			 clipX = 18;
		 }
		 else if (drawX > 149) {
			 // drawX 152 gives clipCut 3 and a 6-pixel clip ending at 158.
			 clipCut = 9 - (158 - drawX);
		 }
			 
         // setClip replaces the caller's clip, and it is not restored afterwards.
         g.setClip(clipX, drawY, 9 - clipCut, 9);
		 g.drawImage(maze.game.settings.spriteImages[maze.game.settings.fruitImage], drawX, pos[1], Graphics.VCENTER | Graphics.LEFT);			 
     }

     /**
      * Uses drawX and drawY from the last paint call, so paint must run first.
      */
     public void erase(Graphics g)
     {
          maze.clipDrawMap(g, drawX, drawY, 9, 9);
     }

     public void paintScore(Graphics g)
     {
		 int[] pos = maze.toScreen(xPos, yPos);
		 
	     maze.drawSprite(g, maze.game.settings.fruitScoreImage, pos[0], pos[1]);
     }

     /**
      * Clears an area the size of the fruit icon at the fruit's position, then queues event 0.
      */
     public void eraseScore(Graphics g)
     {
          int tw = maze.game.settings.spriteImages[maze.game.settings.fruitScoreImage].getWidth();
          int th = maze.game.settings.spriteImages[maze.game.settings.fruitScoreImage].getHeight();

          maze.blackoutArea(xPos, yPos, tw, th);
	  maze.game.queueEvent(0, false, null);
     }
}
