/*
 * Draws a rounded, bordered card that shows the first of a set of string values, either
 * left-aligned or centred when a date is expected. It can be painted as a CustomItem inside a Form
 * or drawn straight onto a GameCanvas through render. setValues must run before any drawing,
 * because drawCard paints nothing while values is still null. The caller sets position, size and
 * the selection flag, and every paint reads them afresh.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class DateCardItem extends CustomItem implements MenuItem
{
	
	private int height = 0;
	int         width  = 0;
	
	private int x = 0;
	private int y = 0;
	
	private int savedColor;
	private int textColor  = 0xffffff;
	private int borderColor = 0x707070;
	private int borderStep  = 0x202020;
	
	private boolean selected = false;
	private boolean visible = true;
	
	private Font previousFont;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int fontHeight = font.getHeight();
	private int halfFontHeight = fontHeight/2;
	/**
	 * With a 16 px font, halfFontHeight is 8 and baseline is 4, so the text's top edge sits 4 px
	 * below the card's top.
	 */
	private int baseline = halfFontHeight/2;
	// 51 draws the text centered and expects a date value
	int mode = 50;
	
	
	private String text = "";
	String[] values = null;
	String itemId = "-1";
	String actionId = "-1";
	
	private String title = "";
	
	public DateCardItem(String text) {
		super(null);
		// The card is one and a half font lines tall; with a 16 px font that is 2*16 - 8 = 24 px.
		height = 2*fontHeight - halfFontHeight;
	}
	
	public final String getText() {
		return title;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final int getLayout() {
		return mode;
	}
	
	public final void setFlag(boolean selected) {
		this.selected = selected;
	}
	
	public final int getHeight() {
		return height;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public final void setPosition(int x, int y) {
		// Four pixels are added to x here, so setPosition(0, y) makes getX return 4.
		this.x = x+4;
		this.y = y;
	}
	
	public final int getX() {
		return this.x;
	}
	
	public final int getY() {
		return this.y;
	}

	public final void moveX(int dx) {
		this.x += dx;
	}
	
	public final void moveY(int dy) {
		this.y += dy;
	}
	
	
	/**
	 * The w and h supplied by the Form are ignored; the card is drawn from the stored x, y, width
	 * and height.
	 */
	protected final void paint(Graphics g, int w, int h) {
		drawCard(g);
	}
	
	public final boolean render(GameCanvas canvas, Graphics g, boolean flush) {
		drawCard(g);
		if (flush && canvas != null) {
			canvas.flushGraphics();
		}
		// render always reports success.
		return true;
	}
	
	protected final int getPrefContentHeight(int width) {
		return height;
	}
	
	protected final int getPrefContentWidth(int height) {
		return width;
	}
	
	protected final int getMinContentHeight() {
		// The minimum content height is a fixed 5 px, whatever the font.
		return (5);
	}
	
	protected final int getMinContentWidth() {
		return this.width;
	}
	
	private void drawCard(Graphics g) {
		
		if (values == null ) {
			return;
		}
		
		savedColor = g.getColor();
		
		g.setColor(0xff0000);
		// The colours are reset on every paint because the steps below add borderStep to
		// borderColor; without the reset each repaint would keep brightening the border.
		borderColor = 0x707070;
		borderStep  = 0x202020;
		if ( selected ) {
			// Selected ring colours run 0xff7070, 0xff9090, 0xffb0b0; unselected ones run
			// 0x707070, 0x909090, 0xb0b0b0.
			borderColor = 0xff7070;
			borderStep  = 0x02020;
		}
		
		g.setColor(borderColor);
		// Three outlines are drawn, each inset one more pixel than the last, giving a graded
		// border.
		g.drawRoundRect(x, y, width, height-1, 20, 20);
		borderColor += borderStep;
		g.setColor(borderColor);
		g.drawRoundRect(x+1, y+1, width-2, height-3, 20, 20);
		borderColor += borderStep;
		g.setColor(borderColor);
		g.drawRoundRect(x+2, y+2, width-4, height-5, 20, 20);
		
		g.setColor(0x4f4f4f);
		// The fill is inset 3 px so it sits inside the three outlines.
		g.fillRoundRect(x+3, y+3, width-5, height-6, 20, 20);
		
		// The caller's font and colour are saved and restored, so other drawing on the same
		// Graphics is unaffected.
		previousFont = g.getFont();
		g.setFont(font);
		g.setColor(textColor);
		if (mode == 51) {
			// For example, x 0, width 100 and text 60 px wide give a left edge of 0 + 50 - 30 =
			// 20.
			g.drawString(text, x + (width/2) - ImageUtil.stringWidth(text, font)/2, this.y+baseline, 0);
		}
		else {
			g.drawString(text, this.x + 6, y+baseline, 0);
		}
		g.setFont(previousFont);
		
		g.setColor(savedColor);
	}
	
	public final void setValues(String[] vals) {
		values = vals;
		// Supplying values also makes the item visible again.
		visible = true;
		
		// In mode 51 an invalid first value is replaced by the placeholder; any extra values are
		// shown only as a trailing ellipsis.
		if ( mode == 51 && !top10mobile.textUtil.isValidDate(values[0]) ) {
			text = "YYYY-MM-DD";
		}
		else {
			text = values[0];
		}
		
		if ( values.length > 1) {
			text = text + "...";
		}
		
	}
	
	
	public final String[] getLines() { return values; }
	public final String getItemId() { return itemId; }
	public final String getActionId() { return actionId; }
}
