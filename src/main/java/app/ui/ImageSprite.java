/*
 * Draws one cached image at the sprite's position, sized to the image and clipped to the sprite
 * area, its bounds if set, and the current clip. dispose releases the image under the file name
 * used to load it.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Sprite {
	protected Image image = null;
	protected String name;

	public ImageSprite(String fileName) {
		this.name = fileName;
		this.image = ImageCache.getImage(fileName);
		setWidth(this.image.getWidth());
		setHeight(this.image.getHeight());
	}

	/**
	 * The clip narrows to the overlap of the caller's clip, the sprite rectangle and any bounds,
	 * then is restored so later sprites see the original clip.
	 */
	public void render(Graphics g) {
		super.render(g);
		Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g
				.getClipHeight());
		Rect b = getBounds();
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		minX = Math.max(clip.getX(), getX());
		minY = Math.max(clip.getY(), getY());
		maxX = Math.min(getX() + getWidth(), clip.getX() + clip.getWidth());
		maxY = Math.min(getY() + getHeight(), clip.getY() + clip.getHeight());
		if (!b.isEmpty()) {
			minX = Math.max(minX, b.getX());
			minY = Math.max(minY, b.getY());
			maxX = Math.min(maxX, b.getX() + b.getWidth());
			maxY = Math.min(maxY, b.getY() + b.getHeight());
		}

		g.setClip(minX, minY, maxX - minX, maxY - minY);
		g.drawImage(this.image, getX(), getY(), 0x10 | 4);
		g.setClip(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
	}

	public void dispose() {
		ImageCache.releaseImage(this.name);
		this.image = null;
		this.name = null;
	}
}
