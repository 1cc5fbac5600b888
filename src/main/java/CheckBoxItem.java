/*
 * Draws a square check box as a custom item and reports its checked state as text. The constructor
 * sizes the box from the medium system font, and the item keeps its own position and size, which
 * the menu code sets through setPosition, moveX and moveY. paint and render share one drawing
 * routine that draws the box at the stored x and y. getLines turns the checked flag into "1" or an
 * empty string.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class CheckBoxItem extends CustomItem implements MenuItem
{
	/**
	 * Until the constructor runs, the box is 0 wide and 2 high at the origin.
	 */
	private int height = 2, width = 0, x = 0, y = 0; 
        /**
         * Only getLayout reads this value.
         */
        private int layout = 60;
	private boolean highlighted = false;
	private boolean enabled = true;
	/**
	 * getLines returns this same one-element array on every call, so callers share it and see it
	 * overwritten on the next call.
	 */
	private String[] values = new String[1];
	String itemId = "-1";
	String actionId = "-1";
	private int savedColor;
	private int borderColor;
	private int fillColor;
	
	boolean checked = false;

	public CheckBoxItem(String prevItemDate)
	{
		super(null);
	
		int h = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		// The box is square, with a side equal to the font height, and this calls this class's own
		// setSize.
		this.setSize(h, h);
	}

	public final String getText()
	{
		return "";
	}
	public final boolean isVisible()
	{
		return this.enabled;
	}
	public final void setFlag(boolean isSelected)
	{
		this.highlighted = isSelected;
	}
	public final int getHeight()
	{
		return this.height;
	}
	public final void setWidth(int w)
	{
		this.width = w;
	}
	public final int getWidth()
	{
		return this.width;
	}
	public final void setSize(int newWidth, int newHeight)
	{
		this.width = newWidth;
		this.height = newHeight;
	}
	public final void setPosition(int newX, int newY)
	{
		this.x = newX;
		this.y = newY;
	}
	public final int getX()
	{
		return this.x;
	}
	public final int getY()
	{
		return this.y;
	}
	public final void moveX(int addX)
	{
		this.x += addX;
	}
	public final void moveY(int addY)
	{
		this.y += addY;
	}
	public final int getLayout()
	{
		return this.layout;
	}	
	/**
	 * The width and height that are passed in are ignored, and the stored size and position are
	 * used.
	 */
	protected final void paint(Graphics graphics, int width, int height) 
	{
		this.drawBox(graphics);
	}
	/**
	 * Flushes only when asked and a canvas is given, and it always reports success.
	 */
	public final synchronized boolean render(GameCanvas gameCanvas, Graphics graphics, boolean isFlush)
	{
		this.drawBox(graphics);
		if (isFlush && gameCanvas != null)
			gameCanvas.flushGraphics();
		return true;
	}
	protected final int getPrefContentHeight(int width)
	{
		return height;
	}
	protected final int getPrefContentWidth(int height)
	{
		return width;
	}
 	protected final int getMinContentHeight()
 	{
 		return 5;
 	}
 	protected final int getMinContentWidth()
 	{
 		return width;
 	}
	private void drawBox(Graphics graphics)
	{
		// The caller's colour is saved here and put back at the end, so drawing leaves the
		// Graphics colour unchanged.
		this.savedColor = graphics.getColor();
		
		this.borderColor = 0x707070;
		this.fillColor = 0x202020;
		
		if (this.highlighted)
		{
			this.borderColor = 0xff0000;
			this.fillColor = 0x002020;
		}
		graphics.setColor(borderColor);
		// For a 16x16 box at (0,0), the outer border is 16x17, the inner border is at (1,1) and
		// 14x15, and the fill is at (2,2) and 13x14.
		graphics.drawRoundRect(this.x, this.y, this.width, this.height + 1, 10, 10);
		borderColor += fillColor;
		graphics.drawRoundRect(this.x + 1, this.y + 1, this.width - 2, this.height - 1, 10, 10);
		graphics.setColor(0x999999);
		graphics.fillRoundRect(this.x + 2, this.y + 2, this.width - 3, this.height - 2, 10, 10);
		
		// Each leg of the tick is four parallel lines for thickness. For 16x16 at (0,0), the first
		// leg runs from about (0,7) to (7,13) and the second from (7,13) to (16,3).
		if (checked)
		{
			graphics.setColor(0xff3333);
			// 1st part of V line
			graphics.drawLine(this.x, 
					this.y + this.height/2 - 1, 
					this.x + this.width/2 - 1,
					this.y + this.height - 3);
			graphics.drawLine(this.x + 1, 
					this.y + this.height/2 - 1, 
					this.x + this.width/2 , 
					this.y + this.height - 3);
			graphics.drawLine(this.x + 1, 
					this.y + this.height/2 - 2, 
					this.x + this.width/2 + 1, 
					this.y + this.height - 3);
			graphics.drawLine(this.x + 2, 
					this.y + this.height/2 - 2, 
					this.x + this.width/2 + 2, 
					this.y + this.height - 3);
			// 2nd part of V line
			graphics.drawLine(this.x + this.width/2 - 1, 
					this.y + this.height - 3, 
					this.x + this.width, 
					this.y + 3);
			graphics.drawLine(this.x + this.width/2, 
					this.y + this.height - 3, 
					this.x + this.width + 1, 
					this.y + 3);
			graphics.drawLine(this.x + this.width/2, 
					this.y + this.height - 2,  
					this.x + this.width + 2, 
					this.y + 3);
			graphics.drawLine(this.x + this.width/2 + 1,
					this.y + this.height - 2, 
					this.x + this.width + 3, 
					this.y + 3);
		}
		graphics.setColor(this.savedColor);
	}
	public final String getItemId() 
	{
		return this.itemId;
	}
	public final String getActionId() 
	{
		return this.actionId;
	}
	/**
	 * "1" means checked and "" means unchecked.
	 */
	public final String[] getLines() 
	{
		if(this.checked)
			values[0] = "1";
		else
			values[0] = "";
		return values;
	}
}
