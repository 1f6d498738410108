/*
 * Draws a string from a glyph strip image, where letters, digits and spaces map to cells starting
 * at letterStart, digitStart and spaceIndex. Glyphs run left to right, or top to bottom when
 * fixedWidth is set. setText lowercases the text and sizes the sprite, blink toggles visibility on
 * a timer polled against GameLoop.lastInputTime, and render clips to one cell per character.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapText extends Sprite {
	private Image image = null;
	private String text = "";
	private int charWidth = 0;
	private int charHeight = 0;
	private int letterStart = 0;
	private int digitStart = 0;
	private int spaceIndex = 0;
	private int spacing = 0;
	private long lastToggleTime = 0;
	private int blinkInterval = 0;
	private boolean visible = true;
	private boolean fixedWidth = false;
	private String glyphText = "";

	/**
	 * Spacing is counted only between characters: 4 characters of width 8 with spacing 2 give 4*8
	 * + 3*2 = 38.
	 */
	public void setText(String text) {
		if (this.glyphText != text.toLowerCase()) {
			this.glyphText = text.toLowerCase();
			setWidth(this.glyphText.length() * this.charWidth
					+ (this.glyphText.length() - 1) * this.spacing);
			setHeight(this.charHeight);
			redraw();
		}
	}

	public BitmapText(String glyphText, int charWidth, int charHeight,
			int letterStart, int digitStart, int spaceIndex, int spacing,
			int blinkInterval) {
		this(glyphText, charWidth, charHeight, letterStart, digitStart,
				spaceIndex, spacing, blinkInterval, false);
	}

	public BitmapText(String glyphText, int charWidth, int charHeight,
			int letterStart, int digitStart, int spaceIndex, int spacing,
			int blinkInterval, boolean fixedWidth) {
		// The first constructor argument names the image fetched from ImageCache; dispose releases
		// it under the same name.
		this.text = glyphText;
		this.image = ImageCache.getImage(this.text);
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		this.letterStart = letterStart;
		this.digitStart = digitStart;
		this.spaceIndex = spaceIndex;
		this.spacing = spacing;
		this.blinkInterval = blinkInterval;
		this.fixedWidth = fixedWidth;
	}

	public void onPause() {
		super.onPause();
		// Same elapsed-time swap as Sprite.onPause; zero means blinking has not started.
		if (this.lastToggleTime != 0)
			this.lastToggleTime = GameLoop.lastInputTime - this.lastToggleTime;
	}

	public void onResume() {
		super.onResume();
		if (this.lastToggleTime != 0)
			this.lastToggleTime = GameLoop.lastInputTime - this.lastToggleTime;
	}

	public void dispose() {
		ImageCache.releaseImage(this.text);
		this.text = null;
		this.image = null;
		this.glyphText = null;
	}

	/**
	 * The first call only starts the clock; later calls flip visibility once per whole
	 * blinkInterval passed, so 1200 ms elapsed with interval 500 toggles twice. A blinkInterval of
	 * zero or less leaves the text visible.
	 */
	public void blink() {
		if (this.blinkInterval > 0) {
			if (this.lastToggleTime == 0)
				this.lastToggleTime = GameLoop.lastInputTime;
			else
				while (GameLoop.lastInputTime - this.lastToggleTime > this.blinkInterval) {
					this.lastToggleTime += this.blinkInterval;
					this.visible = (!this.visible);
					redraw();
				}
		}
	}

	public void render(Graphics g) {
		super.render(g);
		if (this.visible) {
			int index = 0;
			boolean valid = false;
			int nextX = getX();
			int nextY = getY();
			int offset = 0;

			int ___x = g.getClipX();
			int ___y = g.getClipY();
			int ___w = g.getClipWidth();
			int ___h = g.getClipHeight();

			for (int i = 0; i < this.glyphText.length(); i++) {
				valid = false;
				char ch = this.glyphText.charAt(i);

				// Letter 'c' with letterStart 10 gives index 12; the offset is that many cells
				// along the strip, measured in charHeight when glyphs are stacked and charWidth
				// otherwise.
				if ((ch >= 'a') && (ch <= 'z')) {
					index = ((this.letterStart + ch) - 97);
					offset = index * (this.fixedWidth ? this.charHeight : this.charWidth);
					valid = true;
				} else if ((ch >= '0') && (ch <= '9')) {
					index = ((this.digitStart + ch) - 48);
					offset = index * (this.fixedWidth ? this.charHeight : this.charWidth);
					valid = true;
				} else if ((ch == ' ') && (this.spaceIndex != -1)) {
					index = this.spaceIndex;
					offset = index * (this.fixedWidth ? this.charHeight : this.charWidth);
					valid = true;
				} else {
					valid = false;
				}
				if (valid) {
					if (this.fixedWidth) {
						g.setClip(getX(), nextY, charWidth, charHeight);
						g
								.drawImage(this.image, getX(), nextY - offset,
										0);
					} else {
						g.setClip(nextX, getY(), charWidth, charHeight);
						g
								.drawImage(this.image, nextX - offset, getY(),
										0);
					}
				}
				if (this.fixedWidth) {
					nextY += this.charHeight + this.spacing;
				} else {
					nextX += this.charWidth + this.spacing;
				}
			}

			// Restores the caller's clip, which each glyph replaced.
			g.setClip(___x, ___y, ___w, ___h);
		}
	}
}
