/*
 * A full-screen canvas that repaints only a dirty rectangle: sprites union their areas into
 * dirtyRect, and paint draws each attached sprite overlapping it in list order, then clears it.
 * The busy and painting flags form a lock between paint and sprite changes, taken with tryLock and
 * released with unlock. Key events and visibility changes are passed to the GameLoop.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {
	private GameLoop game = null;
	private SpriteList sprites = new SpriteList();

	public SpriteList getSprites() {
		return this.sprites;
	}

	private boolean painting = false;

	private boolean isPainting() {
		synchronized (this) {
			return this.painting;
		}
	}

	private void setPainting(boolean value) {
		synchronized (this) {
			this.painting = value;
		}
	}

	private boolean busy = false;

	public boolean isBusy() {
		synchronized (this) {
			return this.busy;
		}
	}

	// Fails only while a paint is running and the lock is not yet held
	public boolean tryLock() {
		synchronized (this) {
			if (!this.busy && isPainting()) {
				return false;
			}
			this.busy = true;
			return true;
		}
	}

	public void unlock() {
		synchronized (this) {
			this.busy = false;
		}
	}

	public GameScreen(GameLoop game) {
		this.game = game;
	}

	public Rect dirtyRect = new Rect(0, 0, 0, 0);

	public void invalidateAll() {
		this.dirtyRect.union(new Rect(0, 0, getWidth(), getHeight()));
		repaintDirty();
	}

	/**
	 * Requests a repaint of the accumulated area only; paint clears it afterwards.
	 */
	public void repaintDirty() {
		repaint(this.dirtyRect.getX(), this.dirtyRect.getY(), this.dirtyRect
				.getWidth(), this.dirtyRect.getHeight());
	}

	public String fpsText = "";
	long lastFpsTime = 0L;
	int frameCount = 0;
	int fps = 0;
	boolean showFps = false;

	public void paint(Graphics g) {
		// While busy the paint is skipped and the dirty area is kept for a later paint. Otherwise
		// painting is set in the same lock, so tryLock fails until the sprite list is drawn.
		synchronized (this) {
			if (isBusy())
				return;
			setPainting(true);
		}

		if (this.lastFpsTime == 0) {
			this.lastFpsTime = System.currentTimeMillis();
		}

		Image b = null;
		Graphics ig = null;
		// Without platform double buffering the frame is drawn offscreen and copied with one
		// drawImage, so partial drawing is never shown.
		if (!isDoubleBuffered()) {
			b = Image.createImage(getWidth(), getHeight());
			ig = b.getGraphics();
		} else {
			ig = g;
		}

		ig.setClip(this.dirtyRect.getX(), this.dirtyRect.getY(),
				this.dirtyRect.getWidth(), this.dirtyRect.getHeight());
		Enumeration items = this.sprites.elements();
		while (items.hasMoreElements()) {
			Sprite e = (Sprite) items.nextElement();
			if (e.isAttached()) {
				// Sprites outside the dirty area are skipped, and the clip set above keeps the
				// rest from drawing beyond it.
				if (this.dirtyRect.intersects(e.toRect()))
					e.render(ig);
			}
		}
		this.dirtyRect.clear();
		setPainting(false);
		if (g != ig)
			g.drawImage(b, 0, 0, 0);

		// Once more than a second has passed, the frames counted in that window become the shown
		// fps.
		if (System.currentTimeMillis() - this.lastFpsTime > 1000) {
			fps = this.frameCount;
			this.lastFpsTime = System.currentTimeMillis();
			this.frameCount = 0;
		}
		this.frameCount++;

		// Drawn after the sprites, on a 10-pixel strip along the bottom edge.
		if (this.showFps) {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.setClip(0, getHeight() - 10, getWidth(), 10);
			g.setColor(255, 255, 255);
			g.fillRect(0, getHeight() - 10, getWidth(), 10);
			g.setColor(0, 0, 0);
			g.drawString(new StringBuffer().append(fpsText).append(" ").append(
					fps).append(" fps").toString(), getWidth(), getHeight(),
					Graphics.RIGHT | Graphics.BOTTOM);
		}

		if (ig != null) {
			ig = null;
			b = null;
		}
	}

	protected void keyPressed(int keyCode) {
		// 42 is Canvas.KEY_STAR; the toggle marks the fps strip dirty so it appears or disappears,
		// and the key still reaches the game.
		if (keyCode == 42 && GameLoop.cheatUnlocked) {
			this.showFps = !this.showFps;
			this.dirtyRect.union(new Rect(0, getHeight() - 10, getWidth(), 10));
			repaint(this.dirtyRect.getX(), this.dirtyRect.getY(),
					this.dirtyRect.getWidth(), this.dirtyRect.getHeight());
		}

		this.game.onKey(true, keyCode);
	}

	protected void keyReleased(int keyCode) {
		this.game.onKey(false, keyCode);
	}

	public void dispose() {
		this.game = null;
		this.sprites.clear();
		this.sprites = null;
	}

	/**
	 * Hiding pauses the game; showing resumes it and marks the whole screen dirty so every sprite
	 * is drawn again.
	 */
	protected void hideNotify() {
		if (this.game != null)
			this.game.requestPause();
	}

	protected void showNotify() {
		if (this.game != null) {
			this.game.requestResume();
			invalidateAll();
		}
	}
}
