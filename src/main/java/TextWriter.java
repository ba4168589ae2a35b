import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An object of this class represents a system text writer.
 * The text writer provides functionalities for the quick rendering of text labels and of the corresponding fonts.
 */
public class TextWriter {

    /** Glyph images. */
    private static Image[] fontImages;

    /** Glyph coordinates. */
    private static int[][] glyphX,
                           glyphY;

    /** Font files. */
    private static final String[] fontFileNames = {
        "/font_8x12.png",
        "/font_8x12highlight.png"

    };

    /**
     * Constructor.
     * Initialize glyph coordinates.
     */

    public TextWriter() {
    	// Glyph images are static and loaded only once, but the coordinate tables are rebuilt on
    	// every construction.
    	if(fontImages == null){
        	fontImages = new Image[fontFileNames.length];
        	for(int i=0;i<fontFileNames.length;i++) {
        		try {
        			fontImages[i] = Image.createImage(fontFileNames[i]);
        		} catch (Exception ex) {
        		}
        	}
    	}

        try {
            glyphX = new int[fontImages.length][];
            glyphY = new int[fontImages.length][];

            for(int i=0;i<fontImages.length;i++) {

            glyphX[i] = new int[56];
            glyphY[i] = new int[56];

            int w = fontImages[i].getWidth();
            int h = fontImages[i].getHeight();

            // 56 glyphs laid out in 8 columns and 7 rows
            int cw = w / 8;
            // The sheet is divided into 8 x 7 cells. A 64x84 image gives 8x12 cells.
            int ch = h / 7;

            for (int j = 0; j < 56; j++) {
                glyphX[i][j] = (j % 8) * cw;
                glyphY[i][j] = (j / 8) * ch;
            }

            }

        } catch (Exception e) {}
    }

    /**
     * Center the specified text between the specified coordinates.
     * @param font Font type.
     * @param text Text string.
     * @param beginX Not centered X coordinate.
     * @param endX Not centered X coordinate.
     * @return Centered X coordinate.
     */
    public static final short centerX(int font, String text, int beginX, int endX) {
        if (text == null || text.length() == 0) {
            return (short)(endX - beginX >> 1);
        } else {
            // Texts with more characters than the span has pixels are placed at beginX.
            if(text.length() > endX-beginX){
                return ((short)(beginX));
            }
            // For a span of 100 and a width of 40, the result is beginX + 30.
            return (short) (((endX - beginX) - stringWidth(font, text)
                    >> 1) + beginX);
        }
    }

    /**
     * Get the pixel width of the specified string, when displayed using the specified font type.
     * @param font Font type.
     * @param text Text string.
     * @return Pixel width of the specified string.
     */
    public static final short stringWidth(int font, String text) {

        if (text == null) return 0;  // ignore null strings
        // Non-negative fonts are bitmap sheets, where width = chars * cell width (10 chars * 8 =
        // 80). Negative fonts are system fonts.
        if(font >= 0) {
        	return (short)(text.length() * fontImages[font].getWidth() / 8);
        } else {
        	return ((short)getFont(font).stringWidth(text));
        }
    }

    /**
     * Get the cell width of the font.
     * @param font Font type.
     * @return Pixel width of the font cell.
     */
    public static final byte cellWidth(int font) {
    	if(font >= 0) {
        	return (byte)(fontImages[font].getWidth() / 8);
    	} else {
    		return ((byte)getFont(font).charWidth('w'));
    	}
    }

    /**
     * Get cell height of the font.
     * @param font Font type.
     * @return Pixel height of the font cell.
     */
    public static final byte cellHeight(int font) {
    	if(font >= 0) {
        	return (byte)(fontImages[font].getHeight() / 7);
    	} else {
    		return ((byte)getFont(font).getHeight());
    	}
    }

    /**
     * Draw the specified text string at the specified coordinates.
     * @param font Font type.
     * @param text Text string.
     * @param g Graphics context.
     * @param x X-coordinate.
     * @param y Y-coordinate.
     */
    public static final void drawText(int font, String text, Graphics g, int x, int y) {

       if(font >= 0) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                drawChar(font, text.charAt(i), g, x, y);
            }
            // Spaces are not drawn but still advance one cell.
            x += cellWidth(font) + 0;
        }
       } else {
    	g.setFont(getFont(font));
    	g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
       }
       // drawChar narrows the clip to one cell, so the full screen clip is restored here.
       g.setClip(0, 0, 176, 189);
    }

    public static final Font getFont(int _font) {
    	Font font;

    	// -5 and -2 give the same font, and any unlisted id falls back to large plain.
    	switch(_font) {
            case -5 :
    		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        	  break;
            case -3 :
    		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
                break;
            case -2 :
    		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;
            case -1 :
    		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
                break;
        default :
    		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            }

    	return font;
    }
    /**
     * Spaces go between s and c so the total length is n. For example, ("AB", ":", 5) gives "AB
     * :". Nothing is added when the length is already n or more.
     */
    public static final String padRight(String s, String c, int n) {

        StringBuffer sb =new StringBuffer(s+c);

        int l =n -sb.length();
        if (l>0) {
            char[] ca = new char[l];
            for(int i =0; i<l; i++)ca[i]=' ';

            sb.insert(s.length(),ca);
        }
        return sb.toString();
   }
    /**
     * Draw specified character at the specified coordinates.
     * @param font Font type.
     * @param ch Character to be drawn.
     * @param g Graphics context.
     * @param x - X-coordinate
     * @param y Y-coordinate.
     */
    public static final void drawChar(int font, char ch, Graphics g, int x, int y) {
        try {
        	int val = (int)ch;

        	// Support small case and drawn as upper letter, skip the upper-lower offset
        	if(val >= 97 && val <= 122) {
        		// Lowercase letters use the uppercase glyphs.
        		val -= 32; // handle in tbl lowercase as uppercase
        	}

            // the first glyph is character 40
            val -= 40;
            // set clip and draw only specified character
            g.setClip(x, y, cellWidth(font), cellHeight(font));
            // The sheet is offset so the wanted cell lands at x,y and the clip hides the rest. For
            // example, 'A' (65) maps to 25, which is column 1, row 3. Codes outside 40..95 after
            // folding fail the table lookup and draw nothing.
            g.drawImage(fontImages[font], x - glyphX[font][val], y - glyphY[font][val], Graphics.TOP | Graphics.LEFT);


        } catch (Exception e) {}
    }

}
