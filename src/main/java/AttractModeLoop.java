/*
 * Plays a scripted intro animation, then hands control to screen 1 with a new GameSettings(true).
 * The constructor loads the frame strips and stage 0. Each update calls advance, which moves the
 * current stage's sprites and switches stage once its duration runs out, and each render draws the
 * backdrop, grid, moving dots and sprites. In stageTable, row 0 of a stage holds its duration, and
 * every other row gives a sprite slot, an image, x, y, x divisor, y divisor and a keep flag, where
 * Integer.MIN_VALUE keeps the slot's previous value.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AttractModeLoop implements Loop {

    //Imagenes usadas en la animacion (freeze mode)
    private Image[] images;
    /**
     * Indexed by the first value of each stage row; a slot survives a stage change only if its
     * last row set the keep flag, so a sprite can carry its position into later stages.
     */
    private AnimationData[] sprites;
    private long totalDuration;
    /**
     * Time spent in the current stage; after a switch it keeps the overshoot past the old
     * duration.
     */
    private int elapsed;
    private int frameTimer;
    /**
     * Counts updates and is passed to draw as the frame number, so animated strips move on one
     * frame per update.
     */
    private int stepCount;
    /**
     * Index into stageTable, or -1 after the last stage, which makes render draw nothing and
     * update request screen 1.
     */
    private byte stage;
    /**
     * Gates update only; render still draws, and the border dots keep moving.
     */
    private boolean paused;
    /**
     * Dot size in pixels; gridCols is 125 / 2 = 62 and gridRows is 62 / 2 = 31 cells.
     */
    private static int step = 2;
    private static int gridCols = 125 / step;
    private static int gridRows = 62 / step;
    /**
     * Moving dot indexes, two per edge, kept static so their positions carry over to a new
     * instance; they start at top 62 and 30, bottom 0 and 30, left 0 and 14, right 30 and 14.
     */
    private static int dotX1 = (gridCols / 2) * 2;
    private static int dotX2 = ((gridCols >> 1) / 2) * 2;
    private static int dotIndexX1 = 0;
    private static int dotIndexX2 = ((gridCols >> 1) / 2) * 2;
    private static int dotIndexY1 = 0;
    private static int dotIndexY2 = ((gridRows >> 1) / 2) * 2;
    private static int dotY1 = (gridRows / 2) * 2;
    private static int dotY2 = ((gridRows >> 1) / 2) * 2;
    //Timeline de la animacion, arrays en el orden:
    //0 Duracion.
    //1 Id del objeto animado.
    //2 Id imagen.
    //3 Posicion X.
    //4 Posicion Y.
    //5 Divisor X.
    //6 Divisor Y.
    //7 Parametro de animación (boolean)
    private int[][][] stageTable = {
        {
            {25600},
            {4, 7, 87, 94, 0, 0, 1},
            {5, 14, 87, 73, 0, 0, 1},},
        {
            {54400},
            {4, 7, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 1},
            {5, 14, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 1},
            {0, 0, 176, 130, -32100 / 100, 0, 1},},
        {
            {19200},
            {4, 7, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {5, 14, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0},
            {0, 1, 8, Integer.MIN_VALUE, 0, -28600 / 100, 1},},
        {
            {9600},
            {4, 10, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, 61, 0, 0, 1},},
        {
            {54400},
            {4, 10, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 17, 176, 130, -32100 / 100, 0, 1},},
        {
            {14400},
            {4, 10, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, 8, Integer.MIN_VALUE, 0, -28600 / 100, 1},},
        {
            {9600},
            {4, 8, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, 78, 0, 0, 1},},
        {
            {54400},
            {4, 8, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 15, 176, 130, -32100 / 100, 0, 1},},
        {
            {9600},
            {4, 8, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, 8, Integer.MIN_VALUE, 0, -28600 / 100, 1},},
        {
            {9600},
            {4, 12, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, Integer.MIN_VALUE, 95, 0, 0, 1},},
        {
            {54400},
            {4, 12, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {3, 5, 176, 130, -32100 / 100, 0, 1},},
        {
            {4800},
            {4, 12, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {3, 6, 8, Integer.MIN_VALUE, 0, -28600 / 100, 1},},
        {
            {9600},
            {4, 9, 87, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {5, 11, 87, 73, 0, 0, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {3, 6, Integer.MIN_VALUE, 112, 0, 0, 1},},
        {
            {32000},
            {4, 9, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 1},
            {5, 11, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {1, 2, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {3, 6, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 1},
            {6, 16, 176, 130, -31600 / 100, 0, 1},},
        {
            {24000},
            {4, 9, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0},
            {5, 11, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0},
            {0, 1, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0},
            {2, 4, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0},
            {1, 2, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0},
            {3, 6, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0},
            {6, 3, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0}}
    };
    //Imagenes de la animacion
    //0 id
    //1 ancho.
    //2 alto.
    //3 pivote x
    //4 pivote Y
    private int[][] imageTable = {
        {0, 13, 13, 0, 0},//0
        {1, 13, 13, 0, 0},//1
        {2, 13, 13, 0, 0},//2
        {3, 15, 15, 0, 0},//3
        {4, 13, 13, 0, 0},//4
        {5, 13, 13, 0, 0},//5
        {6, 13, 13, 0, 0},//6
        {7, 60, 10, 1, 0},//7
        {8, 60, 10, 1, 0},//8
        {9, 120, 10, 1, 0},//9
        {10, 60, 10, 1, 0},//10
        {11, 120, 10, 1, 0},//11
        {12, 60, 10, 1, 0},//12
        {13, 135, 10, 1, 0},//13
        {14, 60, 10, 1, 0},//14
        {15, 13, 13, 0, 0},//15
        {16, 15, 15, 0, 0},//16
        {17, 13, 13, 0, 0}//17
    };

    public AttractModeLoop() {
        try {

            // All loading sits inside the try, so any Exception or Error skips the remaining
            // steps, yet progress still ends at 100.
            SystemData.mainCanvas.setLoadProgress(0);
            SystemData.mainCanvas.setSoftKeys("Back", null);
            SystemData.gameLoaded = false;

            images = null;
            elapsed = 0;
            frameTimer = 0;
            stepCount = 0;
            stage = 0;
            paused = false;

            // Seven slots because stageTable only uses sprite ids 0 to 6.
            sprites = new AnimationData[7];
            totalDuration = sumStageDurations();

            SystemData.mainCanvas.setLoadProgress(10);
            //Cargar los frames externos para nuestro frezze mode
            SystemData.loadSprites(0);
            // loadSpriteFrames(80) must return at least 18 images, because imageTable ids run from 0 to
            // 17.
            images = SystemData.loadSpriteFrames(80);

            // Needed here because advance only loads a stage when the previous one ends.
            loadStage(0);
        } catch (Exception e) {
        } catch (Error err) {
        }
        SystemData.mainCanvas.setLoadProgress(100);
    }

    public void update() {
        if (paused) {
            return;
        }

        // Either key bit requests screen 2, but this tick still goes on to the checks below.
        if (((SystemData.lastKey & 0x100000) != 0) || ((SystemData.lastKey & 0x20) != 0)) {
            SystemData.mainCanvas.requestScreen(2, null, -1);
        }

        // Once advance has set -1, screen 1 is requested on every later update.
        if (stage == -1) {
            SystemData.mainCanvas.requestScreen(1, new GameSettings(true), -1);
        } else {
            advance();
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void start(Object data, int code) {
    }

    public void render(Graphics g) {
        // An exception while drawing, such as a missing image after a failed load, drops the rest
        // of this frame silently.
        try {
            if (stage == -1) {
                return;
            }

            //Limpieza del "backbuffer".
            g.setColor(0x00000000);
            g.fillRect(0, 0, 176, 189);

            //Fondo logo
            g.drawImage(images[13], 88, 5, Graphics.TOP | Graphics.HCENTER);//fondo texto
            //Grilla
            drawGrid(g);

            //Puntos en Area de juego
            drawBorderDots(g);

            //Dibujar animaciones
            for (byte s = 1; s < stageTable[stage].length; s++) {
                int id = stageTable[stage][s][0]; // Sprite id
                // Slots 0, 2, 1 and 3 stay on frame 0 from stages 3, 6, 9 and 12, the stages where
                // each gets a fixed y and zero divisors; every other sprite cycles with stepCount.
                if ((id == 0 && stage >= 3) || (id == 2 && stage >= 6) || (id == 1 && stage >= 9) || (id == 3 && stage >= 12)) {// Imagen estatica (primer frame)
                    sprites[id].draw(g, 0);
                } else {
                    sprites[id].draw(g, stepCount);
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Red squares on even cells: columns 0 to 60 put them at x 25 to 145 on y 63 and 123, and rows
     * 0 to 30 put them at y 63 to 123 on x 25 and 148.
     */
    private void drawGrid(Graphics g) {
        //Dibujar puntos
        g.setColor(0x00FF0000);

        for (int col = 0; col < gridCols; col += 2) {
            g.fillRect(25 + (col * step), 63, step, step);
            g.fillRect(25 + (col * step), 125 - step, step, step);
        }

        for (int row = 0; row < gridRows; row += 2) {
            g.fillRect(25, 63 + (row * step), step, step);
            g.fillRect(150 - step, 63 + (row * step), step, step);
        }

    }

    /**
     * Draws two white dots per edge and moves each by two cells per render call, not per update.
     * Top dots run left and wrap at 0 to 62, bottom dots run right and wrap at 62, left dots run
     * down and wrap at 30, and right dots run up and wrap at 0. Because the wrap follows the draw,
     * those wrap indexes are never drawn.
     */
    private void drawBorderDots(Graphics g) {
        g.setColor(0x00FFFFFF);

        g.fillRect(25 + (dotX1 * step), 63, step, step);
        g.fillRect(25 + (dotX2 * step), 63, step, step);
        dotX1 -= 2;
        dotX2 -= 2;
        if (dotX1 == 0) {
            dotX1 = (gridCols / 2) * 2;

        }
        if (dotX2 == 0) {
            dotX2 = (gridCols / 2) * 2;

        }

        g.fillRect(25 + (dotIndexX1 * step), 125 - step, step, step);
        g.fillRect(25 + (dotIndexX2 * step), 125 - step, step, step);
        dotIndexX1 += 2;
        dotIndexX2 += 2;
        if (dotIndexX1 == (gridCols / 2) * 2) {
            dotIndexX1 = 0;
        }
        if (dotIndexX2 == (gridCols / 2) * 2) {
            dotIndexX2 = 0;
        }

        g.fillRect(25, 63 + (dotIndexY1 * step), step, step);
        g.fillRect(25, 63 + (dotIndexY2 * step), step, step);
        dotIndexY1 += 2;
        dotIndexY2 += 2;
        if (dotIndexY1 == (gridRows / 2) * 2) {
            dotIndexY1 = 0;
        }
        if (dotIndexY2 == (gridRows / 2) * 2) {
            dotIndexY2 = 0;
        }

        g.fillRect(150 - step, 63 + (dotY1 * step), step, step);
        g.fillRect(150 - step, 63 + (dotY2 * step), step, step);
        dotY1 -= 2;
        dotY2 -= 2;
        if (dotY1 == 0) {
            dotY1 = (gridRows / 2) * 2;
        }
        if (dotY2 == 0) {
            dotY2 = (gridRows / 2) * 2;
        }
    }

    //Avanzar la animacion, ejecutar un paso.
    private final void advance() {
        //PHASE 1.
        //Incrementar los contadores y calcular los deltas.
        int delta = (int) (16L * SystemData.frameTime);

        //Contadores generales y de tiempo.
        elapsed += delta;
        frameTimer += delta;
        stepCount++;

        //Incrementar el tiempo de animacion de los sprites del paso actual.
        for (byte s = 1; s < stageTable[stage].length; s++) {
            byte id = (byte) stageTable[stage][s][0]; // Sprite id
            // Ticks grow by delta each update, and the compute methods turn whole multiples of the
            // divisor into pixels, giving one pixel per divisor's worth of time units.
            sprites[id].tickX += delta;
            sprites[id].tickY += delta;
            // Example: divX -321 with tickX 700 moves -2 pixels and leaves 58. Over stage 1's
            // 54400 units, slot 0 starting at x 176 moves about 54400 / 321 = 169 pixels to near x
            // 7, and stage 2 then pins it at 8.
            sprites[id].posX += computeDeltaX(id);
            sprites[id].posY += computeDeltaY(id);
        }
        //PHASE 2.
        //Evaluar si se acabo la duracion del estage y pasar al siguiente.
        if (elapsed > stageDuration(stage)) {

            // Subtracting rather than zeroing carries the overshoot forward, so stage timing does
            // not drift with frame time.
            elapsed -= stageDuration(stage);

            //Asignar un cero a los contadores de las imagenes.
            for (byte s = 1; s < stageTable[stage].length; s++) {
                int id = stageTable[stage][s][0]; // Sprite id
                // Cleared so leftover time is not turned into motion in the next stage.
                sprites[id].tickX = 0;
                sprites[id].tickY = 0;
            }

            stage++;
            if (stage >= stageTable.length) {
                stage = -1; //Fin de la animacion.
            } else {
                try {
                    loadStage(stage); //Carga un nuevo grupo de sprites.
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns tickX / |divX| pixels, negated for a negative divisor, and keeps the remainder in
     * tickX; a zero divisor means no motion and leaves tickX as it is.
     */
    private final short computeDeltaX(int spriteIndex) {
        if (sprites[spriteIndex].divX == 0) {
            return 0;
        }

        int abs = Math.abs(sprites[spriteIndex].divX);
        int delta = sprites[spriteIndex].tickX / abs;
        if (sprites[spriteIndex].divX < 0) {
            delta = -delta;
        }
        sprites[spriteIndex].tickX %= abs;
        return (short) delta;
    }

    /**
     * Same as computeDeltaX on the y axis; the -286 divisors move sprites up one pixel per 286
     * units.
     */
    private final short computeDeltaY(int spriteIndex) {
        if (sprites[spriteIndex].divY == 0) {
            return 0;
        }

        int abs = Math.abs(sprites[spriteIndex].divY);
        int delta = sprites[spriteIndex].tickY / abs;
        if (sprites[spriteIndex].divY < 0) {
            delta = -delta;
        }
        sprites[spriteIndex].tickY %= abs;
        return (short) delta;
    }

    //Cargar los sprites de una animacion especifica.
    private final void loadStage(int stageIndex) throws IOException {
        int id = 0; // Sprite id

        // An exception, such as an image index past the loaded frames, stops setting up the
        // remaining rows of this stage without being reported.
        try {
            // Slots whose last row had keep flag 0 are emptied first, so a sprite not listed again
            // vanishes, and one listed later starts fresh with zero fields; stage 2 does this to
            // slot 5 before stage 3.
            for (int s = 0; s < sprites.length; s++) {
                if (sprites[s] == null) {
                } else {
                    if (!sprites[s].looping) {
                        sprites[s] = null;
                    }
                }
            }

            //Crear los sprites especificos.
            for (int s = 1; s < stageTable[stageIndex].length; s++) {
                id = stageTable[stageIndex][s][0]; // Sprite id
                if (sprites[id] == null) {
                    sprites[id] = new AnimationData();
                }

                //Asignar imagen y leer datos respectivos.
                int image = stageTable[stageIndex][s][1];
                // Every image value in stageTable is 0 or more, so each row reloads the image and
                // its frame data.
                if (image >= 0) {
                    sprites[id].image = images[image];
                    sprites[id].frameWidth = (short) imageTable[image][1];
                    sprites[id].frameHeight = (short) imageTable[image][2];
                    // Strip width over frame width, so a 39-pixel strip of 13-pixel frames gives
                    // 3; a result of 0 or 1 is drawn as one still frame.
                    sprites[id].frameCount = (short) (sprites[id].image.getWidth() / sprites[id].frameWidth);
                    // Pivot 1 centres the sprite on posX; imageTable sets it only for images 7 to
                    // 14, and pivot Y is 0 everywhere.
                    sprites[id].pivotX = imageTable[image][3];
                    sprites[id].pivotY = imageTable[image][4];
                }

                //Asignar parametros iniciales.
                if (stageTable[stageIndex][s][2] != Integer.MIN_VALUE) {
                    // Integer.MIN_VALUE in the x, y or divisor columns keeps the slot's current
                    // value, which is how a sprite keeps the position it reached in the previous
                    // stage.
                    sprites[id].posX = (short) stageTable[stageIndex][s][2];
                }
                if (stageTable[stageIndex][s][3] != Integer.MIN_VALUE) {
                    sprites[id].posY = (short) stageTable[stageIndex][s][3];
                }
                if (stageTable[stageIndex][s][4] != Integer.MIN_VALUE) {
                    sprites[id].divX = (short) stageTable[stageIndex][s][4];
                }
                if (stageTable[stageIndex][s][5] != Integer.MIN_VALUE) {
                    sprites[id].divY = (short) stageTable[stageIndex][s][5];
                }
                //asignar parametro de animacion
                if (stageTable[stageIndex][s][6] == 0) {
                    sprites[id].looping = false;
                } else {
                    sprites[id].looping = true;
                }

            }
        } catch (Exception e) {
        }
    }

    //Devolver la duracion de una secuencia.
    private final long stageDuration(int stageIndex) {
        // Row 0 holds only the duration, which is why the sprite loops start at row 1.
        return stageTable[stageIndex][0][0];
    }

    private final long sumStageDurations() {
        long total = 0;
        for (byte s = 0; s < stageTable.length; s++) {
            total += stageDuration(s);
        }
        return total;
    }
}// END AttractModeLoop
