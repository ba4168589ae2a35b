import javax.microedition.lcdui.Graphics;

/**
 * An object of this class represents a text box screen.
 * The screen shows centered lines of text and provides messages for the left and right soft keys.
 */
public class TextBoxScreen extends BGScreen {

    // Assigned attributes

    private String[] lines = null;
    private ScreenMessage leftMessage = null; // (left) message
    private ScreenMessage rightMessage = null; // (right) message
    /** First line Y coordinate in pixel. */
    private short firstLineY = 0;

    /** Line height in pixels. */
    public final byte lineHeight;


    public TextBoxScreen(String[] l, String leftKeyText, int leftKeyAction, int leftKeyLoop, String rightKeyText, int rightKeyAction, int rightKeyLoop) {
      // Line height is 1.25 times the cell height: (12 * 5) >> 2 = 15.
      lineHeight = (byte)(SystemData.textWriter.cellHeight(0) * 5 >> 2);

      if( leftKeyAction != 0){
        leftMessage = new ScreenMessage(leftKeyAction, leftKeyLoop);
      }else{
        leftMessage  = null;
      }
      if( rightKeyAction != 0){
        rightMessage = new ScreenMessage(rightKeyAction, rightKeyLoop);
      }else{
        // The right key always gets a message, with action 0 mapped to -2, while the left key gets
        // none.
        rightMessage = new ScreenMessage(-2, 0);
      }

    setLines(l);
    SystemData.mainCanvas.setSoftKeys(leftKeyText, rightKeyText);
    }

    public void setLines(String[] lines) {
			this.lines = lines;
// measure largest width
			if(this.lines != null) {
				short maxWidth = 0;
				for(int i = 0; i < this.lines.length; i++) {
					short w = SystemData.textWriter.stringWidth(0, this.lines[i]);
					if(maxWidth < w) maxWidth = w;

				}
        // The box is 24 px wider and taller than the text.
        setLayout(SystemData.bufferImage, null, maxWidth+24, lineHeight * this.lines.length + 24);

				// This must come after setLayout, which sets innerY and innerHeight. The text
				// block is centred vertically in the inner area.
				firstLineY = (short) (innerY + ((innerHeight - (lineHeight * this.lines.length)) >> 1));

				} else {
        // A null array gets a minimal 12x12 box.
        setLayout(SystemData.bufferImage, null, 12, 12);
			}
		}

	public ScreenMessage messageForState(int state) {
		ScreenMessage message = null;
		// Bit 0x20 selects the left message and 0x40 the right. 0x20 wins when both are set.
		if ((state & 0x20) != 0) {
			message = leftMessage;
		} else if ((state & 0x40) != 0) {
			message = rightMessage;
		}
		return message;
	}
	public void paint(Graphics g) {
		super.paint(g);
			int lineWidth;
	if(lines != null){
		// set y to position to first line
			int y = firstLineY;
			for(int i = 0; i < lines.length; i++) {
				lineWidth = SystemData.textWriter.centerX(0,lines[i], innerX, innerX + innerWidth);

				SystemData.textWriter.drawText(0, lines[i], g, lineWidth, y);
        // increase y for new line
				y += lineHeight;
			}
		}
	}
}
